/*
 * Filters a list of names by case-insensitive prefix. The filter searches a copy of the
 * constructor's items. Publishing replaces both the visible list that getCount and getItem read
 * and the adapter's own backing items, with the backing items capped at fifteen.
 */
package sts.android.mone.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.app.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class WatchlistAdapter extends ArrayAdapter {

	private ArrayList<String> initialItems;
	private ArrayList<String> allItems;
	/**
	 * Starts empty, so getCount is zero until the first filter result is published.
	 */
	private ArrayList<String> visibleItems;
	private Filter filter;

	public WatchlistAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		initialItems = new ArrayList<String>(objects);
		visibleItems = new ArrayList<String>();
		filter = new WatchlistFilter();
	}

	public String getVisibleItem(int index) {
		return visibleItems.get(index);
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new WatchlistFilter();
		}
		return filter;
	}

	@Override
	public Object getItem(int index) {
		return getVisibleItem(index);
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	private class WatchlistFilter  extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults newResults = new FilterResults();
			if (constraint == null || constraint.length() == 0) {
				// The full list is copied lazily on the first filter call and never rebuilt. The
				// constructor's items therefore stay the search base even after publishResults
				// clears and refills the adapter.
				if (allItems == null) allItems = new ArrayList<String>(initialItems);
				newResults.values = allItems;
				newResults.count = allItems.size();
			} else {
				// Example: the constraint "Ba" becomes "ba", which matches "BANK" and "bat" but
				// not "ABBA".
				String newConstraint = constraint.toString().toLowerCase();
				if (allItems == null) allItems = new ArrayList<String>(initialItems);
				ArrayList<String> valueLocal = (ArrayList) allItems;

				int count = valueLocal.size();
				ArrayList<CharSequence> newValues = new ArrayList<CharSequence>(count);
				for (int i = 0; i < count; i++) {
					String stockName = valueLocal.get(i);
					String trimmedName = stockName.toLowerCase();
					if (trimmedName.startsWith(newConstraint)) {
						newValues.add(stockName);
					}
				}
				newResults.values = newValues;
				newResults.count = newValues.size();
			}
			return newResults;
		}

		@Override          
		protected void publishResults(CharSequence constraint, FilterResults results) {
			try {
				visibleItems = (ArrayList<String>)results.values;
				int count = visibleItems.size();
				// When there are matches, the backing items are replaced by at most the first
				// fifteen, while visibleItems keeps every match for getCount. When there are none,
				// observers are told the data is invalid.
				if (results.count > 0) {
					clear();
					for (int i = 0; i < count && i < 15; i++) {
						add(visibleItems.get(i));
					}
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			} catch (Exception e) {
				Logger.error(e.getMessage(), e);
			}
		}
	}

}
