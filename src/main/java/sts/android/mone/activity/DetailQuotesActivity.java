/*
 * Shows one stock's quote figures and a 15-row, two-sided order book, and lets the user pick a
 * stock, start a buy or sell, and view special notation codes. onCreate installs a layout factory
 * that sets fonts, binds the views, and builds the table grid. It then wires the buttons and
 * registers quote and order-book listeners with clientManager. Each listener packs its data into a
 * Message for a Handler created on the UI thread. That handler drops updates whose code differs
 * from selectedStock and writes the rest into the views. Picking a stock clears the views, swaps
 * the subscription through deleteFavorite and addFavorite, and stores the code in AppConfig;
 * onDestroy unregisters both listeners.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.RetryHandler;
import com.a.b.holders.ConfigHolder;
import com.a.b.holders.SourceLink;
import com.trading.app.data.model.FieldParser;
import com.market.client.api.model.OrderBookEntry;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.UserSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cimb.android.itradecimb.R;
import sts.android.mone.AppConfig;

public class DetailQuotesActivity extends BaseActivity{
	private AutoCompleteTextView vStkSearch;
	private Button vOrderbutton;
	private Button vSellbutton;
	private Button vNotasibutton;
	private TextView stkOpen;
	private TextView stkHigh;
	private TextView stkLow;
	private TextView stkClose;
	private TextView stkLast;
	private TextView stkChange;
	private TextView stkChangePercent;
	private TableLayout vOBTable;
	/**
	 * Grid of 15 rows by 4 columns. Columns 0-1 hold price and quantity for the "B" side, and
	 * columns 2-3 hold quantity and price for the "S" side.
	 */
	private TextView[][] orderBookTxt;
	private DecimalFormat stockFormat = new DecimalFormat("#,##0");
	private DecimalFormat qtyformat = new DecimalFormat("#,##0");
	/**
	 * Code currently on screen, empty until the user picks one. Both handlers compare incoming
	 * codes against it, so data for any other stock is ignored.
	 */
	private String selectedStock ="";
	/**
	 * Code that was selected before the current one; clearing the search box passes it to
	 * deleteFavorite.
	 */
	private String prevSelectedStock ="";

	private Handler stockPriceHandler2;
	private NoticeHandler stockPriceListener;
	
	private Handler stockTransReplyHandler;
	private RetryHandler stockTransReplyListener;
	
	/**
	 * Reference price passed to applyPriceColor. It is seeded from getTorque when a stock is
	 * picked and replaced by the quote's close whenever that close is positive.
	 */
	private double lastPrice;
	/**
	 * Output of extractAccountDigits on the stock state from the last quote update. An empty value
	 * hides the notation button, and the notation dialog describes this value.
	 */
	private String notasicode = "";
	
	/**
	 * Tries the tag name as given first, which fits fully qualified custom views. It then retries
	 * with the android.widget. prefix for bare tags such as TextView. If both attempts throw, it
	 * returns null, and the inflater then builds the view itself.
	 */
	private View createViewSafely(String name, Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		try {
			view = inflater.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				view = inflater.createView("android.widget." + name, null, attrs);
			} catch (Exception ignored) {
				// do nothing
			}
		}
		return view;
	}
	
	private void applyTypeface(TextView txtview) {
		txtview.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}
	
	private void initApplication() {
		vStkSearch = (AutoCompleteTextView) this.findViewById(R.id.txtSPStockID);
		vOrderbutton = (Button) this.findViewById(R.id.btnSPBuy);
		vSellbutton = (Button) this.findViewById(R.id.btnSPSell);
		stkOpen = (TextView) this.findViewById(R.id.lblSPOpen);
		stkHigh = (TextView) this.findViewById(R.id.lblSPHigh);
		stkLow = (TextView) this.findViewById(R.id.lblSPLow);
		stkClose = (TextView) this.findViewById(R.id.lblSPClose);
		stkLast = (TextView) this.findViewById(R.id.lblSPLast);
		stkChange = (TextView) this.findViewById(R.id.lblSPChange);
		stkChangePercent = (TextView) this.findViewById(R.id.lblSPPercentChange);
		
		messageView = (TextView) findViewById(R.id.lblFrmTitle);
		messageView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
		messageView.setTextColor(Color.WHITE);
		messageView.setText("Order Book");
		pinButton = (Button) this.findViewById(R.id.btnLogoutPin);
		vNotasibutton = (Button) this.findViewById(R.id.btnDQNotasi);
		vNotasibutton.setVisibility(View.GONE);
		vOBTable = (TableLayout)this.findViewById(R.id.tblSPOrderBookTable);
		// The 15 and 4 here must match the loop bounds in both handlers and in reloadTradingData,
		// because those loops index this array directly.
		orderBookTxt = new TextView[15][4];
		final int rowCount = 15;
		final int colCount = 4;
		
		for(int i=0; i<rowCount; i++){
			TableRow rowX = new TableRow(this);
			for(int j=0; j<colCount; j++){
				// Cells are created in code rather than in the layout, so the factory installed in
				// onCreate never sees them; the size, gravity and typeface are set by hand here.
				orderBookTxt[i][j] = new TextView(this,null,R.style.textview_bright);
				orderBookTxt[i][j].setPadding(3, 3, 3, 3);
				orderBookTxt[i][j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				orderBookTxt[i][j].setGravity(Gravity.RIGHT);
				orderBookTxt[i][j].setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium", getBaseContext()));
				rowX.addView(orderBookTxt[i][j]);
			}
			vOBTable.addView(rowX);
		}
	}
	/**
	 * Registers only the suggestion-click handler of the search box.
	 */
	private void loadColors() {
		vStkSearch.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object ob = parent.getItemAtPosition(position);
				// A suggestion is a stock name, and its first space-separated token is the code;
				// for example, "ABCD Some Name" gives "ABCD".
				String stockCode = ((String) ob).split(" ")[0].trim();
				
			    StatusRecord stock = clientManager.getStock(stockCode);
		        vStkSearch.setText(stockCode);
		        vOrderbutton.requestFocus();
		        
		       // The Sharia label appears only for an RG-SYARIAH account whose stock category
		       // contains "ISSI"; every other case restores the plain title.
		       if (AppConfig.accountType.equals("RG-SYARIAH") && stock.getCategory().contains("ISSI")){					
		    	   messageView.setText(stockCode+" - Sharia Compliant");
		        } else {
		    	   messageView.setText("Order Book");
			    }
		        // When the code changes, the old code is unsubscribed before selectedStock is
		        // overwritten, and the new code is published to AppConfig. Re-picking the same
		        // code skips this block but still clears and resubscribes below.
		        if (!selectedStock.equals(stockCode)) {
		        	prevSelectedStock = selectedStock;
		        	deleteFavorite(selectedStock);
		        	selectedStock = stockCode;
		        	AppConfig.lastStockCode = selectedStock;
		        	AppConfig.lastSymbol =  AppConfig.lastStockCode;
		        }
	        	// Blanks the labels and the table so values from the previous stock do not remain
	        	// until fresh data arrives.
	        	initFavoriteRequester();
	        	reloadTradingData();
	        	lastPrice = clientManager.getStock(selectedStock).getTorque();
	        	addFavorite(selectedStock);
	        	
	        	// If no quote has filled close yet (blank after the clear, or "0"), it is seeded
	        	// from getTorque. The same value was just stored in lastPrice.
	        	if (stkClose.getText().toString().equals("") || stkClose.getText().toString().equals("0")) {
	        		stkClose.setText(stockFormat.format(stock.getTorque()));
	        		applyPriceColor(stkClose,stock.getTorque(), lastPrice);
	        	}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private void initClientManager() {
		// Created on the UI thread during onCreate, so handleMessage runs there and may touch
		// views. The listener below sends only the quote code.
		stockPriceHandler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				String notasi = null;
				
				// Rewrites selectedStock itself, for example "ABCD-R" to "ABCD-RTN". A code that
				// already ends in -RTN is left alone, and later Buy/Sell checks and list
				// comparisons see the rewritten form.
				if (selectedStock.indexOf("-R") > 0 && !selectedStock.endsWith("-RTN")) selectedStock += "TN";
				if(!selectedStock.equals(bundle.get("QUOTE_CODE"))) {
					return;
				}
				
				FieldParser stockDet = clientManager.getQuote(selectedStock);
				StatusRecord stock = clientManager.getStock(selectedStock);
				// If getState throws, notasi stays null and the stack trace is printed.
				try {
					notasi = stock.getState();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
            	double open, high, low, close, last, change, changepercent;
    			
    			open = stockDet.getHeight();
    			high = stockDet.getLength();
    			low = stockDet.getVolume();
    			close = stockDet.getDepth();
    			last = stockDet.getTax();
    			change = stockDet.getOffset();
    			// Percent is computed from the close as received; for example, a change of 50 on a
    			// close of 1,000 gives 5.0, shown as "5.00%" if twoDecimalFormatAlt keeps two
    			// decimals.
    			changepercent = (change / close) * 100;
    			// A zero or negative close leaves the previous lastPrice in place, so the
    			// colouring reference never drops to zero from a quote.
    			lastPrice = (close <= 0 ? lastPrice : close );
    			
    			// A zero close is replaced with getTorque for display and colouring only, after
    			// lastPrice and the percent have already been computed.
    			if (close == 0)
    				close = stock.getTorque();
    			
    			stkOpen.setText(stockFormat.format(open));
    			stkHigh.setText(stockFormat.format(high));
    			stkLow.setText(stockFormat.format(low));
    			stkClose.setText(stockFormat.format(close));
    			stkLast.setText(stockFormat.format(last));
    			stkChange.setText(stockFormat.format(change));
    			stkChangePercent.setText(twoDecimalFormatAlt.format(changepercent) + "%");
    			applyPriceColor(stkOpen,open,lastPrice);
    			applyPriceColor(stkHigh,high,lastPrice);
    			applyPriceColor(stkLow,low,lastPrice);
    			applyPriceColor(stkClose,close,lastPrice);
    			applyPriceColor(stkLast,last,lastPrice);
               	// Change and percent are coloured against 0, that is, by their sign rather than by
               	// price level.
               	applyPriceColor(stkChange,change, 0);
               	applyPriceColor(stkChangePercent,changepercent,0);
               	
               	try {
					
					// Any exception here leaves the notation button in its previous visibility
					// state.
					notasicode = extractAccountDigits(notasi);
					if (!notasicode.equals("")) {
						vNotasibutton.setText(extractAccountDigits(notasi));
						vNotasibutton.setVisibility(View.VISIBLE);
					} else {
						vNotasibutton.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		stockPriceListener = new NoticeHandler() {
			@Override
			public void handle(Object source, SourceLink item) {
				// Only the source title crosses to the UI thread; the handler then reads the full
				// quote and stock from clientManager.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("QUOTE_CODE", item.getSource().getTitle());
				message.setData(bundle);
				stockPriceHandler2.sendMessage(message);
			}
		};
		clientManager.addQuoteListener(stockPriceListener);
	}
	
	
	@SuppressLint("HandlerLeak")
	private void initSessionService() { 
		// Receives one side of the book per message. The session id must equal selectedStock, and
		// getSessionKey picks the side ("B" or "S").
		stockTransReplyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				UserSession session = (UserSession)bundle.getSerializable("ORDER_BOOK_DATA");
				if (session.getUserId().equals(selectedStock)) {
					
					List ArrayOrderBook = session.getStore();
					int resultCount = ArrayOrderBook.size();
					
					// The row count is capped at the 15 table rows; for example, 20 entries show
					// the first 15. The else-if leaves a zero count unchanged.
					if (ArrayOrderBook.size()>15) {
						resultCount = 15; 
					} else if (ArrayOrderBook.size() <= 0) {
						resultCount = ArrayOrderBook.size();
					}
					
					String orderbookType = null;
					orderbookType = session.getSessionKey();
					
					// "B" rows fill columns 0-1, "S" rows fill columns 2-3
					if(orderbookType.equals("B") & (resultCount >0)){
						OrderBookEntry offer;
							for(int x = 0; x < resultCount ; x++ ){
							offer = (OrderBookEntry) ArrayOrderBook.get(x);
							orderBookTxt[x][0].setText(stockFormat.format(offer.getPrice()));
					        orderBookTxt[x][1].setText(stockFormat.format(offer.getQuantity()));
					        applyPriceColor(orderBookTxt[x][1],offer.getQuantity(), lastPrice);

						}
						// Rows past the received count are blanked on this side only, so a shorter
						// book leaves no leftover rows. The other side's columns are not touched.
						// When the count is 0, neither branch runs and that side keeps its old
						// rows.
						for(int x = resultCount; x < 15; x++ ){
							orderBookTxt[x][0].setText("");
							orderBookTxt[x][1].setText("");
						}
					} else if (orderbookType.equals("S") & (resultCount > 0)){
						OrderBookEntry bids;
						for(int x = 0; x < resultCount; x++ ){
							bids = (OrderBookEntry) ArrayOrderBook.get(x);
					        orderBookTxt[x][2].setText(stockFormat.format(bids.getQuantity()));
					        orderBookTxt[x][3].setText(stockFormat.format(bids.getPrice()));	
					        applyPriceColor(orderBookTxt[x][2],bids.getQuantity(), lastPrice);

						}
						for(int x = resultCount; x < 15; x++ ){
							orderBookTxt[x][2].setText("");
							orderBookTxt[x][3].setText("");
						}
					}
				}
				
			}
		};
	
		stockTransReplyListener = new RetryHandler() {
			@Override
			public void handle(Object source, ConfigHolder item) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				// The handler casts this payload back to UserSession, so getConfig has to yield a
				// Serializable UserSession.
				bundle.putSerializable("ORDER_BOOK_DATA", item.getConfig());
				message.setData(bundle);
				stockTransReplyHandler.sendMessage(message);
			}
		};
		clientManager.addOrderBookListener(stockTransReplyListener);
	}

	/**
	 * Wires the notation, Buy, Sell, search-box and PIN buttons.
	 */
	private void initOrderRequester() {
		vNotasibutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(DetailQuotesActivity.this).create();
				alertDialog.setCancelable(false);
				alertDialog.setTitle("Special Notation");
				// The dialog text comes from the notasicode stored by the last quote update, not
				// from a fresh lookup.
				alertDialog.setMessage(describeNotations(notasicode));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});
				alertDialog.show();
				
			}
		});
		vOrderbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any code containing "-R" after its first character, including the -RTN form set
				// by the quote handler, gets a warning instead of an order screen.
				if (selectedStock.indexOf("-R") > 0) {
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Buy Warning");
					errorDialog.setMessage("Only for Regular Market");
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							return;
						}
					});
					errorDialog.show();
					return;
				}
				
				// Nothing happens when clientManager does not know the selected code.
				if (clientManager.getStock(selectedStock) == null) return;
				// screenAfterPin and lastSearch are set before the PIN check, so they are already
				// in place whether LoginPin or Order opens next.
				AppConfig.screenAfterPin = "HomeBuy";
				Bundle launchArgs = new Bundle();
				launchArgs.putString("order.command", "BUY");
				AppConfig.lastSearch = selectedStock;
				if(!loginManager.isPinLoggedIn()){
					openActivity("LoginPin");
				}else{
					startActivityWithExtras("Order", launchArgs);	
				}
			}
		});
		vSellbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedStock.indexOf("-R") > 0) {
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Sell Warning");
					errorDialog.setMessage("Only for Regular Market");
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							return;
						}
					});
					errorDialog.show();
					return;
				}
				
				if (clientManager.getStock(selectedStock) == null) return;
				AppConfig.screenAfterPin = "HomeSell";
				Bundle launchArgs = new Bundle();
				launchArgs.putString("order.command", "SELL");
				AppConfig.lastSearch = selectedStock;
				if(!loginManager.isPinLoggedIn()){  
					openActivity("LoginPin");
				}else{
					startActivityWithExtras("Order", launchArgs);
				}
			}
		});
		
		// Click and touch do the same reset: text, title, lastStockCode, notation button, labels
		// and table are cleared, and prevSelectedStock is unsubscribed. selectedStock itself keeps
		// its value.
		vStkSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(vStkSearch.getText() == null)) {
					vStkSearch.setText("");
					messageView.setText("Order Book");
					AppConfig.lastStockCode = "";
					vNotasibutton.setVisibility(View.GONE);
					initFavoriteRequester();
					reloadTradingData();
				    deleteFavorite(prevSelectedStock);
				}
			}
		});
		
		vStkSearch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!vStkSearch.getText().toString().equals(null)) {
					vStkSearch.setText("");
					messageView.setText("Order Book");
					AppConfig.lastStockCode = "";
					vNotasibutton.setVisibility(View.GONE);
					initFavoriteRequester();
					reloadTradingData();
				    deleteFavorite(prevSelectedStock);
				}
				// Returning false leaves the touch unconsumed, so the view's normal focus,
				// keyboard and click handling still runs.
				return false;
			}
		});
		// When the PIN is active, a confirm dialog turns it off and recolours the button.
		// Otherwise LoginPin opens with "Bebas" as the screen to return to.
		pinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loginManager.isPinLoggedIn()){
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Logout PIN");
					errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								loginManager.setPinLoggedIn(false);
								updatePinButtonColor();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					errorDialog.setButton2("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					errorDialog.show();
				}else{
					AppConfig.screenAfterPin = "Bebas";
					openActivity("LoginPin");
				}
			}
		});
	}
	/**
	 * Fills the suggestions with getName of every stock in clientManager's map, in the map's
	 * iteration order. The item-click handler takes its code from the first token of these names.
	 */
	private void initPortfolioRequester() {
		List<String> details = new ArrayList<String>();
		
		Map<?,StatusRecord> portfolio = clientManager.getStocks();

		Iterator<StatusRecord> iterator = portfolio.values().iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				details.add(iterator.next().getName());
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.cmp_stocklistitem, details);
		
		vStkSearch.setAdapter(adapter);
	}
	/**
	 * Blanks the seven quote labels only; the order-book cells are cleared by reloadTradingData.
	 */
	private void initFavoriteRequester() {
		stkOpen.setText("");
		stkHigh.setText("");
		stkLow.setText("");
		stkClose.setText("");
		stkLast.setText("");
		stkChange.setText("");
		stkChangePercent.setText("");

		
	}
	/**
	 * Blanks all 60 cells on both sides of the book.
	 */
	private void reloadTradingData() {
		final int rowCount = 15;
		final int colCount = 4;
		for(int i=0; i<rowCount; i++){
			for(int j=0; j<colCount; j++){
				orderBookTxt[i][j].setText("");
			}
		}
	}
	/**
	 * this is called to prepare tool bar
	 */
	@Override
	protected void setupMenuButtons(){
		// The toolbar is appended to the root with a top margin of getSidebarOffset, and the
		// order-book icon uses its focused drawable. The superclass step runs only after these
		// buttons exist.
		ViewGroup root = (ViewGroup) findViewById(R.id.llRootStockPrice);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins(0, getSidebarOffset(), 0, 0);
		view.setLayoutParams(layoutParam);
		root.addView(view);

		((Button)findViewById(R.id.btnTBQuotes)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_orderlist));
		((Button)findViewById(R.id.btnTBOrderBook)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_orderbook_focus));
		((Button)findViewById(R.id.btnTBHome)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_home));
		((Button)findViewById(R.id.btnTBOrder)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_order));
		((Button)findViewById(R.id.btnTBMyAccount)).setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_myaccount));
		
		super.setupMenuButtons();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so that every view inflated from the layout
		// passes through the factory. Any TextView, including Button subclasses, gets the
		// ClearSans-Medium face.
		getLayoutInflater().setFactory(new Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = createViewSafely(name, context, attrs);
				if (view instanceof TextView) {
					applyTypeface((TextView) view);
				}
				return view;
			}
		});
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockprice);
		
		// initApplication must run first because every later step uses the view fields it assigns.
		// Both listeners are registered only after the views and handlers they update exist.
		initApplication();
		setupMenuButtons();
		initOrderRequester();
		initClientManager();
		initSessionService();
		loadColors();
		initPortfolioRequester();
	}
	
	@Override
	protected void onDestroy() {
		// Clears lastStockCode and unregisters both listeners, so no handler keeps receiving data
		// for this closed screen.
		messageView.setText("Order Book");
		AppConfig.lastStockCode = "";
		if (stockPriceListener != null) {
			clientManager.removeQuoteListener(stockPriceListener);
		}
		
	
		if (stockTransReplyListener != null) {
			clientManager.removeOrderBookListener(stockTransReplyListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume(){
		
		// Refreshes the PIN button colour each time the screen returns, for example after LoginPin
		// closes.
		updatePinButtonColor();
		super.onResume();
	}
}
