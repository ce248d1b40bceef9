package sts.android.mone.notation;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of the special-notation list: one text line per stock (code, letters, name).
 */
public class NotationAdapter extends RecyclerView.Adapter<NotationAdapter.Row> {
	private final ArrayList<Notation> items;

	public NotationAdapter(ArrayList<Notation> items) {
		this.items = items;
	}

	@Override
	public Row onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView text = new TextView(parent.getContext());
		text.setPadding(16, 16, 16, 16);
		return new Row(text);
	}

	@Override
	public void onBindViewHolder(Row row, int position) {
		Notation n = items.get(position);
		((TextView) row.itemView).setText(n.getName() + "  " + n.getNotation() + "  " + n.getCode());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class Row extends RecyclerView.ViewHolder {
		Row(TextView view) {
			super(view);
		}
	}
}
