/*
 * Shows a live trade feed in a fixed grid of TextViews sized to the screen height. Trades reach
 * quoteListener, which drops those not matching the stock typed in stockInput, gives each kept
 * trade the next row in a wrap-around cycle and posts it to tradeHandler5; that handler writes and
 * colours the row's seven cells. onCreate registers the listener and builds the grid before
 * sendLiveStart; onConfigurationChanged rebuilds the grid, and onDestroy removes the listener and
 * sends sendLiveStop.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.CloseHandler;
import com.a.b.holders.FontLink;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.Summary;

import java.util.ArrayList;
import java.util.List;

import sts.android.mone.adapter.WatchlistAdapter;

public class RunningSummaryActivity extends BaseActivity {
	private CloseHandler quoteListener;
	private Handler tradeHandler5;

	private AutoCompleteTextView stockInput;
	private TextView stockNameView;

	private TableLayout tradeTable;
	private TableRow headerRow;

	/**
	 * One gravity per column; its seven entries must match the seven cells built per row and
	 * written by the handler.
	 */
	private static final int[] columnGravities = new int[] { Gravity.LEFT, Gravity.LEFT, Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT, Gravity.CENTER,
			Gravity.CENTER };

	private int forecolor;
	private int alternateForecolor;
	private int domesticColor;
	private int foreignColor;

	/**
	 * Listener-side cycle state: rowCounter is the next row to fill, wrapping to 0 once past
	 * rowCount - 1, and altColorRow flips on every wrap.
	 */
	private int rowCounter;
	private int rowCount;
	private boolean altColorRow;
	private TextView[][] cells;
	private boolean rebuilding;

	public String filterText;

	/**
	 * The tag name as written is tried first, then with the android.widget. prefix; null leaves
	 * creation to the inflater.
	 */
	private View createNamedView(String name, Context context, AttributeSet attrs) {
		LayoutInflater factory = LayoutInflater.from(context);

		View view;

		try {
			view = factory.createView(name, null, attrs);
		} catch (Exception ex) {
			// Unqualified tag names are looked up in the android.widget package.
			try {
				view = factory.createView("android.widget." + name, null, attrs);
			} catch (Exception ex2) {
				view = null;
			}
		}

		return view;
	}

	private void getNonce() {
		stockInput = (AutoCompleteTextView) findViewById(R.id.txtRTStock);
		stockNameView = (TextView) findViewById(R.id.txtRTStockName);

		tradeTable = (TableLayout) findViewById(R.id.tblLTLiveTrade);
		headerRow = (TableRow) findViewById(R.id.trLTHeader);

		forecolor = resources.getColor(R.color.livetrade_forecolor);
		alternateForecolor = resources.getColor(R.color.livetrade_alternateforecolor);
		domesticColor = resources.getColor(R.color.livetrade_domesticcolor);
		foreignColor = resources.getColor(R.color.livetrade_foreigncolor);
	}

	private void applyTypeface(TextView label) {
		Typeface typeface = TypefaceCache.loadTypeface("fonts/Gotham-Medium.otf", getBaseContext());
		label.setTypeface(typeface);
	}

	/**
	 * Offers the name of every stock record held by clientManager as a suggestion; the item click
	 * handler takes the first space-separated word of a suggestion as the stock code.
	 */
	private void loadColors() {
		if (stockInput == null) return;

		List<String> suggestions = new ArrayList<String>();

		for (StatusRecord stock : clientManager.getStocks().values()) {
			suggestions.add(stock.getName());
		}

		WatchlistAdapter adapter = new WatchlistAdapter(RunningSummaryActivity.this, R.layout.cmp_stocklistitem, suggestions);
		stockInput.setAdapter(adapter);
	}

	private void initClientManager() {
		tradeHandler5 = new Handler() {
			public void handleMessage(Message msg) {
				if (rebuilding) return;

				Bundle data = msg.getData();
				int r = data.getInt("LIVE_TRADE_ROW");
				boolean alternate = data.getBoolean("LIVE_TRADE_ALT_COLOR");
				Summary trade = (Summary) (data.getSerializable("LIVE_TRADE_DATA"));
				StatusRecord stockPref = clientManager.getStock(trade.getTitle());

				// Any failure in this block, such as a short label, a missing stock record or a
				// row index outside cells, is swallowed and leaves the row as it was.
				try {
					// Colons go after the second and fourth characters: 093015 becomes 09:3015 and
					// then 09:30:15.
					StringBuffer trimmedTime = new StringBuffer(trade.getLabel()).insert(2, ":").insert(5, ":");
					String title = trade.getTitle();
					String exchange = trade.getStatus();
					String side = trade.getSource();
					String course = trade.getNote();
					String acctNo = trade.getKind();
					double sum = trade.getNet();
					double tradePrice = trade.getFee();
					double cost = trade.getGross();
					double avgCost = stockPref.getPower();

					cells[r][0].setText(trimmedTime.toString());
					cells[r][1].setText(title);
					cells[r][2].setText(wholeNumberFormat.format(sum));
					// Double division of gross by the stock record's getPower value: 50000 / 100
					// shows 500, and a zero divisor yields infinity rather than an exception.
					cells[r][3].setText(wholeNumberFormat.format(cost / avgCost));
					cells[r][4].setText(wholeNumberFormat.format(tradePrice));
					cells[r][5].setText(exchange);
					cells[r][6].setText(course);

					applyWhiteColor(cells[r][0]);
					applyWhiteColor(cells[r][1]);
					// Columns 2 to 4 are all coloured by tradePrice against zero, not by their own
					// values.
					applyPriceColor(cells[r][2], tradePrice, 0);
					applyPriceColor(cells[r][3], tradePrice, 0);
					applyPriceColor(cells[r][4], tradePrice, 0);
					applyWhiteColor(cells[r][5]);
					applyWhiteColor(cells[r][6]);

					// Set after applyWhiteColor so they override it: the time colour follows the
					// row's wrap pass, column 5 follows side and column 6 follows acctNo, with D
					// getting domesticColor.
					cells[r][0].setTextColor(alternate ? alternateForecolor : darkGreyAltColor);
					cells[r][5].setTextColor(side.equals("D") ? domesticColor : foreignColor);
					cells[r][6].setTextColor(acctNo.equals("D") ? domesticColor : foreignColor);
				} catch (Exception e) {
				}
			}
		};

		quoteListener = new CloseHandler() {
			@Override
			public void handle(Object publisher, FontLink transaction) {
				// Rows are reused from the top once the table is full; each pass flips the row color.
				if (rowCounter > rowCount - 1) {
					rowCounter = 0;
					altColorRow = !altColorRow;
				}

				Summary trade = transaction.getFont();

				// Input shorter than three characters is kept as typed, longer input is
				// uppercased; a blank filter passes every trade, otherwise the title must equal it
				// exactly, so "abc" matches the title "ABC" while "ab" matches only "ab".
				filterText = stockInput.getText().toString().equals("") || stockInput.getText().toString().length() < 3 ? stockInput.getText().toString() : stockInput
						.getText().toString().toUpperCase();
				if (!filterText.trim().equals("") && !filterText.trim().equals(trade.getTitle())) return;

				Message message = new Message();
				Bundle data = new Bundle();

				// rowCounter advances only for trades that pass the filter, after the wrap check
				// above.
				data.putInt("LIVE_TRADE_ROW", rowCounter++);
				data.putBoolean("LIVE_TRADE_ALT_COLOR", altColorRow);
				data.putSerializable("LIVE_TRADE_DATA", trade);

				message.setData(data);
				tradeHandler5.sendMessage(message);
			}
		};

		clientManager.addCloseHandler(quoteListener);
	}

	private void initSessionService() {
		stockInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first space-separated word of the chosen suggestion becomes the input text,
				// and the getCode value of that stock's record goes into stockNameView.
				String[] stockInputArray = ((String) parent.getItemAtPosition(position)).split(" ");

				String stockInputTxt = stockInputArray[0].trim();
				String name = clientManager.getStock(stockInputTxt).getCode();
				stockInput.setText(stockInputTxt);
				stockNameView.setText(name);
			}
		});

		stockInput.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!(stockInput.getText().equals(null))) {
					stockInput.selectAll();
				}
				return true;
			}
		});
	}

	/**
	 * Rebuilds the grid from the display height in pixels as (height - 150) / 20 - 1 rows, so 1280
	 * gives 1130 / 20 = 56, minus 1 is 55 rows; a height under 170 gives a negative count and the
	 * array allocation throws. The header row is added back first so it stays on top.
	 */
	private void initOrderRequester() {
		Display rightDisplay = getWindowManager().getDefaultDisplay();
		int rightY = rightDisplay.getHeight();

		rebuilding = true;
		tradeTable.removeAllViewsInLayout();
		tradeTable.addView(headerRow);

		rowCount = (rightY - 150) / 20 - 1;

		cells = new TextView[rowCount][7];

		for (int i = 0; i < rowCount; i++) {
			TableRow row = new TableRow(this);

			for (int j = 0; j < 7; j++) {
				cells[i][j] = new TextView(this, null, R.style.textview_bright);
				cells[i][j].setPadding(3, 3, 3, 3);
				cells[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				cells[i][j].setGravity(columnGravities[j]);
				row.addView(cells[i][j]);
			}

			tradeTable.addView(row);
		}

		rebuilding = false;
	}

	private void initPortfolioRequester() {
		favoriteRequester.sendLiveStart();
	}

	private void initFavoriteRequester() {
		favoriteRequester.sendLiveStop();
	}

	private void reloadTradingData() {
		// Replaces the long-click listener set in initSessionService with an identical one, and
		// makes a tap clear both the input and the shown stock name.
		stockInput.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!(stockInput.getText().equals(null))) {
					stockInput.selectAll();
				}
				return true;
			}
		});

		stockInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stockInput.getText() != null) {
					stockInput.setText("");
				}
				stockNameView.setText("");
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// Rotation resizes cells; rowCounter is not reset, and the listener's wrap check brings it
		// back within the new rowCount.
		initOrderRequester();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = createNamedView(name, context, attrs);

				if (v instanceof TextView) {
					applyTypeface((TextView) v);
				}

				return v;
			}
		});

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_runningtradesummary);

		getNonce();
		initSessionService();
		initClientManager();
		reloadTradingData();
		// The grid is built before initPortfolioRequester starts the live feed.
		initOrderRequester();
		initPortfolioRequester();
		loadColors();
	}

	@Override
	protected void onDestroy() {
		clientManager.removeCloseHandler(quoteListener);
		initFavoriteRequester();
		super.onDestroy();
	}
}
