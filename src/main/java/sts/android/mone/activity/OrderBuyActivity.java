/*
 * Runs the buy-order screen: the user picks a client account and a stock, enters a price and a lot
 * count, and confirms a BookRecord that is stored in clientManager and sent through
 * orderRequester. onCreate binds views (loadColors), registers listeners, and restores the last
 * stock from AppConfig (clearOrderGrid). The trading limit arrives asynchronously: marketListener
 * forwards it to tradeHandler2, which sets limitLoaded, while refreshStockData clears limitLoaded
 * and requests fresh data. stockCode3, selectedStockCode, limitLoaded and several static AppConfig
 * fields are shared across the listeners, so each handler reads whatever the last one wrote.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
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
import android.view.LayoutInflater.Factory;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.StatusHandler;
import com.a.b.holders.NoteLink;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import sts.android.mone.AppConfig;

public class OrderBuyActivity extends TradeActivity {

	/**
	 * Stock code in use. It is set from AppConfig on start, from a picked suggestion, or from the
	 * typed text on send, and it is read by refreshStockData and initApplication.
	 */
	private String stockCode3;
	/**
	 * Id taken from the chosen search suggestion; showOrderStatus clears it after showing a
	 * status.
	 */
	private String selectedStockId;
	private String selectedClientId;
	/**
	 * Set once setupStockSearch starts its thread, so a second call returns at once while it is
	 * set.
	 */
	private boolean listenerStarted;
	/**
	 * Static, so it is shared by every instance; it is true only between onResume and onPause.
	 */
	private static boolean isResumed;
	private Button specialNotationButton;
	private Handler idleHandler;
	/**
	 * Created in loadColors on the thread running onCreate; setupStockSearch posts to it so the
	 * listener is registered on that thread.
	 */
	private Handler listenerHandler;

	/**
	 * True once a limit message has reached tradeHandler2, and reset by refreshStockData.
	 * RefreshTask stops requesting while it is true, and the send click uses it to choose between
	 * "being updated" and "over limit".
	 */
	boolean limitLoaded = false;

	double tradingLimit = 0;

	/**
	 * Notation text for the chosen stock; empty means the notation button is hidden.
	 */
	private String specialNotation = "";

	/**
	 * At most one timer at a time: startRefreshTimer cancels the old one, and onDestroy cancels
	 * the current one.
	 */
	Timer refreshTimer;

	@Override
	protected void showOrderStatus(BookRecord order) {
		// Status updates that arrive while the screen is paused are dropped, not queued.
		if (isResumed) {
			super.showOrderStatus(order);
			selectedStockId = "";
		}
	}

	@Override
	protected void showMessage(String message) {
		super.showMessage(message);

		try {
			// A not-logged-on message triggers a new data request for the current stock. A null
			// stockCode3 makes that request throw, and the catch below prints it.
			if (message.contains("You are not logged on to this server.")) {
				refreshStockData();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void initApplication() {
		try {

			String clientCode2 = (String) clientSpinner.getSelectedItem();
			StatusRecord stockCode2Object = clientManager.getStock(stockCode3);

			// A code containing "-R", in any case, goes to market "TN", for example "ABCD-r"
			// becomes "TN"; every other code goes to "RG".
			String market = stockCode3.toUpperCase().contains("-R") ? "TN" : "RG";
			logOrder(clientCode2, stockCode2Object.getVoltage(), stockCode2Object.getName(), market);
			stockSearch.requestFocus();
			clearButton.setEnabled(true);

			// Any exception above, such as an unknown stock, also skips this super call.
			super.initApplication();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The factory is installed before setContentView, so every view inflated from
		// activity_orderbuy passes through createStyledView. Buttons and EditTexts are TextView
		// subclasses, so they get the custom font too.
		getLayoutInflater().setFactory(new Factory() {

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {

				View f = createStyledView(name, context, attrs);
				if (f instanceof TextView) {
					applyCustomFont((TextView) f);
				}

				// A null result lets the inflater create the view in its normal way.
				return f;
			}
		});

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderbuy);

		// loadColors must run first, because every later step reads views bound there.
		loadColors();
		setupListeners();
		setupStockSearch();

		initClientManager();
		initPortfolioRequester();
		initOrderRequester();

		applyCompositeSetting();

		reloadTradingData();
		showSessionExpired();

		populateClientSpinner();
		populateStockAdapter();
		initFavoriteRequester();
		clearOrderGrid();
	}

	/**
	 * Tries the tag as a full class name first, then with "android.widget." in front, so bare tags
	 * like "TextView" resolve. It returns null when both attempts fail, for example for
	 * android.view.View.
	 */
	private View createStyledView(String s, Context context, AttributeSet attrs) {
		String prefix = "android.widget.";

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;

		try {
			view = inflater.createView(s, null, attrs);
		}

		catch (Exception e) {
			try {
				view = inflater.createView(prefix + s, null, attrs);
			} catch (Exception e2) {
			}
		}
		return view;
	}

	private void applyCustomFont(TextView customFontTextView) {
		Typeface customFont = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
		customFontTextView.setTypeface(customFont);
	}

	/**
	 * Filled in restoreClientSelection; its size bounds the spinner scan.
	 */
	protected HashMap<String, TradeSettings> clientMap;

	private void clearOrderGrid() {

		try {

			// A saved last search takes priority over AppConfig.lastStockCode. When neither is set,
			// the form is reset.
			if (!AppConfig.lastSearch.equals("")) {
				stockCode3 = AppConfig.lastSearch;

				StatusRecord stockCode2Object = clientManager.getStock(stockCode3);

				stockSearch.setText(stockCode2Object.getName());
				// The search box shows the record's name and the description view shows its code.
				stockDescView.setText(stockCode2Object.getCode());

				selectedStockCode = stockCode3;

				// The send button reads "SEND ACCEL" when the stock category contains "ABX",
				// otherwise "SEND".
				clearButton.setText(stockCode2Object.getCategory().contains("ABX") ? "SEND ACCEL" : "SEND");
				if (stockCode3 != null && !stockCode3.equals("")) {
					refreshStockData();

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

					selectStock(stockCode3);
				}
			} else if (!AppConfig.lastStockCode.equals("")) {
				priceEdit.setText("");
				lastPriceView.setText("");

				stockCode3 = AppConfig.lastStockCode;
				StatusRecord stockCode2Object = clientManager.getStock(stockCode3);

				stockSearch.setText(stockCode2Object.getName());
				stockDescView.setText(stockCode2Object.getCode());

				selectedStockCode = stockCode3;

				// A null category leaves the button label as it was.
				if (stockCode2Object.getCategory() == null) {
				} else {
					clearButton.setText(stockCode2Object.getCategory().contains("ABX") ? "SEND ACCEL" : "SEND");
				}

				addFavorite(selectedStockCode);

				if (stockCode3 != null && !stockCode3.equals("")) {
					refreshStockData();

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

					selectStock(stockCode3);

					double lastTrade = (stockCode2Object == null) ? 0 : stockCode2Object.getTorque();

					// If selectStock left the last price blank or "0", the record's getTorque
					// value is shown, formatted as a whole number.
					if (lastPriceView.getText().toString().equals("") || lastPriceView.getText().toString().equals("0")) {
						lastPriceView.setText(wholeNumberFormat.format(lastTrade));
					}
				}
			} else {
				// With neither value saved, the form is reset.
				initSessionService();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the Timer thread and moves to the UI thread before touching views. The timer keeps
	 * firing: while limitLoaded is true each tick does nothing, and once refreshStockData clears
	 * it, ticks start requesting again.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (limitLoaded) {
						return;

					}

					refreshStockData();
				}
			});

		}
	}

	private void startRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		// The first run is immediate (delay 0), then one run every 3000 ms.
		refreshTimer.scheduleAtFixedRate(new RefreshTask(), 0, 3000);
	}

	@Override
	protected void onDestroy() {

		// Cancelled here so that no tick reaches views after the activity is destroyed.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}

		subscribeComposite();

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();

		String priceText = priceEdit.getText().toString();

		// From here on, showOrderStatus ignores updates until the next onResume.
		isResumed = false;

		// keep the order screen out of screenshots and the recent-apps preview
		getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The spinner is restored before isResumed becomes true.
		restoreClientSelection();

		isResumed = true;
	}

	private void restoreClientSelection() {

		// on the first resume, look up the position of the default client in the spinner
		if (AppConfig.isLoading) {
			try {
				clientMap = clientManager.getClients();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With one client or none, this returns with isLoading still true, so the scan is
			// retried on the next resume and the stored position is not reapplied.
			if (clientMap.size() <= 1) {
				return;
			}

			// Selects each client position in turn, from the first. Whenever the selection matches
			// the default client id, it records that position in AppConfig.clientPosition.
			for (int i = 0; i < clientMap.size(); i++) {
				int position = i;
				clientSpinner.setSelection(position);
				// When several positions match, the last match wins.
				if (clientSpinner.getSelectedItem().toString().equals(AppConfig.userId)) {
					AppConfig.clientPosition = clientSpinner.getSelectedItemPosition();
				}
			}

			AppConfig.isLoading = false;
		}

		// Reapplied on every resume; for example, if the default client sits at index 2, the
		// spinner returns to index 2.
		clientSpinner.setSelection(AppConfig.clientPosition);
	}

	@SuppressLint("HandlerLeak")
	private void setupListeners() {

		// Created while onCreate runs, so handleMessage runs on the UI thread and may update
		// askLabelView.
		tradeHandler2 = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Bundle bundle = message.getData();
				limitLoaded = true;
				double availableLimit = bundle.getDouble("CLIENT_TRADING_LIMIT");

				askLabelView.setText(wholeNumberFormat.format(availableLimit));
			}
		};

		marketListener = new StatusHandler() {
			@Override
			public void handle(Object session, NoteLink noteLink) {

				// The status callback may arrive on another thread, so the limit is handed over as
				// a Message. The "CLIENT_TRADING_LIMIT" key must match the one read in
				// handleMessage.
				Message message = new Message();
				Bundle bundle = new Bundle();

				bundle.putDouble("CLIENT_TRADING_LIMIT", noteLink.getNote().getTradingLimit());

				message.setData(bundle);
				tradeHandler2.sendMessage(message);

			}
		};

		clientManager.addStatusListener(marketListener);

		clientSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {

				// An empty spinner entry is ignored.
				if (clientSpinner.getSelectedItem().toString().equals(""))
					return;

				String clientId = (String) adapterView.getItemAtPosition(index);
				String clientName = clientManager.getClient(clientId).getCode();
				tradeValueView.setText(clientName);
				selectedClientId = (String) adapterView.getItemAtPosition(index);

				// Changing the client re-requests data for the stock already chosen, so the shown
				// limit follows the selected client.
				if (stockCode3 != null && !stockCode3.equals("")) {
					refreshStockData();
				}

				// Saved so that restoreClientSelection can put the spinner back to this position
				// on resume.
				AppConfig.clientPosition = index;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}

		});

	}

	/**
	 * Needs a non-null stockCode3 with a known stock record, otherwise it throws. limitLoaded is
	 * cleared before sending, so a limit shown earlier does not count as current until the next
	 * limit message arrives.
	 */
	private void refreshStockData() {
		String clientCode2 = (String) clientSpinner.getSelectedItem();
		StatusRecord stockCode2Object = clientManager.getStock(stockCode3);

		String market = stockCode3.toUpperCase().contains("-R") ? "TN" : "RG";
		limitLoaded = false;
		orderRequester.sendAmend(clientCode2, stockCode2Object.getVoltage(), stockCode3, market);

	}

	/**
	 * Attaches the click, long-click, key and touch handlers of this screen; the inherited
	 * implementation is not called.
	 */
	@Override
	protected void initClientManager() {

		specialNotationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog alertDialog2 = new AlertDialog.Builder(OrderBuyActivity.this).create();
				// The dialog cannot be dismissed by back or by an outside tap, only by OK.
				alertDialog2.setCancelable(false);
				alertDialog2.setTitle("Special Notation");
				alertDialog2.setMessage(describeNotations(specialNotation));
				alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog2.show();
			}
		});

		// The reset button clears the whole form through initSessionService.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				initSessionService();

			}
		});

		stockSearch.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (stockSearch.getText() != null) {
					stockSearch.selectAll();
				}

				// Returning true consumes the long press, so the view's default long-press
				// handling does not follow the select-all.
				return true;
			}
		});

		priceEdit.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (priceEdit.getText() != null) {
					priceEdit.selectAll();
				}

				return true;
			}
		});

		quantityEdit.setOnLongClickListener(new OnLongClickListener() {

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

				// Tapping the search box while it holds text clears the whole form, so a new stock
				// can be entered.
				if (!stockSearch.getText().toString().equals("")) {
					initSessionService();
				}

			}
		});

		priceEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter is consumed only when the field has text; on an empty field it passes on
				// to the default handling.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) && (!priceEdit.getText().toString().equals(""))) {

					return true;
				}

				return false;
			}
		});

		quantityEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) && (!quantityEdit.getText().toString().equals(""))) {

					return true;

				}

				return false;
			}
		});

		priceEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (priceEdit.getText() != null) {
					// A tap empties the price field, which also makes the amount recalculate
					// through its text watcher.
					priceEdit.setText("");

				}

			}
		});

		quantityEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (quantityEdit.getText() != null) {
					quantityEdit.setText("");

				}

			}
		});

		// Fires for every touch event, not just the tap. After the first reset the text is empty,
		// so later events in the same gesture do nothing. Returning false keeps normal focus and
		// keyboard behavior.
		stockSearch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!stockSearch.getText().toString().equals("")) {
					initSessionService();
				}

				return false;
			}
		});

		// Sends the order. Checks run in this order: input, account-type rules, suspension, limit;
		// the first failure returns without sending.
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String clientCode2 = (String) clientSpinner.getSelectedItem();

				double slippage = 0;

				if (!stockSearch.getText().toString().equals("") && stockSearch.getText() != null) {

					// The search text must be at least 3 trimmed characters, and the description
					// view must be non-blank, which means a stock has been resolved.
					if (stockSearch.getText().toString().trim().length() < 3) {
						return;
					}

					if (stockDescView.getText().toString().trim().equals("") || stockDescView.getText() == null) {
						return;
					}

					// The typed text, trimmed and upper-cased, replaces stockCode3.
					stockCode3 = stockSearch.getText().toString().trim().toUpperCase();

					if (stockCode3.equals("")) {
						return;
					}

					// Nothing happens unless both price and lot are filled in.
					if (!priceEdit.getText().toString().equals("") && !quantityEdit.getText().toString().equals("")) {

						StatusRecord stockCode2Object = clientManager.getStock(stockCode3);

						TradeSettings clientObject = clientManager.getClient(clientCode2);

						// Non-numeric price or lot text ends the click without sending.
						double price2;
						double qty;
						try {
							price2 = Double.parseDouble(priceEdit.getText().toString());
							qty = Double.parseDouble(quantityEdit.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}

						if (stockCode2Object == null) {
							return;
						}

						if (clientObject == null) {
							return;
						}

						try {
							// A client of kind RG-SYARIAH may only buy stocks whose category
							// contains "ISSI". MARGIN clients cannot buy stocks where isActive is
							// false or whose mode is "WL". A null field inside these checks is
							// printed and the order continues to the next checks.
							if (clientObject.getKind().toUpperCase().equals("RG-SYARIAH") && !stockCode2Object.getCategory().contains("ISSI")) {

								showAlert(AlertType.SYARIAH_BUY, "Pada dasarnya, segala bentuk mu'amalah boleh dilakukan\n\t\tsampai ada dalil yang mengharamkannya (Kaidah Fikih)");
								return;
							} else if (clientObject.getKind().toUpperCase().equals("MARGIN") && !stockCode2Object.isActive() ) {
								showAlert(AlertType.INFORMATION, "Client Margin can't Buy Non Marginable Stock");
								return;
								
							} else if (clientObject.getKind().toUpperCase().equals("MARGIN") && stockCode2Object.getMode().toUpperCase().equals("WL")) {
								showAlert(AlertType.INFORMATION, "Client Margin can't Buy Watchlist Stock");
								return;
								
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						if (stockCode2Object.isFaulted()) {
							showAlert(AlertType.INFORMATION, "Stock suspended");
							return;
						}

						// Order value equals price times lot times getPower. For example, 1500 × 2
						// × 100 = 300,000, which is refused when the client's getSlippage is
						// 250,000.
						slippage = price2 * qty * stockCode2Object.getPower();

						if (clientObject.getSlippage() < slippage) {

							// This check uses the account type stored in AppConfig, not the
							// client's own kind.
							if (AppConfig.accountType.equals("RG-SYARIAH")) {
								showAlert(AlertType.SYARIAH_RIBA, "Dan Allah menghalalkan jual beli dan mengharamkan riba (Q.S. Al Baqarah:2:275)");
								return;
							}

							// If the limit has not arrived yet, the user is asked to wait and the
							// timer re-requests data every 3 seconds until it does.
							if (!limitLoaded) {
								showAlert(AlertType.INFORMATION, "Your limit is being updated, please wait..");
								startRefreshTimer();
								return;
							}

							showAlert(AlertType.INFORMATION, "Order over limit");
							return;
						}

						final BookRecord order = new BookRecord();

						Date date2 = new Date();
						order.setWeight(0);
						order.setLength(0);
						// Each order gets a current time value and today's date. The stock goes in
						// subtitle, the client in title, the price in height, the lot count in
						// width, and (int) getPower in price; the other fields are fixed.
						order.setImagePath(String.valueOf(currentTimeValue()));
						order.setSourceUrl(dateFormat.format(date2));
						order.setPublisher("BEJ");
						order.setEdition("RG");
						order.setIsbn("B");
						order.setLanguage("LO");
						order.setFormat("1");
						order.setBinding(dateFormat.format(date2) + " 16:15:00");
						order.setSubtitle(stockCode3);
						order.setPrice((int) stockCode2Object.getPower());
						order.setVisible(false);
						order.setTitle(clientCode2);
						order.setHeight(price2);
						order.setWidth(qty);
						order.setEnabled(false);
						order.setAuthor("o");

						order.setSurcharge(clientObject.getSlippage());
						order.setFee(0);
						order.setLocked(false);
						order.setHidden(false);
						order.setSeries(clientObject.getRegion());
						order.setCategory(clientObject.getSuffix());
						order.setGenre(clientObject.getBackupVenue());
						order.setDiscount(0);
						order.setRating(loginManager.getUserId().toUpperCase());
						order.setDescription(timeFormat.format(date2));
						order.setHandling(0);
						order.setShipping(0);

						// The confirmation text is built from the order's own fields, so it shows
						// exactly what will be sent.
						StringBuffer stringBuffer = new StringBuffer().append("Stock ID\t\t:\t").append(order.getSubtitle()).append("\n").append("Order Price\t:\t")
								.append(wholeNumberFormat.format(order.getHeight())).append("\n").append("Order Lot\t\t:\t").append(wholeNumberFormat.format(order.getWidth()))
								.append("\n").append("Board ID\t\t:\t").append(order.getEdition());

						createDialog();

						errorDialog.setCancelable(false);
						errorDialog.setTitle("Buy Confirmation");
						errorDialog.setMessage(stringBuffer.toString());
						errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Buy", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// On Buy, the order is stored, then sent, then stock data is
								// re-requested so the limit shown is refreshed.
								clientManager.addOrder(order);
								orderRequester.sendOrderStatus(order, stockCode2Object, clientObject, loginManager);
								refreshStockData();
							}
						});

						errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						});
						errorDialog.show();
					}
				}
			}
		});

	}

	@Override
	protected void initSessionService() {

		// Unsubscribes from the stock in use: selectedStockCode, or AppConfig.lastStockCode when
		// selectedStockCode is empty.
		String sessionCode = selectedStockCode.equals("") ? AppConfig.lastStockCode : selectedStockCode;
		unsubscribeStock(sessionCode);

		selectedStockCode = "";
		stockSearch.setText("");
		stockDescView.setText("");
		bidLabelView.setText("");
		quantityEdit.setText("");
		priceEdit.setText("");
		lastPriceView.setText("");
		prevClosePriceView.setText("");
		askLabelView.setText("");
		clearButton.setText("SEND");

		// Clearing lastStockCode stops clearOrderGrid from restoring this stock later.
		AppConfig.lastStockCode = "";
		new OrderActivity().titleView.setText("Order");

		specialNotationButton.setVisibility(View.GONE);

		super.initSessionService();
	}

	/**
	 * Shares equal lot times getPower, or lot times 100 when power is 0; for example, 5 lots with
	 * power 0 show 500. Lot text that is not a number counts as 0.
	 */
	private void updateShareValue() {

		double qty = 0;

		try {
			qty = Double.parseDouble((quantityEdit != null) ? quantityEdit.getText().toString() : highPriceView.getText().toString());
		} catch (Exception e) {
		}

		try {
			if (!stockSearch.getText().toString().equals("") && !stockSearch.getText().toString().equals(null)) {
				StatusRecord stockCode2Object = clientManager.getStock(stockCode3);
				if (!stockCode2Object.equals("") && !stockCode2Object.equals(null)) {

					if (stockCode2Object.getPower() == 0) {
						prevClosePriceView.setText(wholeNumberFormat.format(qty * 100));
					} else {
						prevClosePriceView.setText(wholeNumberFormat.format(qty * stockCode2Object.getPower()));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Amount equals price times lot times getPower, or times 100 when power is 0. For example,
	 * 1,250 × 4 × 100 = 500,000, which goes to bidLabelView and, in integer format, to stockName.
	 */
	private void updateAmount() {

		double price = 0;
		double qty = 0;

		try {
			// Price text that is blank or not a number counts as 0, which makes the amount 0.
			price = Double.parseDouble((priceEdit != null) ? priceEdit.getText().toString() : openPriceView.getText().toString());
		} catch (Exception e) {
		}

		try {
			qty = Double.parseDouble((quantityEdit != null) ? quantityEdit.getText().toString() : highPriceView.getText().toString());
		} catch (Exception e) {
		}

		if (bidLabelView != null) {
			try {
				if (!stockSearch.getText().toString().equals("") && !stockSearch.getText().toString().equals(null)) {
					StatusRecord stockCode2Object = clientManager.getStock(stockCode3);
					if (!stockCode2Object.equals("") && !stockCode2Object.equals(null)) {

						if (stockCode2Object.getPower() == 0) {
							bidLabelView.setText(wholeNumberFormat.format((price * qty) * 100));
							stockName = integerFormat.format((price * qty) * 100);
						} else {
							bidLabelView.setText(wholeNumberFormat.format((price * qty) * stockCode2Object.getPower()));
							stockName = integerFormat.format((price * qty) * stockCode2Object.getPower());
						}

					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void loadColors() {

		specialNotationButton = (Button) findViewById(R.id.btnDQNotasi);

		clientSpinner = (Spinner) findViewById(R.id.cboOBClientID);
		tradeValueView = (TextView) findViewById(R.id.txtOBClientName);

		lastPriceView = (TextView) findViewById(R.id.txtOBClose);
		compositeBidView = (TextView) findViewById(R.id.lblOBStockOpen);
		compositeAskView = (TextView) findViewById(R.id.lblOBStockHigh);
		compositeHighView = (TextView) findViewById(R.id.lblOBStockLow);
		compositeVolumeView = (TextView) findViewById(R.id.lblOBStockClose);
		compositeLowView = (TextView) findViewById(R.id.lblOBStockLast);
		compositeLastView = (TextView) findViewById(R.id.lblOBStockChange);

		stockSearch = (AutoCompleteTextView) findViewById(R.id.txtOBStockID);
		stockDescView = (TextView) findViewById(R.id.txtOBStockName);

		bidLabelView = (TextView) findViewById(R.id.txtOBAmount);
		askLabelView = (TextView) findViewById(R.id.txtOBTradingLimit);

		prevClosePriceView = (TextView) findViewById(R.id.txtOBShare);

		idleHandler = new Handler();
		listenerHandler = new Handler();

		priceEdit = (EditText) findViewById(R.id.txtOBPrice);
		quantityEdit = (EditText) findViewById(R.id.txtOBLot);

		// A price change recalculates only the amount; a lot change below recalculates the amount
		// and the share count.
		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAmount();
			}
		});

		quantityEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateAmount();
				updateShareValue();
			}
		});

		clearButton = (Button) findViewById(R.id.btnOBSendOrder);
		cancelButton = (Button) findViewById(R.id.btnOBReset);

		orderTable = (TableLayout) findViewById(R.id.tblOBOrderBookTable);

		// A 15-row by 4-column grid of right-aligned cells is built in code and added row by row
		// to orderTable.
		orderGrid = new TextView[15][4];

		for (int i = 0; i < 15; i++) {
			TableRow row = new TableRow(this);

			for (int j = 0; j < 4; j++) {
				orderGrid[i][j] = new TextView(this, null, R.style.textview_bright);
				orderGrid[i][j].setPadding(3, 3, 3, 3);
				orderGrid[i][j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				orderGrid[i][j].setGravity(Gravity.RIGHT);
				Typeface font = TypefaceCache.loadTypeface("fonts/ClearSans-Medium", getBaseContext());
				orderGrid[i][j].setTypeface(font);
				row.addView(orderGrid[i][j]);
			}

			orderTable.addView(row);
		}

	}

	private void applyCompositeSetting() {

		favoriteRequester.sendWithEcho("COMPOSITE", false);
		favoriteRequester.sendPositive("COMPOSITE");
	}

	/**
	 * Starts a worker thread that posts the item-click registration to listenerHandler, so
	 * setOnItemClickListener itself runs on the UI thread.
	 */
	private void setupStockSearch() {

		try {

			if (listenerStarted) {
				return;
			}

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					listenerHandler.post(new Runnable() {

						@Override
						public void run() {
							try {
								stockSearch.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

										if (stockSearch.getText().toString().equals("") || stockSearch.getText().toString().equals(null)) {
											return;
										}

										// A pick counts only when the box holds at least 3 trimmed
										// characters.
										if (stockSearch.getText().toString().trim().length() < 3) {
											return;
										}

										String searchSource = (String) adapterView.getItemAtPosition(index);
										// The stock id is the first space-separated word of the
										// suggestion, upper-cased; for example, "abcd Some Name"
										// gives "ABCD".
										String stockID = searchSource.split(" ")[0].toUpperCase();

										selectedStockId = stockID;
										if (selectedStockId.toString().equals(null) || selectedStockId.toString().equals(""))
											return;
										stockCode3 = selectedStockId;
										selectedStockCode = stockCode3;

										// Saved to AppConfig so that clearOrderGrid can restore
										// this stock on the next start.
										AppConfig.lastStockCode = selectedStockId;
										AppConfig.currentHost = "BUY";

										StatusRecord stockCode2Object = clientManager.getStock(stockCode3);

										if (stockCode2Object != null && stockCode2Object.getCategory() != null) {
											clearButton.setText(stockCode2Object.getCategory().contains("ABX") ? "SEND ACCEL" : "SEND");
										}

										String category = "";
										try {
											// A failed lookup, such as a null record, leaves
											// category null.
											category = stockCode2Object.getState();
										} catch (Exception e) {
											e.printStackTrace();
											category = null;
										}

										OrderActivity orderActivity = new OrderActivity();

										// The title gets " - Sharia Compliant" only for an
										// RG-SYARIAH account picking a stock whose category
										// contains "ISSI".
										if (AppConfig.accountType.equals("RG-SYARIAH") && stockCode2Object != null && stockCode2Object.getCategory() != null
												&& stockCode2Object.getCategory().contains("ISSI")) {
											orderActivity.titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
										} else {
											orderActivity.titleView.setText(AppConfig.lastStockCode);
										}

										if (stockCode3 != null && !stockCode3.equals("")) {
											// Data is requested only when a record exists, but
											// selectStock runs either way.
											if (stockCode2Object != null) {
												refreshStockData();
											}
											selectStock(stockCode3);
										}

										double lastTrade = (stockCode2Object == null) ? 0 : stockCode2Object.getTorque();

										if (lastPriceView.getText().toString().equals("") || lastPriceView.getText().toString().equals("0")) {
											lastPriceView.setText(wholeNumberFormat.format(lastTrade));
										}

										try {
											// The notation button shows the extracted text when it
											// is non-empty and is hidden otherwise. If extraction
											// fails, the exception is printed and the button stays
											// as it was.
											specialNotation = extractAccountDigits(category);

											if (!specialNotation.equals("")) {
												specialNotationButton.setText(extractAccountDigits(category));
												specialNotationButton.setVisibility(View.VISIBLE);

											} else {
												specialNotationButton.setVisibility(View.GONE);
											}
										} catch (Exception e) {

											e.printStackTrace();
										}
									}

								});

							} catch (Exception e) {

								e.printStackTrace();
							}

						}
					});

					listenerStarted = false;
				}
			});

			thread.start();
			listenerStarted = true;

		} catch (Exception e) {
		}
	}

}
