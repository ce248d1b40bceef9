/*
 * Drives a sell-order form in which the user picks a client from a spinner and a stock through
 * autocomplete, a saved last selection, or a pick returned from the portfolio screen. Each pick
 * calls resetOrderState, which blanks the shown balance and asks for the client's holding of that
 * stock. The reply comes through a QueryHandler, travels as a Message to balanceHandler, and sets
 * balanceReady and the balance view. Price and lot edits recompute the share count and amount as
 * the user types. The send button checks the inputs and the balance, then builds a BookRecord and
 * confirms it in a dialog whose Sell button stores and sends it; while the balance is still
 * pending it starts a 3 s timer that re-requests it on each tick.
 */
package sts.android.mone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.QueryHandler;
import com.a.b.holders.ChapterLink;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.Metrics;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;
import com.app.core.log.Logger;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import sts.android.mone.AppConfig;

public class OrderSellActivity extends
		TradeActivity {
	/**
	 * Code of the stock the form works on. Each stock pick sets it, and the refresh timer and the
	 * share and amount calculations read it.
	 */
	public String selectedStock;
	/**
	 * Trimmed text of the spinner's selected item. retrieveLastOrder and each timer tick refresh
	 * it before the balance request.
	 */
	public String clientId;
	/**
	 * Client chosen in the spinner listener. An autocomplete pick copies it into clientId.
	 */
	public String selectedClient;
	double lastValue = 0;
	/**
	 * Stock record looked up by the send button. The confirmation dialog's Sell handler reads this
	 * field at the moment of that click, and the locals of the same name in updateShare and
	 * updateAmount shadow it.
	 */
	StatusRecord stockInfo = null;
	/**
	 * Runs the balance update from a Message. Because it is created from onCreate, its messages
	 * are handled on the UI thread.
	 */
	protected Handler balanceHandler;
	private static boolean sessionFlag = false;
	protected QueryHandler balanceCallback;
	private Button btnNotasi;
	private Button btnOSPortfolio;
	/**
	 * Notation digits taken from the current stock's state, empty when there are none. btnNotasi
	 * shows them, and its dialog describes them.
	 */
	private String notasi = "";
	/**
	 * Portfolio record from the last portfolio pick. initSessionService unsubscribes its code
	 * before any other.
	 */
	private Metrics orderRecord;
	/**
	 * Balance poll timer. setupTimer replaces it, and onDestroy cancels it.
	 */
	Timer pollTimer;
	/**
	 * Stock code last taken from an autocomplete pick, from the search box on a client change, or
	 * from the search box on send.
	 */
	private String sSid4;
	/**
	 * Stock last selected on this screen, cleared to "" on reset. initSessionService unsubscribes
	 * it when no portfolio record is set.
	 */
	private String lastStock;
	private Handler UIHandler;
	/**
	 * Both handlers are created in loadColors on the UI thread, so anything posted to workerThread
	 * runs on the UI thread.
	 */
	private Handler workerThread;

	/**
	 * This restores the last stock on resume. AppConfig.lastSearch takes priority over
	 * AppConfig.lastStockCode, and with neither set the form is reset. Any exception is swallowed,
	 * and lastSearch is always cleared afterwards so it is only consumed once.
	 */
	private void retrieveLastOrder() {
		try {

			// Both branches repeat the same selection steps. The second branch also empties the
			// price and close fields first and then falls back to the stock's close price.
			if (!AppConfig.lastSearch.equals("")) {
				selectedStock = AppConfig.lastSearch;
				StatusRecord si = clientManager.getStock(selectedStock);
				stockSearch.setText(si.getName());
				stockDescView.setText(si.getCode());
				priceEdit.requestFocus();
				lastStock = selectedStock;
				// A category containing "ABX" renames the send button "SEND ACCEL", and any other
				// category sets it back to "SEND". A null category leaves the label as it was.
				if (si.getCategory() != null) {
					if (si.getCategory().contains("ABX")) {
						clearButton.setText("SEND ACCEL");
					} else {
						clearButton.setText("SEND");
					}
				}
				String strNotasi = null;

				try {
					strNotasi = si.getState();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					notasi = extractAccountDigits(strNotasi);
					if (!notasi.equals("")) {

						btnNotasi.setText(extractAccountDigits(strNotasi));
						btnNotasi.setVisibility(View.VISIBLE);
					} else {
						btnNotasi.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The balance request uses the spinner's current item, which onResume has just
				// reselected from AppConfig.clientPosition.
				clientId = clientSpinner.getSelectedItem().toString().trim();
				if (clientId != null && !clientId.equals("")) {
					resetOrderState(clientId, selectedStock);
				}
				selectStock(selectedStock);
			} else if (!AppConfig.lastStockCode.equalsIgnoreCase("")) {
				priceEdit.setText("");
				lastPriceView.setText("");
				selectedStock = AppConfig.lastStockCode;
				StatusRecord si = clientManager.getStock(selectedStock);
				stockSearch.setText(si.getName());
				stockDescView.setText(si.getCode());
				priceEdit.requestFocus();
				lastStock = selectedStock;
				if (si.getCategory().contains("ABX")) {
					clearButton.setText("SEND ACCEL");
				} else {
					clearButton.setText("SEND");
				}

				String strNotasi = null;

				try {
					strNotasi = si.getState();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					notasi = extractAccountDigits(strNotasi);
					if (!notasi.equals("")) {

						btnNotasi.setText(extractAccountDigits(strNotasi));
						btnNotasi.setVisibility(View.VISIBLE);
					} else {
						btnNotasi.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				clientId = clientSpinner.getSelectedItem().toString().trim();
				if (clientId != null && !clientId.equals("")) {
					resetOrderState(clientId, selectedStock);
				}
				selectStock(selectedStock);
				// The close price only fills lastPriceView when selectStock has left it empty or "0".
				double close = 0;
				if (si != null)
					close = si.getTorque();

				if (lastPriceView.getText().toString().equals("")
						|| lastPriceView.getText().toString().equals("0"))
					lastPriceView.setText(wholeNumberFormat.format(close));
			} else {
				// With no saved stock, initSessionService clears the form and unsubscribes
				// whatever stock was last shown.
				this.initSessionService();
			}
		} catch (Exception e) {
		}
		AppConfig.lastSearch = "";

	}

	/**
	 * This timer ticks every 3 s starting at once. Each call to setupTimer cancels the previous
	 * Timer before making another, and onDestroy cancels the last one.
	 */
	private void setupTimer() {
		if (pollTimer != null)
			pollTimer.cancel();
		pollTimer = new Timer();

		int pollTime = 3000;

		// A delay of 0 runs the first tick at once. Fixed-rate scheduling lets a late tick be
		// followed quickly by catch-up runs.
		pollTimer.scheduleAtFixedRate(new RefreshTask(), 0, pollTime);
	}

	/**
	 * Registers the listener that turns balance replies into UI updates. handle packs the balance
	 * into a Message, so lowPriceView and bestAsk are written inside balanceHandler on the thread
	 * that created it.
	 */
	private void setupBalanceQueryHandler() {
		balanceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Bundle b = msg.getData();
				// Once set, RefreshTask stops requesting, and a short balance on send reports
				// "Insufficient balance" instead of "being updated".
				balanceReady = true;
				// The balance arrives scaled by 100. For example, 150000 comes in and shows as
				// 1,500, floored to whole shares, and the unfloored value is kept in bestAsk.
				double clientStockBalance = b.getDouble("CLIENT_STOCK_BALANCE")
						/ 100d;

				lowPriceView.setText(wholeNumberFormat
						.format(Math.floor(clientStockBalance)));
				bestAsk = clientStockBalance;
				Logger.debug("Balance : " + clientStockBalance);
			}
		};

		balanceCallback = new QueryHandler() {
			@Override
			public void handle(Object sender, ChapterLink be) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putDouble("CLIENT_STOCK_BALANCE", be.getChapter().getBalance());
				m.setData(b);
				balanceHandler.sendMessage(m);
			}
		};

		this.clientManager.addQueryListener(balanceCallback);
	}

	private boolean stockHandlerBinded;

	/**
	 * Binds the item-click listener of the stock autocomplete. The binding is posted from a new
	 * thread to workerThread, whose Looper belongs to the UI thread, so setOnItemClickListener
	 * itself runs on the UI thread.
	 */
	private void setupStockAutoComplete() {

		try {
			// Stops a second call from starting another binding thread while the flag is set.
			if (stockHandlerBinded)
				return;

			new Thread(new Runnable() {

				@Override
				public void run() {
					workerThread.post(new Runnable() {

						@Override
						public void run() {

							try {

								OrderSellActivity.this.stockSearch
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

												// A pick is ignored when the box text is empty or
												// shorter than 3 characters after trimming.
												if (stockSearch
														.getText()
														.toString()
														.equals("")
														|| stockSearch
																.getText()
																.toString()
																.equals(null))
													return;
												else if (stockSearch.getText()
														.toString().trim()
														.length() < 3)
													return;

												// The stock code is the first space-separated word
												// of the suggestion, upper-cased. For example "xyz
												// Foo Corp" gives "XYZ".
												sSid4 = ((String) parent
														.getItemAtPosition(position))
														.split(" ")[0]
														.toUpperCase();

												if (!sSid4.toString().equals(
														null)
														&& !sSid4.toString()
																.equals("")) {

													selectedStock = sSid4;
													clientId = selectedClient;

													lastStock = selectedStock;
													// AppConfig.lastStockCode lets onResume restore this
													// stock and onDestroy unsubscribe from it.
													AppConfig.lastStockCode = sSid4;
													AppConfig.currentHost = "SELL";

													StatusRecord si = clientManager
															.getStock(selectedStock);

													if (si.getCategory() != null) {
														if (si.getCategory().contains(
																"ABX")) {
															clearButton
																	.setText("SEND ACCEL");
														} else {
															clearButton
																	.setText("SEND");
														}
													}

													new OrderActivity();
													// Sharia accounts get " - Sharia Compliant" after
													// the code in the title when the stock's category
													// contains "ISSI". titleView is a static field of
													// OrderActivity.
													if (AppConfig.accountType
															.equals("RG-SYARIAH")
															&& si.getCategory() != null
															&& si.getCategory()
																	.contains(
																			"ISSI")) {
														OrderActivity.titleView.setText(AppConfig.lastStockCode
																+ " - Sharia Compliant");
													} else {
														OrderActivity.titleView.setText(AppConfig.lastStockCode);
													}

													String strNotasi = null;

													try {
														strNotasi = si
																.getState();
													} catch (Exception ex) {
														ex.printStackTrace();
													}

													// The balance request takes the client from the
													// spinner's current item, not from selectedClient.
													String client = clientSpinner
															.getSelectedItem()
															.toString().trim();
													resetOrderState(
															client,
															selectedStock);
													selectStock(sSid4);
													// As in retrieveLastOrder, the close price only
													// fills lastPriceView when selectStock left it empty
													// or "0".
													double close = 0;
													if (si != null)
														close = si.getTorque();

													if (lastPriceView.getText()
															.toString()
															.equals("")
															|| lastPriceView
																	.getText()
																	.toString()
																	.equals("0"))
														lastPriceView.setText(wholeNumberFormat
																.format(close));

													// notasi

													try {
														notasi = extractAccountDigits(strNotasi);
														if (!notasi
																.equals("")) {
															btnNotasi
																	.setText(extractAccountDigits(strNotasi));
															btnNotasi
																	.setVisibility(View.VISIBLE);
														} else {
															btnNotasi
																	.setVisibility(View.GONE);
														}
													} catch (Exception ex) {
														ex.printStackTrace();
													}

												}

											}
										});
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					stockHandlerBinded = false;
				}

			}).start();
			stockHandlerBinded = true;

		} catch (Exception ex) {

		}

	}

	/**
	 * On each client selection, shows the client's code in tradeValueView and stores the position.
	 * If a stock is already entered, it also re-requests the balance for the new client and that
	 * stock.
	 */
	private void setupClientChangeListener() {
		clientSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (clientSpinner.getSelectedItem().toString()
								.equals(""))
							return;

						selectedClient = (String) parent
								.getItemAtPosition(position);

						if (selectedClient == null)
							return;

						TradeSettings tf = clientManager
								.getClient(selectedClient);
						String bt = tf.getCode();
						tradeValueView.setText(bt);
						// The spinner position is kept in AppConfig.clientPosition, and onResume
						// reselects it.
						AppConfig.clientPosition = position;

						if (stockSearch.getText() == null)
							return;
						if (stockSearch.getText().toString().equals(""))
							return;

						// Here the trimmed search box text is the stock code, not selectedStock.
						sSid4 = stockSearch.getText().toString().trim();
						resetOrderState(selectedClient, sSid4);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * Each tick moves to the UI thread, because the task reads the spinner and resetOrderState
	 * writes lowPriceView. It re-requests the balance only while balanceReady is false. The timer
	 * keeps ticking after the balance arrives, and those ticks return at once.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {

			OrderSellActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (balanceReady)
						return;

					clientId = clientSpinner.getSelectedItem().toString()
							.trim();
					// Requests are skipped until a stock has been selected.
					if (clientId == null)
						return;

					if (selectedStock == null)
						return;
					resetOrderState(clientId, selectedStock);
				}
			});

		}
	}

	/**
	 * Shows the share count for the entered lots, which is lots times getPower. For example 5 lots
	 * with power 500 shows 2,500. Unparsable lot text counts as 0 lots, and any failure in the
	 * lookup leaves the view unchanged.
	 */
	private void updateShare() {

		double quantity = 0.0;

		try {
			if (quantityEdit != null)
				quantity = Double.parseDouble(quantityEdit.getText()
						.toString());
			else {
				quantity = Double.parseDouble(highPriceView.getText()
						.toString());

			}
		} catch (Exception ex)

		{

		}

		try {
			if (!stockSearch.getText().toString().equals("")
					&& !stockSearch.getText().toString().equals(null)) {
				StatusRecord stockInfo = clientManager.getStock(selectedStock);

				if (!stockInfo.equals("") && !stockInfo.equals(null)) {

					// Shares per lot default to 100 when the stock has none
					if (stockInfo.getPower() == 0) {
						prevClosePriceView.setText(wholeNumberFormat
								.format(quantity * 100));
					} else {
						prevClosePriceView.setText(wholeNumberFormat
								.format(quantity * stockInfo.getPower()));
					}
				}
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Computes the order value as price times lots times shares per lot, with 100 shares when
	 * getPower is 0. It shows the value in bidLabelView with wholeNumberFormat and stores the
	 * integerFormat text in stockName. For example price 1,250 and 4 lots of 100 shares gives
	 * 500,000. Unparsable price or lot text counts as 0.
	 */
	private void updateAmount() {
		double price = 0.0;
		double quantity = 0.0;
		double amount = 0.0;
		String digit = "";

		try {
			if (priceEdit != null)
				price = Double.parseDouble(priceEdit.getText().toString());
			else {
				price = Double.parseDouble(openPriceView.getText().toString());
			}
		} catch (Exception ex)

		{

		}

		try {
			if (quantityEdit != null)
				quantity = Double.parseDouble(quantityEdit.getText()
						.toString());
			else {
				quantity = Double.parseDouble(highPriceView.getText()
						.toString());

			}
		} catch (Exception ex)

		{

		}

		// Nothing is computed until bidLabelView has been bound.
		if (bidLabelView != null) {
			try {
				if (!stockSearch.getText().toString().equals("")
						&& !stockSearch.getText().toString().equals(null)) {
					StatusRecord stockInfo = clientManager.getStock(selectedStock);

					if (!stockInfo.equals("") && !stockInfo.equals(null)) {

						// Both branches produce the same value, price × lots × shares per lot;
						// they differ only in where the multiplier is applied.
						if (stockInfo.getPower() == 0) {
							amount = price * quantity * 100;
							bidLabelView.setText(wholeNumberFormat.format(amount));
							digit = integerFormat.format(amount);
							stockName = digit;
						} else {
							amount = price * quantity;
							bidLabelView.setText(wholeNumberFormat.format(stockInfo.getPower()
									* amount));
							digit = integerFormat.format(amount * stockInfo.getPower());
							stockName = digit;
						}
					}
				}

			} catch (Exception ex) {

			}

		}
	}

	/**
	 * Requests the selected client's data for today's trade date.
	 */
	private void requestClientInfo() {
		try {
			String clientId = clientSpinner.getSelectedItem().toString()
					.toUpperCase();

			// Two-digit month, day and year separated by slashes, in the default locale.
			SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
			String tradeDate = dateformat.format(new Date());

			if (clientId.equals(null)) {
				return;
			}

			// Sends the upper-cased client id together with today's date as the two fields of the
			// request.
			orderRequester.sendTwoFieldMessage(clientId, tradeDate);

		} catch (Exception ex) {
			Logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Requests the "COMPOSITE" symbol through two calls of favoriteRequester, sendWithEcho with
	 * false and then sendPositive.
	 */
	private void loadCompositeIndex() {
		favoriteRequester.sendWithEcho("COMPOSITE", false);
		favoriteRequester.sendPositive("COMPOSITE");
	}

	/**
	 * Creates a view by class name for the layout factory. It tries the name as given first, which
	 * works for fully qualified names, then with "android.widget." in front for bare names such as
	 * "TextView". It returns null when both fail, and the inflater then creates the view itself.
	 */
	private View createNamedView(String name, Context context, AttributeSet attrs) {

		LayoutInflater li = LayoutInflater.from(context);
		View result = null;

		try {
			result = li.createView(name, null, attrs);
		} catch (Exception ex) {
			try {
				result = li.createView("android.widget." + name, null, attrs);
			} catch (Exception ex2) {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Gives each TextView that the factory creates the cached Clear Sans Medium typeface; this
	 * includes buttons and edit fields, since they extend TextView.
	 */
	private void applyFont(TextView label) {
		label.setTypeface(
				BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", this
						.getBaseContext()));
	}

	@Override
	protected void initApplication() {
		super.initApplication();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the poll timer first means no later tick re-requests the balance for this
		// screen.
		if (pollTimer != null)
			pollTimer.cancel();
		subscribeComposite();
		if (!AppConfig.lastStockCode.equals(""))
			unsubscribeStock(AppConfig.lastStockCode);
		super.onDestroy();
	}

	@Override
	protected void showOrderStatus(BookRecord mb) {
		super.showOrderStatus(mb);
	}

	@Override
	protected void resetOrderState(String clientCode, String stockCode) {
		balanceReady = false;
		lowPriceView.setText("0");
		orderRequester.sendDualFieldMessage(clientCode, stockCode);
	}

	@Override
	protected void showMessage(String message) {
		// The message is shown by the base class. Only a "not logged on" reply triggers the
		// portfolio request.
		super.showMessage(message);
		try {
			if (message.contains("You are not logged on to this server.")) {
				this.requestClientInfo();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {

		// Request code 0 is the portfolio screen opened by btnOSPortfolio. Its result intent
		// carries the chosen stock code as its action string.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			try {

				String client = (String) clientSpinner.getSelectedItem();
				String code = intent.getAction();
				StatusRecord sf = clientManager.getStock(code);
				// Shares per lot, 100 when unknown
				double cs = 100;
				if (sf == null) {

				} else {
					if (sf.getPower() != 0)
						cs = sf.getPower();
				}

				// Portfolio holding of the chosen stock for the spinner's client. Its volume sets
				// the balance view below.
				orderRecord = clientManager.getPortfolio(client, code);

				selectedStock = code;
				lastStock = code;
				AppConfig.lastStockCode = code;

				if (sf.getCategory() != null) {
					if (sf.getCategory().contains("ABX")) {
						clearButton.setText("SEND ACCEL");
					} else {
						clearButton.setText("SEND");
					}
				}

				// Retrieve stock notations

				String strNotasi = null;

				try {
					strNotasi = sf.getState();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					notasi = extractAccountDigits(strNotasi);
					if (!notasi.equals("")) {

						btnNotasi.setText(extractAccountDigits(strNotasi));
						btnNotasi.setVisibility(View.VISIBLE);
					} else {
						btnNotasi.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Converts portfolio shares to lots. For example 2,500 shares at 100 per lot shows
				// 25, and the int cast truncates, so 2,550 also shows 25.
				int vol = (int) (orderRecord.getVolume() / cs);

				// Overwrites the balance view without touching balanceReady. The send button then
				// compares this lot count with the entered lots.
				lowPriceView.setText(String.valueOf(vol));
				StatusRecord st = clientManager
						.getStock(orderRecord.getCode());

				lastPrice = st.getTorque();
				// Unlike the other pick paths, this call passes the stock's name rather than its
				// code.
				selectStock(sf.getName());

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The factory is installed before super.onCreate and setContentView, so every view
		// inflated for this activity passes through createNamedView and applyFont.
		this.getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				View v = createNamedView(name, context, attrs);
				if (v instanceof TextView) {
					applyFont((TextView) v);
				}
				return v;
			}
		});

		// loadColors binds the views and must run before initClientManager attaches listeners to
		// them and before setupBalanceQueryHandler writes to lowPriceView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersell);
		loadColors();
		setupClientChangeListener();
		setupStockAutoComplete();
		initClientManager();
		setupBalanceQueryHandler();
		initPortfolioRequester();
		initOrderRequester();
		loadCompositeIndex();
		reloadTradingData();
		showSessionExpired();
		populateStockAdapter();
		populateClientSpinner();
		initFavoriteRequester();

	}

	@Override
	protected void onPause() {

		super.onPause();
		// From the first pause on, FLAG_SECURE keeps the window content out of screenshots and the
		// recent-apps preview.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The client is reselected before retrieveLastOrder, because that method reads the
		// spinner's selection for its balance request.
		clientSpinner.setSelection(AppConfig.clientPosition);

		retrieveLastOrder();

	}

	/**
	 * Binds each form view by id and creates the two handlers and the text watchers. It also
	 * builds the 15 by 4 order book grid of right-aligned 14 sp TextViews, adding one TableRow per
	 * row to orderTable.
	 */
	@Override
	protected void loadColors() {
		btnNotasi = (Button) findViewById(R.id.btnDQNotasi);
		btnOSPortfolio = (Button) findViewById(R.id.btnOSPortfolio);
		clientSpinner = (Spinner) findViewById(R.id.cboOSClientID);
		stockSearch = (AutoCompleteTextView) findViewById(R.id.txtOSStockID);
		stockDescView = (TextView) findViewById(R.id.txtOSStockName);
		tradeValueView = (TextView) findViewById(R.id.txtOSClientName);
		lastPriceView = (TextView) findViewById(R.id.txtOSClose);
		prevClosePriceView = (TextView) findViewById(R.id.txtOSShare);
		bidLabelView = (TextView) findViewById(R.id.txtOSAmount);
		lowPriceView = (TextView) findViewById(R.id.txtOSBalance);
		compositeBidView = (TextView) findViewById(R.id.lblOSStockOpen);
		compositeAskView = (TextView) findViewById(R.id.lblOSStockHigh);
		compositeHighView = (TextView) findViewById(R.id.lblOSStockLow);
		compositeVolumeView = (TextView) findViewById(R.id.lblOSStockClose);
		compositeLowView = (TextView) findViewById(R.id.lblOSStockLast);
		compositeLastView = (TextView) findViewById(R.id.lblOSStockChange);
		priceEdit = (EditText) findViewById(R.id.txtOSPrice);
		quantityEdit = (EditText) findViewById(R.id.txtOSLot);
		
		UIHandler = new Handler();
		workerThread = new Handler();

		// Price edits recompute only the amount. Lot edits, below, recompute both the amount and
		// the share count.
		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable et) {
				updateAmount();

			}
		});

		quantityEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable et) {
				updateAmount();
				updateShare();

			}
		});
		clearButton = (Button) findViewById(R.id.btnOSSendOrder);
		cancelButton = (Button) findViewById(R.id.btnOSReset);
		orderTable = (TableLayout) findViewById(R.id.tblOSOrderBookTable);
		orderGrid = new TextView[15][4];
		for (int x = 0; x < 15; x++) {
			TableRow tblRow = new TableRow(this);
			for (int i = 0; i < 4; i++) {
				orderGrid[x][i] = new TextView(this, null,
						R.style.textview_bright);
				orderGrid[x][i].setPadding(3, 3, 3, 3);
				orderGrid[x][i].setTextSize(
						TypedValue.COMPLEX_UNIT_SP, 14.0f);
				orderGrid[x][i].setGravity(Gravity.RIGHT);
				orderGrid[x][i]
						.setTypeface(BaseActivity.TypefaceCache.loadTypeface(
								"fonts/ClearSans-Medium", this
										.getBaseContext()));
				tblRow.addView(orderGrid[x][i]);
			}
			orderTable.addView(tblRow);
		}

	}

	/**
	 * Wires the click, long-click, touch and key listeners of the form, and the send flow that
	 * checks inputs and balance before confirming a sell order.
	 */
	@Override
	protected void initClientManager() {

		btnNotasi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog alertDialog = new AlertDialog.Builder(
						OrderSellActivity.this).create();

				alertDialog.setCancelable(false);

				// Setting Dialog Title
				alertDialog.setTitle("Special Notation");

				// Setting Dialog Message
				alertDialog.setMessage(describeNotations(notasi));

				alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				// Showing Alert Message
				alertDialog.show();

			}

		});

		btnOSPortfolio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The client's portfolio is requested before the portfolio screen opens. The
					// screen's result comes back in onActivityResult with request code 0.
					requestClientInfo();
					String clientId = (String) clientSpinner.getSelectedItem();
					Intent portfolioForm = new Intent(
							OrderSellActivity.this,
							StockPortfolioDialogActivity.class);
					portfolioForm.putExtra("PF_CLIENT_ID", clientId);
					startActivityForResult(portfolioForm, 0);
				} catch (Exception ex) {

				}
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSessionService();
			}
		});

		stockSearch.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press selects the whole text so it can be replaced. Returning true consumes
				// the event.
				if (stockSearch.getText() != null)
					stockSearch.selectAll();

				return true;

			}
		});

		priceEdit.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (priceEdit.getText() != null)
					priceEdit.selectAll();

				return true;
			}
		});

		quantityEdit.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (quantityEdit.getText() != null) {
					quantityEdit.selectAll();
				}
				return true;
			}
		});

		stockSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!stockSearch.getText().toString().equals(""))
					initSessionService();
			}
		});

		// Enter key-down on a non-empty price is consumed and does nothing more. Every other key
		// passes through.
		priceEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)
						&& (!priceEdit.getText().toString().equals("")))

				{
					return true;
				}
				return false;
			}
		});

		quantityEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)
						&& (!quantityEdit.getText().toString().equals("")))

				{
					return true;
				}
				return false;
			}
		});

		// Tapping the price field empties it, and its text watcher then recomputes the amount with
		// price 0.
		priceEdit.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				if (priceEdit.getText() != null) {

					priceEdit.setText("");
				}

			}
		});

		// To clear Qty/Lot edit field
		quantityEdit.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {

				if (quantityEdit.getText() != null) {
					quantityEdit.setText("");

				}
			}
		});

		// Any touch on a non-empty search box resets the whole form through initSessionService. A
		// touch listener runs for each touch event, not once per tap, and returning false lets the
		// box handle the touch as well.
		stockSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!stockSearch.getText().toString().equals(""))
					initSessionService();

				return false;
			}
		});

		priceEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (priceEdit.getText() != null) {

					priceEdit.setText("");
				}
				return false;
			}
		});

		quantityEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (quantityEdit.getText() != null) {
					quantityEdit.setText("");
				}
				return false;
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String selectedClient = (String) clientSpinner
						.getSelectedItem();

				// If stock ID is blank (or invalid) or price or lot is zero,
				// do not execute rest of code.
				if (priceEdit.getText().toString().equals("")
						|| quantityEdit.getText().toString().equals("")
						|| stockDescView.getText().toString().trim()
								.equals("")
						|| stockDescView.getText() == null)
					return;

				// Non-numeric price or lot text ends the click without sending.
				double price;
				double volume;
				try {
					price = Double.parseDouble(priceEdit.getText()
							.toString());

					volume = Double.parseDouble(quantityEdit.getText()
							.toString());
				} catch (NumberFormatException e) {
					return;
				}

				if (price <= 0 || volume <= 0)

					return;

				final TradeSettings tf = clientManager
						.getClient(selectedClient);

				// The stock is looked up again from the search box text, so the order uses what
				// the box holds now, not selectedStock.
				if (stockSearch.getText() != null) {
					sSid4 = stockSearch.getText().toString().trim();
					stockInfo = clientManager.getStock(sSid4);
				}

				if (stockInfo == null)
					return;

				if (tf == null)
					return;

				// A faulted stock is reported as suspended, and no order is built.
				if (stockInfo.isFaulted()) {
					showAlert(AlertType.INFORMATION, "Stock suspended");
					return;
				}

				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				Number lowValue = null;
				try {
					// lowPriceView was written with wholeNumberFormat, so it is parsed back with the
					// default locale's grouping. A plain Double.parseDouble would fail on grouping
					// separators.
					lowValue = nf.parse(lowPriceView.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// lowPriceView holds the whole-share balance, or after a portfolio pick the volume
				// divided by shares per lot, and it is compared with the entered lot count as it
				// stands. An empty or unparsable balance leaves lowValue null, and it is then
				// handled as not enough balance.
				if (lowValue != null && lowValue.doubleValue() >= volume) {

					// Price and lots go into height and width, the client into title, shares per
					// lot into price and the stock name into subtitle. Slippage, region, suffix
					// and backup venue come from the client's TradeSettings, and the other fields
					// are fixed values.
					final BookRecord order = new BookRecord();
					Date date = new Date();
					order.setWeight(0.0);
					order.setLength(0.0);
					order.setImagePath(String.valueOf(currentTimeValue()));
					order.setSourceUrl(dateFormat.format(date));
					order.setPublisher("BEJ");
					order.setEdition("RG");
					order.setIsbn("S");
					order.setLanguage("LO");
					order.setFormat("1");
					// The binding field holds today's date joined to a fixed 16:15:00 time.
					order.setBinding(dateFormat.format(date) + " " + "16:15:00");
					order.setSubtitle(stockInfo.getName().toString().toUpperCase());
					order.setPrice((int) stockInfo.getPower());
					order.setVisible(false);
					order.setTitle(selectedClient);
					order.setHeight(price);
					order.setWidth(volume);
					order.setEnabled(false);
					order.setAuthor("o");
					order.setSurcharge(tf.getSlippage());
					order.setFee(0.0);
					order.setLocked(false);
					order.setHidden(false);
					order.setSeries(tf.getRegion());
					order.setCategory(tf.getSuffix());
					order.setGenre(tf.getBackupVenue());
					order.setDiscount(0.0);
					order.setRating(loginManager.getUserId().toUpperCase());
					order.setDescription(timeFormat.format(date));
					order.setHandling(0.0);
					order.setShipping(0.0);

					// Summary shown in the confirmation, with price and lots in wholeNumberFormat
					// and the board from edition.
					StringBuffer sb = new StringBuffer();
					sb.append("Stock ID\t\t:\t" + order.getSubtitle() + "\n");
					sb.append("Order Price\t:\t"
							+ wholeNumberFormat.format(order.getHeight())
							+ "\n");
					sb.append("Order Lot\t\t:\t"
							+ wholeNumberFormat.format(order.getWidth()) + "\n");
					sb.append("Board ID\t\t:\t" + order.getEdition());

					// createDialog prepares errorDialog, which is reused here as the sell
					// confirmation.
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Sell Confirmation");
					errorDialog.setMessage(sb.toString());
					errorDialog.setButton(
							Dialog.BUTTON_POSITIVE,
							"Sell",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Sell stores the order in clientManager before orderRequester
									// sends it with stockInfo, the client settings and
									// loginManager.
									clientManager.addOrder(order);
									orderRequester.sendOrderStatus(order, stockInfo,
											tf, loginManager);
								}
							});

					errorDialog.setButton(
							Dialog.BUTTON_NEGATIVE,
							"Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							});
					errorDialog.show();

				} else {
					// Sharia accounts get their own short selling notice
					if (AppConfig.accountType
							.equals("RG-SYARIAH")) {
						showAlert(
								AlertType.SYARIAH_SHORTSELLING,
								"Janganlah menjual sesuatu yang tidak ada padamu (HR. Al Khomsah dari Hukaim bin Hizam)");
					} else {

						// A false balanceReady means the reply is still pending, so the timer
						// re-requests it every 3 s. Another click while it is still pending
						// replaces that timer.
						if (!balanceReady) {
							showAlert(AlertType.INFORMATION,
									"Your balance is being updated, please wait..");
							// poll the balance until it arrives

							setupTimer();
						} else {
							showAlert(AlertType.INFORMATION,
									"Insufficient balance");
						}
					}

				}

			}

		});

	}

	@Override
	protected void initSessionService() {
		// The stock to unsubscribe is chosen by preference: the picked portfolio record first,
		// then AppConfig.lastStockCode when lastStock is empty, and otherwise lastStock.
		if (orderRecord != null)
			unsubscribeStock(orderRecord.getCode());
		else if (lastStock == null || lastStock.equals(""))
			unsubscribeStock(AppConfig.lastStockCode);
		else
			unsubscribeStock(lastStock);

		// Empties every field of the form and sets the send button back to "SEND".
		stockSearch.setText("");
		stockDescView.setText("");
		bidLabelView.setText("");
		quantityEdit.setText("");
		priceEdit.setText("");
		lastPriceView.setText("");
		prevClosePriceView.setText("");
		lowPriceView.setText("");
		clearButton.setText("SEND");

		lastStock = "";
		// Clearing AppConfig.lastStockCode stops onResume from restoring this stock and keeps
		// onDestroy from unsubscribing it a second time.
		AppConfig.lastStockCode = "";
		btnNotasi.setVisibility(View.GONE);
		new OrderActivity();
		// Resets the shared title that a stock pick had set.
		OrderActivity.titleView.setText("Order");

		super.initSessionService();
	}

}
