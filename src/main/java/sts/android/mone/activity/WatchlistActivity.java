/*
 * Manages up to twenty stocks in one of five stock lists and shows them as rows in a table with
 * live quotes. The spinner picks which AppConfig list is shown; choosing a list clears the table
 * and subscriptions, fills stockPositions with each stock's row index, adds one row per stock and
 * subscribes them. Quote notices are filtered by stockPositions and passed through updateHandler
 * to refreshQuote, which finds the row by index and updates price, change, bid and offer. Adding
 * goes through the add button and removing through a confirmation dialog on a row click, and both
 * edit the shown list in AppConfig. On pause and destroy all five lists are sent to the web
 * service.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilaria.core.api.NoticeHandler;
import com.a.b.holders.SourceLink;
import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.StatusRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import cimb.android.itradecimb.R;
import sts.android.mone.AppConfig;
import sts.android.mone.adapter.WatchlistAdapter;
import sts.trading.api.StockApi;

public class WatchlistActivity extends BaseActivity {
	/**
	 * Maps each shown stock id to its child index in favoriteTable; the header row sits at index
	 * 0, so stock rows run from 1 upward and each index must match its row's position.
	 */
	private HashMap<String, Integer> stockPositions = new HashMap<String, Integer>();

	String response;
	/**
	 * Spinner labels; their position (0 to 4) selects AppConfig.watchlist, recentStocks,
	 * favoriteStocks, alertList or portfolioList in the add, load and remove switches.
	 */
	private final String[] watchlistNames = { "Watchlist 1", "Watchlist 2", "Watchlist 3", "Watchlist 4", "Watchlist 5" };
	private int selectedWatchlist = -1;

	/**
	 * Set while removeStock shifts row indexes, so refreshQuote returns early instead of writing
	 * into a row whose index is being changed.
	 */
	private boolean suppressRefresh;
	private String selectedStock;

	private AutoCompleteTextView stockInput;
	private Spinner watchlistSpinner;
	private Button addButton;
	private TableRow headerRow;
	private TableLayout favoriteTable;
	private View.OnClickListener rowClickListener;

	private Handler updateHandler;
	private Handler uiHandler;

	private NoticeHandler quoteListener;

	private void initMessageListeners() {
		stockInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Suggestion items begin with the symbol followed by a space, so the first
				// space-separated token is the stock id.
				String itemString = (String) parent.getItemAtPosition(position);
				String[] itemStringArr = itemString.split(" ");
				String symbolOnly = itemStringArr[0].trim();
				StatusRecord sr = clientManager.getStock(symbolOnly);
				// The title shows a Sharia-compliant note only for an RG-SYARIAH account whose
				// stock category contains "ISSI"; any other pick resets the title.
				if(AppConfig.accountType.equals("RG-SYARIAH") && sr.getCategory().contains("ISSI"))
					MainTabActivity.titleView.setText(symbolOnly + " - Sharia Compliant");
				else
					MainTabActivity.titleView.setText("Favorite Stock and Sector");
			}
		});
	}

	private void showSessionExpired() {
		stockInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the input clears the typed text and restores the default title.
				if(stockInput.getText() != null) {
				   	  MainTabActivity.titleView.setText("Favorite Stock and Sector");
					  stockInput.setText("");
				 }
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!stockInput.getText().toString().equals("")&& stockInput.getText().toString()!=null) {
					// Input shorter than three characters after trimming, or a symbol that
					// clientManager does not know, is ignored with no message.
					if (stockInput.getText().toString().trim().length() < 3)
						return;
					selectedStock = stockInput.getText().toString().trim().toUpperCase();
					if (clientManager.getStock(selectedStock) == null)
						return;
					// The limit applies only to new stocks: with 20 rows shown, a stock already in
					// the table passes this check and is then dropped silently by addStock.
					if (stockPositions.size() > 19 && stockPositions.get(selectedStock) == null) {
						showAlert(AlertType.INFORMATION, "Watchlist Stock Has Overlimit !");
						return;
					}
					// Adds the stock to the AppConfig list matching the spinner selection,
					// returning silently if that list already holds it.
					int selectedIdx = watchlistIndexOf((String) watchlistSpinner.getSelectedItem());
					switch (selectedIdx) {
					case 0:
						for (int k = 0; k < AppConfig.watchlist.size(); k++) {
							if (AppConfig.watchlist.get(k).toString().equals(selectedStock))
								return;
						}
						AppConfig.watchlist.add(selectedStock);
						break;
					case 1:
						for (int k = 0; k < AppConfig.recentStocks.size(); k++) {
							if (AppConfig.recentStocks.get(k).toString().equals(selectedStock))
								return;
						}
						AppConfig.recentStocks.add(selectedStock);
						break;
					case 2:
						for (int k = 0; k < AppConfig.favoriteStocks.size(); k++) {
							if (AppConfig.favoriteStocks.get(k).toString().equals(selectedStock))
								return;
						}
						AppConfig.favoriteStocks.add(selectedStock);
						break;
					case 3:
						for (int k = 0; k < AppConfig.alertList.size(); k++) {
							if (AppConfig.alertList.get(k).toString().equals(selectedStock))
								return;
						}
						AppConfig.alertList.add(selectedStock);
						break;
					case 4:
						for (int k = 0; k < AppConfig.portfolioList.size(); k++) {
							if (AppConfig.portfolioList.get(k).toString().equals(selectedStock))
								return;
						}
						AppConfig.portfolioList.add(selectedStock);
						break;

					default:
						break;
					}
					// Runs only when the stock was not already in the chosen list; addStock then
					// subscribes it and appends its row.
					addStock(selectedStock);
					if (!stockInput.getText().toString().equals(""))
						stockInput.setText("");
				}
			}
		});
	}

	private void resetFavoriteTable() {
		// Unsubscribing must come before the clear, because unsubscribeAll walks the keys of
		// stockPositions.
		unsubscribeAll();
		stockPositions.clear();
		// The header row is added back so it stays at index 0, which the row indexes in
		// stockPositions depend on.
		favoriteTable.removeAllViewsInLayout();
		favoriteTable.addView(headerRow);
	}

	private void setupWatchlistSpinner() {
		if (watchlistSpinner == null)
			return;

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.cmp_spinneritem, watchlistNames);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		watchlistSpinner.setAdapter(spinnerAdapter);
	}

	private void subscribeAll() {
		for (String stockId : stockPositions.keySet())
			subscribeStock(stockId);
	}

	private void unsubscribeAll() {
		for (String stockId : stockPositions.keySet())
			unsubscribeStock(stockId);
	}

	private View createCustomView(String name, Context context, AttributeSet attrs) {
		LayoutInflater factory = LayoutInflater.from(context);
		View result = null;
		// First tries the tag name as given, which works for fully qualified class names in the
		// layout.
		try {
			result = factory.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				// Bare framework tag names such as TextView are retried with the android.widget
				// prefix.
				result = factory.createView("android.widget." + name, null, attrs);
			} catch (Exception ee) {
				// Returning null from a LayoutInflater.Factory lets the inflater create the view
				// in its default way, so tags found in neither place still inflate.
				result = null;
			}
		}

		return result;
	}

	/**
	 * Indexes are counted from 1 with a pre-increment, e.g. a list [A, B] gives A→1 and B→2,
	 * matching rows appended after the header; an index outside 0 to 4 loads nothing.
	 */
	private void loadWatchlist(int selectedIndex) {
		int p = 0;
		if(selectedIndex == 0){
			for (int k = 0; k < AppConfig.watchlist.size(); k++) {
				stockPositions.put(AppConfig.watchlist.get(k), new Integer(++p));
				addStockRow(AppConfig.watchlist.get(k));
			}
		}

		if(selectedIndex == 1){
			for (int k = 0; k < AppConfig.recentStocks .size(); k++) {
				stockPositions.put(AppConfig.recentStocks.get(k), new Integer(++p));
				addStockRow(AppConfig.recentStocks.get(k));
			}
		}

		if(selectedIndex == 2){
			for (int k = 0; k < AppConfig.favoriteStocks.size(); k++) {
				stockPositions.put(AppConfig.favoriteStocks.get(k), new Integer(++p));
				addStockRow(AppConfig.favoriteStocks.get(k));
			}
		}

		if(selectedIndex == 3){
			for (int k = 0; k < AppConfig.alertList.size(); k++) {
				stockPositions.put(AppConfig.alertList.get(k),new Integer(++p));
				addStockRow(AppConfig.alertList.get(k));
			}
		}

		if(selectedIndex == 4){
			for (int k = 0; k < AppConfig.portfolioList.size(); k++) {
				stockPositions.put(AppConfig.portfolioList.get(k),new Integer(++p));
				addStockRow(AppConfig.portfolioList.get(k));
			}
		}

		// Subscribes only after the whole list is in stockPositions, so the quote listener accepts
		// notices for every row.
		subscribeAll();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The factory is installed before super.onCreate and setContentView so that every view
		// inflated from the layout passes through it and each TextView gets the ClearSans font.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,AttributeSet attrs) {
				View v = createCustomView(name, context, attrs);
				if (v instanceof TextView)
					applyFont((TextView) v);
				return v;
			}
		});

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watchlist);
		// Finds the views first; every later setup step uses stockInput, watchlistSpinner,
		// addButton or favoriteTable.
		initClientManager();
		initSessionService();
		showSessionExpired();
		initMessageListeners();
		initOrderRequester();
		// rowClickListener must exist before any rows are added, which happens once the spinner
		// reports a selection.
		initFavoriteRequester();
		populateStockList();
		// Runs last: setting the adapter makes the spinner report its first selection, and the
		// listener from initOrderRequester then loads that list.
		setupWatchlistSpinner();
	}

	private void applyFont(final TextView tv) {
		tv.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}

	private void removeStock(String stockId) {
		suppressRefresh = true;

		// A stock that is not shown is ignored, and the flag is cleared again on this early
		// return.
		if (stockPositions.get(stockId) == null) {
			suppressRefresh = false;
			return;
		}

		Integer stockIndex = stockPositions.get(stockId);
		stockPositions.remove(stockId);

		// Shift the row positions of the stocks that followed the removed one
		for (String tempStockId : stockPositions.keySet()) {
			// Replacing the value of an existing key is not a structural change to the HashMap, so
			// calling put while iterating keySet does not throw ConcurrentModificationException.
			Integer tempIndex = (Integer) stockPositions.get(tempStockId);
			// Only rows after the removed one move up, e.g. removing index 2 from rows 1, 2 and 3
			// turns index 3 into 2, matching the table after removeViewAt.
			if (tempIndex.intValue() > stockIndex.intValue())
				stockPositions.put(tempStockId, (tempIndex - 1));
		}

		int selectedIdx = watchlistIndexOf((String) watchlistSpinner.getSelectedItem());
		switch (selectedIdx) {
		case 0:
			AppConfig.watchlist.remove(stockId);
			break;
		case 1:
			AppConfig.recentStocks.remove(stockId);
			break;
		case 2:
			AppConfig.favoriteStocks.remove(stockId);
			break;
		case 3:
			AppConfig.alertList.remove(stockId);
			break;
		case 4:
			AppConfig.portfolioList.remove(stockId);
			break;

		default:
			break;
		}

		unsubscribeStock(stockId);
		// Uses the saved index, which is the row's child position because the header occupies
		// index 0.
		favoriteTable.removeViewAt(stockIndex.intValue());
		suppressRefresh = false;
	}

	private void addStock(String stockId) {
		if (stockPositions.get(stockId) != null)
			return;
		// A size of 19 or less allows one more, so the table holds at most 20 stocks; the new
		// stock gets index size + 1, directly after the last row.
		if(stockPositions.size() <= 19){
		stockPositions.put(stockId, new Integer(stockPositions.size() + 1));
			subscribeStock(stockId);
			addStockRow(stockId);
		}else {
			showAlert(AlertType.INFORMATION, "Watchlist Stock Has Overlimit !");

		}
	}

	private void refreshQuote(String sid) {
		try {
			if (suppressRefresh)
				return;

			// Quotes for stocks that have no row are dropped here.
			Integer stockIndex = (Integer) stockPositions.get(sid);

			if (stockIndex == null)
				return;

			View stockRow = favoriteTable.getChildAt(stockIndex);
			FieldParser quote = clientManager.getQuote(sid);
			clientManager.getStock(sid);

			double ritel = quote.getDepth();
			double last = quote.getTax();
			double change = quote.getOffset();
			double bid = quote.getPrice();
			double offer = quote.getWeight();

			TextView stockPrice = (TextView) stockRow.findViewWithTag("FS_PRICE");
			// While the price cell is still empty or "0", only the text is set; later updates also
			// apply colour by comparing the new value with the getDepth value in ritel.
			if ((stockPrice.getText().equals("")) ||( stockPrice.getText().equals("0"))) {
				stockPrice.setText(this.wholeNumberFormat.format(last));
			} else {
				stockPrice.setText(this.wholeNumberFormat.format(last));
				applyPriceColor(stockPrice, last, ritel);
			}

			TextView stockChange = (TextView) stockRow.findViewWithTag("FS_CHANGE");
			stockChange.setText(this.wholeNumberFormat.format(change));
			// Change is coloured against zero, while bid and offer are compared with ritel like
			// the price.
			applyPriceColor(stockChange, change, 0D);

			TextView stockBid = (TextView) stockRow.findViewWithTag("FS_BID");
			stockBid.setText(this.wholeNumberFormat.format(bid));
			applyPriceColor(stockBid, bid, ritel);

			TextView stockOffer = (TextView) stockRow.findViewWithTag("FS_OFFER");
			stockOffer.setText(this.wholeNumberFormat.format(offer));
			applyPriceColor(stockOffer, offer, ritel);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addStockRow(String stockId) {
		LayoutInflater inflater = getLayoutInflater();
		View stockRow = inflater.inflate(R.layout.cmp_watchlist,
				null);

		TextView stockTxt = (TextView) stockRow.findViewWithTag("FS_STOCK_ID");
		stockTxt.setText(stockId);

		try{
			StatusRecord sr = clientManager.getStock(stockId);
			if(sr == null)
				sr.setTorque(0.0);
		}catch(Exception e){
			e.printStackTrace();
		}

		// Every row shares one listener, which reads the stock id back from the row's FS_STOCK_ID
		// tag.
		stockRow.setOnClickListener(rowClickListener);
		favoriteTable.addView(stockRow);
	}

	/**
	 * Returns the label's position in watchlistNames, or -1 when nothing matches.
	 */
	private int watchlistIndexOf(String cbValue) {
		int count = watchlistNames.length;

		for (int i = 0; i < count; i++)
			if (cbValue.equals(watchlistNames[i]))
				return i;

		return -1;
	}

	private void subscribeStock(String stockId) {
		// An id that contains "-R" after its first character gets "TN" appended before the
		// requests, e.g. "ABCD-R" becomes "ABCD-RTN".
		if(stockId.indexOf("-R") > 0)
			stockId += "TN" ;

		favoriteRequester.sendWithEcho(stockId, false);
		favoriteRequester.sendPositive(stockId);
	}

	private void unsubscribeStock(String stockId) {
		favoriteRequester.sendNegative(stockId);
	}

	private void initClientManager() {

		stockInput = (AutoCompleteTextView) findViewById(R.id.txtFSStockID);
		watchlistSpinner = (Spinner) findViewById(R.id.cboFSWatchlist);
		addButton = (Button) findViewById(R.id.btnFSAdd);
		favoriteTable = (TableLayout) findViewById(R.id.tblFSFavoriteStock);
		headerRow = (TableRow) favoriteTable.getChildAt(0);

		uiHandler = new Handler();
	}

	private void initSessionService() {
		// Created on the thread that runs onCreate, so refreshQuote always runs on that thread
		// whatever thread delivers the quote notice.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String stockId = msg.getData().getString("FS_STOCK_ID");
				refreshQuote(stockId);
			}
		};

		quoteListener = new NoticeHandler() {
			@Override
			public void handle(Object sender, SourceLink sl) {
				FieldParser quote = sl.getSource();
				// Only the stock id is passed in the message; refreshQuote reads the current quote
				// from clientManager again.
				if (stockPositions.get(quote.getTitle()) == null)
					return;
				Message msg = new Message();
				Bundle stockData = new Bundle();
				stockData.putString("FS_STOCK_ID", quote.getTitle());
				msg.setData(stockData);
				updateHandler.sendMessage(msg);
			}
		};

		clientManager.addQuoteListener(quoteListener);
	}

	private void initOrderRequester() {
		watchlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
				// The chosen position is saved in AppConfig before the table is rebuilt for the
				// new list.
				AppConfig.watchlistIndex = position;
				initPortfolioRequester();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	private void initPortfolioRequester() {
		resetFavoriteTable();
		// The index is read from the spinner again instead of taking the position passed to the
		// listener.
		int watchlistIndex = watchlistIndexOf((String) watchlistSpinner.getSelectedItem());
		if (watchlistIndex == -1) return;
		loadWatchlist(watchlistIndex);
	}

	private void initFavoriteRequester() {
		rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView orderTxt = (TextView) v.findViewWithTag("FS_STOCK_ID");
				// Kept in selectedStock so the dialog text and the Remove button both use this
				// stock.
				selectedStock = orderTxt.getText().toString().trim();
				reloadTradingData();
			}
		};
	}

	private void reloadTradingData() {

		StringBuffer sb = new StringBuffer()
		.append( " Are you sure want to remove this stock @ " + selectedStock + " ? ");
		createDialog();

		errorDialog.setCancelable(false);
		errorDialog.setTitle("Watchlist Stock Confirmation");
		errorDialog.setMessage(sb.toString());
		errorDialog.setButton(DialogInterface.BUTTON_POSITIVE , "Remove", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The stock is removed only if clientManager still knows it when Remove is
				// pressed.
				if (clientManager.getStock(selectedStock) == null) return;
					removeStock(selectedStock);
			}
		});

		errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
			}
		});

		errorDialog.show();
	}

	/**
	 * Turns each "-" inside a symbol into "." and ends every symbol with "-", e.g. [AB, CD-R]
	 * gives "AB-CD.R-", so "-" only separates entries.
	 */
	String joinStocks(List<String> stockList){
		String returnValue = "";
		for(String tmpStock : stockList ){
			if(tmpStock.contains("-")){
				tmpStock = tmpStock.replace("-",".");
			}
			returnValue += tmpStock + "-";
		}
		return returnValue;
	}

	// Sends all five watchlists to the web service, each list terminated by "1"
	public void initApplication() {
		String aclist = "";
		// Each list's part ends with "1"; with all five lists empty the result is exactly "11111".
		aclist += joinStocks(AppConfig.watchlist) + "1" +
		joinStocks(AppConfig.recentStocks)+ "1" +
		joinStocks(AppConfig.favoriteStocks) + "1" +
		joinStocks(AppConfig.alertList)+ "1" +
		joinStocks(AppConfig.portfolioList) + "1";

		if (!AppConfig.userId.equals("")&& AppConfig.userId != null){
			if (!aclist.equals("")&& aclist != null){
				// No request is sent when all five lists are empty.
				if (!aclist.equals("11111")){
					final String strURLSetWatchlist = "https://webreport.example/watchlist/WatchlistService.svc/setwatchlist?channel=Android&userid="
						+ AppConfig.userId + "&stock=" + aclist;
					// The request is network I/O, so it runs on a worker thread.
					new Thread(new Runnable() {
						public void run() {
							StockApi stockApi = new StockApi(strURLSetWatchlist);
							try {
								// The reply is stored in the response field from the worker
								// thread.
								response = stockApi.checkStock(strURLSetWatchlist);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed first so no quote notices reach this activity's handlers during
		// teardown.
		if (quoteListener != null)
			clientManager.removeQuoteListener(quoteListener);
		unsubscribeAll();
		// Sends the lists again, as onPause also does.
		initApplication();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		initApplication();
		super.onPause();
	}

	protected void populateStockList() {

		if (stockInput == null)
			return;

		List<String> stockNames = new ArrayList<String>();

			// Builds the autocomplete list from every stock clientManager knows, skipping names
			// that contain "-R" or "-W".
			Iterator<StatusRecord> stockIterator = clientManager.getStocks().values().iterator();
			if (stockIterator != null) {
				while (stockIterator.hasNext()) {
					StatusRecord sr = stockIterator.next();
					if(sr.getName().indexOf("-R") < 0 && sr.getName().indexOf("-W") < 0)
						stockNames.add(sr.getName());
				}
			}

		// Sorted so suggestions appear in alphabetical order.
		Collections.sort(stockNames);

		WatchlistAdapter stockInputAdapter = new WatchlistAdapter(this,R.layout.cmp_stocklistitem, stockNames);

		stockInput.setAdapter(stockInputAdapter);

	}
}
