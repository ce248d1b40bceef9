/*
 * Shows a ranked table of up to 20 stocks for the ranking picked in a spinner, and keeps each
 * row's figures and colours current as quotes arrive. Choosing a ranking, pressing the action
 * button or resuming maps the spinner title to a one-character code and passes it to sendKey. The
 * listener registered with addTop20Listener hands each received NamedValue array to a Handler
 * created in onCreate. That handler calls showRows, which rebuilds rowIndexByCode from code to row
 * index and fills the rows. The listener registered with addQuoteListener forwards only quotes
 * whose title is in that map, and onOrderUpdate rewrites the matching row.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.NamedValue;
import com.a.b.holders.SlotArray;
import com.a.b.holders.SourceLink;
import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.SignalHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import sts.android.mone.AppConfig;

public class Top20StockActivity extends BaseTableActivity {

	/**
	 * Maps each stock code shown in the table to its zero-based row in cells. It is rebuilt on
	 * every showRows call and read by both quote paths, which skip any code not in it.
	 */
	private HashMap<String, Integer> rowIndexByCode;
	/**
	 * Code last passed to sendKey, handed back to releaseKey in onDestroy.
	 */
	private char selectedCode;

	/**
	 * One gravity per column, read by column number when the cells are built, so it must keep
	 * maxColumns entries: rank right, code left, five figures right, and the last figure centred.
	 */
	private static final int[] columnGravity = { Gravity.RIGHT,
			Gravity.LEFT, Gravity.RIGHT, Gravity.RIGHT,
			Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT,
			Gravity.CENTER, };

	private static final int maxRows = 20;
	private static final int maxColumns = 8;
	/**
	 * Spinner entries. Their order matters: codeForTitle matches these exact strings, and the
	 * colour rules pick by selected position (0 to 2 value, volume and frequency; 3 and 4 gainers;
	 * 5 and 6 losers).
	 */
	private static final String[] sortTitles = new String[] { "Top 20 Value",
			"Top 20 Volume", "Top 20 Freq", "Top 20 Gainer", "Top 20 Gainer (%)",
			"Top 20 Losers", "Top 20 Losers (%)" };

	public Top20StockActivity() {
		rowIndexByCode = new HashMap<String, Integer>();
	}

	/**
	 * Looks up the code for the current spinner title and sends it; used by both the button and
	 * the item-selection listener. Example: "Top 20 Volume" gives 'A', or 'a' for the lower-case
	 * account type.
	 */
	private void initMessageListeners() {

		char code = codeForTitle(getSelectedType());
		selectedCode = '0';
		selectedCode = code;
		sendKey(selectedCode);
	}

	/**
	 * Fills the spinner with sortTitles and does nothing if no spinner was found. Called last in
	 * onCreate, after the selection listener is attached.
	 */
	private void showSessionExpired() {

		if (spinner == null) {
			return;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.cmp_spinneritem, sortTitles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setPromptId(R.string.top20_stockprompt);
		spinner.setAdapter(adapter);
	}

	/**
	 * Casts the selection to String, which holds because showSessionExpired fills the adapter with
	 * sortTitles.
	 */
	private String getSelectedType() {
		return (String) spinner.getSelectedItem();
	}

	// Falls back to the android.widget package when the bare class name cannot be inflated
	private View createViewByName(String name, Context context,
			AttributeSet attrs) {

		LayoutInflater li = LayoutInflater.from(context);
		View view = null;

		try {
			view = li.createView(name, null, attrs);
		} catch (Exception e) {

			try {
				view = li.createView("android.widget." + name, null, attrs);
			} catch (Exception e2) {
			}
		}

		// Null when both attempts fail; the inflater then creates the view its own way.
		return view;
	}

	private void applyTypeface(TextView root) {
		root.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}

	/**
	 * Maps a spinner title to the request code. It gives lower-case letters when
	 * AppConfig.accountType equals "RG-SYARIAH" and upper-case otherwise, with the same letter per
	 * title in both cases. The letters are Value B, Volume A, Freq C, Gainer D, Gainer (%) F,
	 * Losers E and Losers (%) G. A title matching none of them gives '0'.
	 */
	private char codeForTitle(String title) {
		if (AppConfig.accountType.equals("RG-SYARIAH")) {

			if (title.equals(sortTitles[0])) {
				return 'b';
			} else if (title.equals(sortTitles[1])) {
				return 'a';
			} else if (title.equals(sortTitles[2])) {
				return 'c';
			} else if (title.equals(sortTitles[3])) {
				return 'd';
			} else if (title.equals(sortTitles[4])) {
				return 'f';
			} else if (title.equals(sortTitles[5])) {
				return 'e';
			} else if (title.equals(sortTitles[6])) {
				return 'g';
			}
			return '0';
		}

		if (title.equals(sortTitles[0])) {
			return 'B';
		} else if (title.equals(sortTitles[1])) {
			return 'A';
		} else if (title.equals(sortTitles[2])) {
			return 'C';
		} else if (title.equals(sortTitles[3])) {
			return 'D';
		} else if (title.equals(sortTitles[4])) {
			return 'F';
		} else if (title.equals(sortTitles[5])) {
			return 'E';
		} else if (title.equals(sortTitles[6])) {
			return 'G';
		}
		return '0';
	}

	/**
	 * Caches the resources and the three price colours used when rows are painted; runs in
	 * onCreate before any listener is registered.
	 */
	private void initPortfolioRequester() {

		resources = getResources();
		priceSameColor = resources.getColor(R.color.price_same);
		priceLowerColor = resources.getColor(R.color.price_lower);
		priceHigherColor = resources.getColor(R.color.price_higher);
	}

	/**
	 * Sets up the single-quote path. The listener added through clientManager.addQuoteListener
	 * filters by rowIndexByCode and re-posts the quote through dataHandler, so onOrderUpdate runs
	 * on the thread that built the views.
	 */
	@Override
	protected void loadColors() {

		dataHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// The key must match the one the listener below puts into the bundle.
				Serializable data = msg.getData().getSerializable(
						"QUOTE_DATA");

				FieldParser stockInfo = (FieldParser) data;

				onOrderUpdate(stockInfo);
			}
		};

		orderListener = new NoticeHandler() {

			@Override
			public void handle(Object sender, SourceLink notice) {

				FieldParser stockInfo = notice.getSource();

				// Quotes for stocks not in the current table are dropped before any message is
				// built.
				Integer index = rowIndexByCode.get(stockInfo.getTitle());
				if (index == null) {
					return;
				}

				Message message = new Message();

				Bundle bundle = new Bundle();
				bundle.putSerializable("QUOTE_DATA", stockInfo);

				message.setData(bundle);
				dataHandler.sendMessage(message);
			}
		};

		clientManager.addQuoteListener(orderListener);
	}

	/**
	 * Wires the action button to resend the request for the current ranking.
	 */
	@Override
	protected void initClientManager() {

		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				initMessageListeners();
			}
		});
	}

	/**
	 * Rewrites one row from clientManager's stored quote for that title; the passed object only
	 * selects the row. Column 1, the code, is left as showRows wrote it.
	 */
	@Override
	protected void onOrderUpdate(FieldParser stockInfo) {

		Integer indexRow = rowIndexByCode.get(stockInfo.getTitle());
		if (indexRow == null) {
			return;
		}

		int index = indexRow.intValue();

		FieldParser quote = clientManager.getQuote(stockInfo.getTitle());

		double fair_value = quote.getDepth();
		double diff = quote.getCost();
		double perc = quote.getTax();
		double volume = quote.getOffset();
		// Example: a getDiscount() of 2,500,000 becomes value 2500.0, and a getShipping() of
		// 3,000,000 becomes freq 3.0, before formatting.
		double value = quote.getDiscount() / 1000.0;
		double freq = quote.getShipping() / 1000000.0;

		double limit = quote.getLimit();

		// The rank column is the row index plus one, so row 0 shows 1.
		cells[index][0].setText(String.valueOf(index + 1));
		setViewMargins(cells[index][0], 0, 0, 15, 0);

		cells[index][2].setText(wholeNumberFormat.format(value));
		cells[index][3].setText(wholeNumberFormat.format(freq));
		cells[index][4].setText(wholeNumberFormat.format(diff));
		cells[index][5].setText(wholeNumberFormat.format(perc));
		cells[index][6].setText(wholeNumberFormat.format(volume));
		cells[index][7].setText(wholeNumberFormat.format(limit));

		// Colour follows the ranking. For positions 0 to 2, applyPriceColor compares the first
		// four figures against fair_value and the last two against 0. Gainer rankings paint every
		// figure in the higher colour and loser rankings in the lower colour.
		if (spinner.getSelectedItemPosition() == 0
				|| spinner.getSelectedItemPosition() == 1
				|| spinner.getSelectedItemPosition() == 2) {

			applyPriceColor(cells[index][2], value, fair_value);
			applyPriceColor(cells[index][3], freq, fair_value);
			applyPriceColor(cells[index][4], diff, fair_value);
			applyPriceColor(cells[index][5], perc, fair_value);
			applyPriceColor(cells[index][6], volume, 0);
			applyPriceColor(cells[index][7], limit, 0);
		} else if (spinner.getSelectedItemPosition() == 3
				|| spinner.getSelectedItemPosition() == 4) {

			cells[index][2].setTextColor(priceHigherColor);
			cells[index][3].setTextColor(priceHigherColor);
			cells[index][4].setTextColor(priceHigherColor);
			cells[index][5].setTextColor(priceHigherColor);
			cells[index][6].setTextColor(priceHigherColor);
			cells[index][7].setTextColor(priceHigherColor);
		} else if (spinner.getSelectedItemPosition() == 5
				|| spinner.getSelectedItemPosition() == 6) {

			cells[index][2].setTextColor(priceLowerColor);
			cells[index][3].setTextColor(priceLowerColor);
			cells[index][4].setTextColor(priceLowerColor);
			cells[index][5].setTextColor(priceLowerColor);
			cells[index][6].setTextColor(priceLowerColor);
			cells[index][7].setTextColor(priceLowerColor);
		}
	}

	/**
	 * Rebuilds the table for a new ranking list. Only the first maxRows entries are used, and each
	 * entry's count is taken as a 1-based rank: count 1 fills row 0 and count 20 fills row 19.
	 * Rows not named in the new list keep their previous text.
	 */
	@Override
	protected void showRows(NamedValue[] data) {

		// Previous codes go to deselectItems before the map is cleared, and the new ones go to
		// selectItems once it is filled, so each call sees the set for its own list.
		deselectItems(rowIndexByCode.keySet().iterator());
		rowIndexByCode.clear();

		for (int i = 0; i < maxRows && i < data.length; i += 1) {
			NamedValue pair = data[i];
			// If two entries share a label, the later entry's row replaces the earlier one.
			rowIndexByCode.put(pair.getLabel(), new Integer(pair.getCount() - 1));
		}

		selectItems(rowIndexByCode.keySet().iterator());

		Set<String> keys = rowIndexByCode.keySet();

		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			String code = iterator.next();

			Integer indexRow = rowIndexByCode.get(code);
			if (indexRow == null) {
				continue;
			}

			int index = indexRow.intValue();

			cells[index][1].setText(code);
			setViewMargins(cells[index][1], 0, 0, 10, 0);

			setViewMargins(cells[index][2], 20, 0, 10, 0);
			setViewMargins(cells[index][3], 20, 0, 20, 0);
			setViewMargins(cells[index][4], 20, 0, 20, 0);
			setViewMargins(cells[index][5], 20, 0, 20, 0);
			setViewMargins(cells[index][6], 20, 0, 20, 0);
			setViewMargins(cells[index][7], 20, 0, 20, 0);

			// Codes without a stored quote keep their code and margins, but their figure cells
			// keep whatever they showed before.
			FieldParser quote = clientManager.getQuote(code);
			if (quote == null) {
				continue;
			}

			double fair_value = quote.getDepth();
			double diff = quote.getCost();
			double perc = quote.getTax();
			double volume = quote.getOffset();
			double value = quote.getDiscount() / 1000.0;
			double freq = quote.getShipping() / 1000000.0;

			double limit = quote.getLimit();

			cells[index][2].setText(wholeNumberFormat.format(value));
			cells[index][3].setText(wholeNumberFormat.format(freq));
			cells[index][4].setText(wholeNumberFormat.format(diff));
			cells[index][5].setText(wholeNumberFormat.format(perc));
			cells[index][6].setText(wholeNumberFormat.format(volume));
			cells[index][7].setText(wholeNumberFormat.format(limit));

			if (spinner.getSelectedItemPosition() == 0
					|| spinner.getSelectedItemPosition() == 1
					|| spinner.getSelectedItemPosition() == 2) {
				applyPriceColor(cells[index][2], value, fair_value);
				applyPriceColor(cells[index][3], freq, fair_value);
				applyPriceColor(cells[index][4], diff, fair_value);
				applyPriceColor(cells[index][5], perc, fair_value);
				applyPriceColor(cells[index][6], volume, 0);
				applyPriceColor(cells[index][7], limit, 0);
			} else if (spinner.getSelectedItemPosition() == 3
					|| spinner.getSelectedItemPosition() == 4) {
				cells[index][2].setTextColor(priceHigherColor);
				cells[index][3].setTextColor(priceHigherColor);
				cells[index][4].setTextColor(priceHigherColor);
				cells[index][5].setTextColor(priceHigherColor);
				cells[index][6].setTextColor(priceHigherColor);
				cells[index][7].setTextColor(priceHigherColor);
			} else if (spinner.getSelectedItemPosition() == 5
					|| spinner.getSelectedItemPosition() == 6) {
				cells[index][2].setTextColor(priceLowerColor);
				cells[index][3].setTextColor(priceLowerColor);
				cells[index][4].setTextColor(priceLowerColor);
				cells[index][5].setTextColor(priceLowerColor);
				cells[index][6].setTextColor(priceLowerColor);
				cells[index][7].setTextColor(priceLowerColor);
			}
		}
	}

	/**
	 * Finds the spinner, button and table, and sets the news panel's bottom margin from
	 * initSessionService(). It then builds the fixed 20 by 8 grid of TextViews that every later
	 * update writes into, which is why it runs first in onCreate.
	 */
	private void initFavoriteRequester() {

		spinner = (Spinner) findViewById(R.id.cboTop20StockType);
		actionButton = (Button) findViewById(R.id.btnTop20Get);
		tableLayout = (TableLayout) findViewById(R.id.tblTop20StockTable);

		cells = new TextView[maxRows][maxColumns];

		LinearLayout webnews = (LinearLayout) findViewById(R.id.llwebnews);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webnews.getLayoutParams();
		lp.setMargins(0, 0, 0, initSessionService());

		for (int indexRow = 0; indexRow < maxRows; indexRow += 1) {
			TableRow row = new TableRow(this);
			for (int indexCol = 0; indexCol < maxColumns; indexCol += 1) {
				// Cells start white with their column's gravity; the figure colours are replaced
				// once quotes arrive.
				cells[indexRow][indexCol] = new TextView(this, null,
						R.style.textview_bright_bold);
				cells[indexRow][indexCol].setTextColor(whiteColor);
				cells[indexRow][indexCol].setPadding(3, 3, 3, 3);
				cells[indexRow][indexCol].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				cells[indexRow][indexCol].setGravity(columnGravity[indexCol]);
				cells[indexRow][indexCol].setTypeface(
						BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
				row.addView(cells[indexRow][indexCol]);
			}
			tableLayout.addView(row);
		}
	}

	/**
	 * Sends a fresh request whenever a ranking is selected in the spinner.
	 */
	private void reloadTradingData() {

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				initMessageListeners();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Sets up the list path. The listener from addTop20Listener copies the slot array into a
	 * bundle, and uiHandler6 passes it to showRows on the thread that created the handler.
	 */
	@Override
	protected void initApplication() {

		uiHandler6 = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Serializable data = msg.getData().getSerializable(
						"TOP20_DATA");

				NamedValue[] topList = (NamedValue[]) data;

				showRows(topList);
			}
		};

		quoteListener = new SignalHandler() {

			@Override
			public void handle(Object sender, SlotArray action) {

				NamedValue[] values = action.getSlots();

				Message message = new Message();

				Bundle bundle = new Bundle();
				bundle.putSerializable("TOP20_DATA", values);

				message.setData(bundle);
				uiHandler6.sendMessage(message);
			}
		};

		clientManager.addTop20Listener(quoteListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The factory is installed before super.onCreate and setContentView so that every view
		// inflated from the layout passes through it and TextViews get the font.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {

				View root = createViewByName(name, context, attrs);
				if (root instanceof TextView) {
					applyTypeface((TextView) root);
				}
				return root;
			}
		});

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_top20stock);

		// Order matters: views and cells first, then colours, then both listeners and the button,
		// then the spinner listener, and the spinner adapter last.
		initFavoriteRequester();
		initPortfolioRequester();
		loadColors();
		initApplication();
		initClientManager();
		reloadTradingData();
		showSessionExpired();
	}

	@Override
	protected void onDestroy() {

		// Releases the code sent last and passes the codes of the shown rows to deselectItems.
		releaseKey(selectedCode);
		deselectItems(rowIndexByCode.keySet().iterator());
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		// Each resume resets the spinner to the first ranking and sends its code directly instead
		// of waiting for the selection callback.
		spinner.setSelection(0);

		char code = codeForTitle(getSelectedType());
		selectedCode = '0';
		selectedCode = code;
		sendKey(selectedCode);

		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
}
