/*
 * Lets the user pick an existing order, shows its price, lots, side and amount, and sends an
 * amended copy after checks. An order arrives either from the order-list screen that openOrderList
 * starts (onActivityResult) or from AppConfig.sessionId when AppConfig.rememberMe is set
 * (clearOrderGrid). Both fill the same fields, then request the amend detail for a buy ("B") or
 * the account and stock balance for any other side. Two listeners registered in onCreate pass data
 * through Handlers: one keeps tradingLimit, the other derives bestAsk and maxSellLots from the
 * stock balance. The send button checks permission and then the limit or balance, builds a new
 * BookRecord from the order, and only after confirmation stores both records and sends the update.
 */
package sts.android.mone.activity;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.QueryHandler;
import com.brilaria.core.api.StatusHandler;
import com.a.b.holders.ChapterLink;
import com.a.b.holders.NoteLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;
import com.app.core.log.Logger;

import java.util.Date;

import sts.android.mone.AppConfig;

public class OrderAmendActivity extends TradeActivity {

	/**
	 * Static, so it is shared by every instance of the screen; onResume sets it and onPause clears
	 * it, and it gates initApplication and showOrderStatus from reaching the superclass.
	 */
	private static boolean resumed;
	
	/**
	 * Created in loadColors on the thread running onCreate, so runnables posted to it by
	 * clearOrderGrid run on that thread and may touch views.
	 */
	private Handler uiHandler4;
	protected Handler balanceHandler;
	
	/**
	 * While set, clearOrderGrid returns at once instead of starting another load.
	 */
	private boolean loadingOrder;
	/**
	 * Set when the order list comes back cancelled so onResume does not reopen it straight away;
	 * onPause and a successful pick clear it.
	 */
	private boolean orderCancelled;
	
	/**
	 * Created in loadColors next to uiHandler4; the trading-limit handler posts its view update on
	 * it.
	 */
	private Handler backgroundHandler;
	
	/**
	 * The order being amended; null until one is picked and again after initSessionService.
	 * showOrderDetail and the send button read it, so it must be set before they run.
	 */
	private BookRecord order;
	
	/**
	 * Set to the order's stock code on load; the send button overwrites it with the typed code in
	 * upper case.
	 */
	private String stockCode2 = null;
	
	/**
	 * Guards the trading-limit handler against starting a second update while one is pending.
	 */
	private boolean loadingLimit;
	/**
	 * Last limit received from the status listener, plus lots times price of the loaded order once
	 * the posted update runs.
	 */
	private double tradingLimit;
	
	/**
	 * Lot counts from the loaded order: depth, discount and markup each divided by the stock's
	 * power, or by 100 when the stock is unknown. For example, markup 500 with power 100 gives
	 * remainingLots 5.
	 */
	double executedLots = 0;
	double frozenLots = 0;
	double remainingLots = 0;
	/**
	 * Unlike the lot counts, lots keeps the undivided markup and price keeps the order price; the
	 * limit handler adds lots times price back to the limit.
	 */
	double lots;
	double price;
	/**
	 * Set by the balance handler; a sell whose lots exceed it is refused. It stays 0 until a
	 * balance arrives, so every sell is refused before then.
	 */
	double maxSellLots;
	/**
	 * The order's side code; only "B" makes the limit handler show the limit in the balance view.
	 */
	String side = "";
	
	/**
	 * Added to clientManager in registerBalanceListener; it forwards each balance result to
	 * balanceHandler.
	 */
	protected QueryHandler stockBalanceListener;

	// Loads the order kept in AppConfig.sessionId and fills in the form
	private void clearOrderGrid(){
		try{
			// A load already in flight makes this call a no-op.
			if(loadingOrder) return;
			
			// The worker thread does no loading itself; it only posts the form fill to uiHandler4
			// so that the views are changed on the handler's thread.
			Thread backgroundThread = new Thread( new Runnable(){
				@Override
				public void run(){
					uiHandler4.post(new Runnable(){
						@Override
						public void run(){
							try{
								clientSpinner.setEnabled(false);
								
								// The stored client order id is the lookup key for the order to
								// load.
								String clientBook = AppConfig.sessionId;
								order = clientManager.getOrderByClientOrderId(clientBook);
								StatusRecord stock = clientManager.getStock(order.getSubtitle());
								
								
								stockCodeView.setText(order.getSubtitle());
								openPriceView.setText(integerFormat.format(order.getHeight()));
								// The lots column shows the raw depth divided by the stock's
								// power, with 100 when the stock is unknown; depth 1500 with power
								// 100 shows 15.
								highPriceView.setText(integerFormat.format(order.getDepth() / (stock == null ? 100.0 : stock.getPower())));
								changeView.setText(order.getIsbn());
								bidLabelView.setText(wholeNumberFormat.format(order.getMargin()));
								
								// lastPrice keeps its previous value when the stock is not found.
								if(stock != null) lastPrice = stock.getTorque();
								
								stockCode2 = order.getSubtitle();
								selectedStockCode = stockCode2;
								double power = (stock == null ? 100.0 : stock.getPower());
								executedLots = order.getDepth() / power;
								frozenLots = order.getDiscount() / power;
								remainingLots = order.getMarkup() / power;
								lots = order.getMarkup();
								price = order.getHeight();
								side = order.getIsbn();
								
								// A buy sends the amend detail request; any other side asks for
								// the account quote and the stock balance, which arrives later
								// through balanceHandler.
								if(order.getIsbn().equals("B"))
								{
									turnoverView.setText("Limit");
									showOrderDetail();
									
								}else{
									turnoverView.setText("Balance");
									subscribeAccount((String) clientSpinner.getSelectedItem());
									String s = stockCodeView.getText().toString().trim();
									if(s != null)
										queryStockPrice(s);
									else
										queryStockPrice(stock.getName());
								}
								
								if(!selectedStockCode.equals(order.getSubtitle())){
									deleteFavorite(selectedStockCode);
								}
								// Subscribes the order's stock so that initSessionService can
								// remove it again when the form is reset.
								addFavorite(stockCode2);
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
					
					// The worker clears the flag once its runnable is posted, which allows a later
					// load.
					loadingOrder = false;
				}
			});
			
			backgroundThread.start();
			loadingOrder = true;
		}catch(Exception e){}
	}
	
	/**
	 * The session service is reset on every call, but the superclass setup runs only while the
	 * screen is resumed.
	 */
	@Override
	protected void initApplication(){
		initSessionService();
		
		if(resumed)
			super.initApplication();
	}
	
	/**
	 * Status updates are dropped while the screen is paused and passed to the superclass
	 * otherwise.
	 */
	@Override
	protected void showOrderStatus(BookRecord orderRecord){
		if(resumed)
			super.showOrderStatus(orderRecord);
	}
	
	/**
	 * Marks the balance as not ready and shows 0 until balanceHandler receives the answer to the
	 * two-field request for this client and stock.
	 */
	@Override
	protected void resetOrderState(String unitCode, String orderNo){
		balanceReady = false;
		
		lowPriceView.setText("0");
		
		orderRequester.sendDualFieldMessage(unitCode, orderNo);
	}
	
	/**
	 * Besides showing the text, the not-logged-on server message makes the screen send the amend
	 * detail and account requests again; any failure there is only printed.
	 */
	@Override
	protected void showMessage(String sMessage){
		super.showMessage(sMessage);
		
		try{
			if(sMessage.contains("You are not logged on to this server.") ){
				showOrderDetail();
				subscribeAccount((String) clientSpinner.getSelectedItem());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Request code 0 is the order list opened by openOrderList, whose result carries the chosen
	 * client order id as the intent action. The fields are then filled the same way clearOrderGrid
	 * fills them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			if(requestCode == 0 && resultCode == RESULT_OK && data != null){
				// The client choice is locked while an order is loaded; initSessionService unlocks
				// it.
				clientSpinner.setEnabled(false);
				
				String clientBook = data.getAction();
				order = clientManager.getOrderByClientOrderId(clientBook);
				StatusRecord stock = clientManager.getStock(order.getSubtitle());
				
				stockCodeView.setText(order.getSubtitle());
				openPriceView.setText(integerFormat.format(order.getHeight()));
				highPriceView.setText(integerFormat.format(order.getDepth() / (stock == null ? 100.0 : stock.getPower())));
				changeView.setText(order.getIsbn());
				bidLabelView.setText(wholeNumberFormat.format(order.getMargin()));
				
				if(stock != null) lastPrice = stock.getTorque();
				
				stockCode2 = order.getSubtitle();
				selectedStockCode = stockCode2;
				double power = (stock == null ? 100.0 : stock.getPower());
				executedLots = order.getDepth() / power;
				frozenLots = order.getDiscount() / power;
				remainingLots = order.getMarkup() / power;
				lots = order.getMarkup();
				price = order.getHeight();
				side = order.getIsbn();
				
				if(order.getIsbn().equals("B"))
				{
					turnoverView.setText("Limit");
					showOrderDetail();
					
				}else{
					turnoverView.setText("Balance");
					subscribeAccount((String) clientSpinner.getSelectedItem());
					String s = stockCodeView.getText().toString().trim();
					if(s != null)
						queryStockPrice(s);
					else
						queryStockPrice(stock.getName());
				}
				
				if(!selectedStockCode.equals(order.getSubtitle())){
					deleteFavorite(selectedStockCode);
				}
				addFavorite(stockCode2);
				
				// A successful pick clears the cancelled flag, so a later resume with no order
				// held may open the list again.
				orderCancelled = false;
			}else if(resultCode == RESULT_CANCELED){
				orderCancelled = true;
			}
		}catch(Exception e){
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The inflater factory is installed before super.onCreate and setContentView so every view in
	 * the layout goes through createCustomView and each text view gets the custom typeface. Views
	 * are bound first, because the listener setup that follows uses the spinner, the edits and the
	 * buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
		    @Override
		    public View onCreateView(String name, Context context, AttributeSet attrs) {
		        View v = createCustomView(name, context, attrs);
		        if (v instanceof TextView) applyFont((TextView) v);
		        return v;
		    }
		});
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_orderamend);
		
		loadColors();
		
		registerLimitListener();
		
		initClientManager();
		initOrderRequester();
		reloadTradingData();
		
		registerBalanceListener();
		subscribeComposite2();
		
		populateStockAdapter();
		populateClientSpinner();
		
		initFavoriteRequester();
	}
	
	/**
	 * Clearing rememberMe makes the next start of this screen open the order list instead of
	 * loading from AppConfig.sessionId.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		AppConfig.rememberMe = false;
		
		subscribeComposite();
	}
	
	/**
	 * FLAG_SECURE keeps the window contents out of screenshots and the recent-apps thumbnail.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		
		orderCancelled = false;
		resumed = false;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}
	
	/**
	 * Restores the last chosen client. Only when no order is held and the list was not just
	 * cancelled does it load the order from AppConfig or open the order list.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		// AppConfig.clientPosition is written by the spinner's selection listener in
		// registerLimitListener.
		clientSpinner.setSelection(AppConfig.clientPosition);
		
		resumed = true;
		
		if(orderCancelled || order != null) return;
		
		if(AppConfig.rememberMe){
			clearOrderGrid();
		}else{
			openOrderList();
		}
	}
	
	/**
	 * Binds every view of the layout and creates both handlers on the calling thread. It also
	 * makes any change to the price or lots text recompute the amount, and builds a 15 by 4 grid
	 * of right-aligned text views inside the order table.
	 */
	@Override
	protected void loadColors(){
		
		clientSpinner = (Spinner) findViewById(R.id.cboOAClientID);
		tradeValueView = (TextView) findViewById(R.id.txtOAClientName);
		
		stockCodeView = (TextView) findViewById(R.id.txtOAStockID);
		lowPriceView = (TextView) findViewById(R.id.txtOABalance);
		bidLabelView = (TextView) findViewById(R.id.txtOAAmount);
		
		compositeBidView = (TextView) findViewById(R.id.lblOAStockOpen);
		compositeAskView = (TextView) findViewById(R.id.lblOAStockHigh);
		compositeHighView = (TextView) findViewById(R.id.lblOAStockLow);
		compositeVolumeView = (TextView) findViewById(R.id.lblOAStockClose);
		compositeLowView = (TextView) findViewById(R.id.lblOAStockLast);
		compositeLastView = (TextView) findViewById(R.id.lblOAStockChange);
		
		openPriceView = (TextView) findViewById(R.id.txtOAPrice);
		highPriceView = (TextView) findViewById(R.id.txtOALots);
		priceEdit = (EditText) findViewById(R.id.txtOAEPrice);
		quantityEdit = (EditText) findViewById(R.id.txtOAELot);
		
		turnoverView = (TextView) findViewById(R.id.lblOABalance);
		changeView = (TextView) findViewById(R.id.txtOABuySell);
		
		// A Handler built without a Looper uses the current thread's looper, which here is the
		// thread running onCreate.
		backgroundHandler = new Handler();
		uiHandler4 = new Handler();
		
		priceEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				recalculateAmount();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}});
		
		quantityEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				recalculateAmount();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}});
		
		orderButton = (Button) findViewById(R.id.btnOAFind);
		clearButton = (Button) findViewById(R.id.btnOASendOrder);
		cancelButton = (Button) findViewById(R.id.btnOAReset);
		
		orderTable = (TableLayout) findViewById(R.id.tblOAOrderBookTable);
		// Each of the 15 rows gets 4 cells, and each row is added to the table after its cells are
		// filled.
		orderGrid = new TextView[15][4];
		
		 for (int ix = 0; ix < 15; ix++) {
			 TableRow row = new TableRow(this);
			 for (int iy = 0; iy < 4; iy++) {
				 orderGrid[ix][iy] = new TextView(this, null, R.style.textview_bright);
				 orderGrid[ix][iy].setPadding(3, 3, 3, 3);
				 orderGrid[ix][iy].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				 orderGrid[ix][iy].setGravity(Gravity.RIGHT);
				 orderGrid[ix][iy].setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium", getBaseContext()));
				 
				 row.addView(orderGrid[ix][iy]);
			 }
			 
			 orderTable.addView(row);
		 }
	}
	
	/**
	 * Wires input behaviour. A long press selects all of an edit's text, and a click or touch
	 * empties it. Tapping the shown price or lots copies the value into the matching edit. The
	 * three buttons open the order list, reset the form, or run the amendment.
	 */
	@Override
	protected void initClientManager(){
		priceEdit.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(!priceEdit.getText().equals(null)){
						priceEdit.selectAll();
					}
					return true;
				}
		});
		
		quantityEdit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(!quantityEdit.getText().equals(null)){
					quantityEdit.selectAll();
				}
				return true;
			}
		});
		
		priceEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // Enter is consumed only when the field has text; on an empty field the key event
			    // passes on.
			    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
			    	if(priceEdit.getText().toString().equals("")) return false;
			    	return true;
			    }
			    return false;
			}
		});
		
		quantityEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
			    	if(quantityEdit.getText().toString().equals("")) return false;
			    	return true;
			    }
			    return false;
			}
		});
		
		priceEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(priceEdit.getText() != null){
					priceEdit.setText("");
				}
			}
		});
		
		quantityEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(quantityEdit.getText() != null){
					quantityEdit.setText("");
				}
			}
		});
		
		// Every touch event, including the down and up of a single tap, empties the field;
		// returning false leaves normal touch handling, such as focus and the cursor, in place.
		priceEdit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!priceEdit.getText().toString().equals(null)){
					priceEdit.setText("");
				}
				return false;
			}
		});
		
		quantityEdit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!quantityEdit.getText().toString().equals(null)){
					quantityEdit.setText("");
				}
				return false;
			}
		});
		
		openPriceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceEdit.setText(openPriceView.getText().toString());
			}
		});
		
		highPriceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quantityEdit.setText(highPriceView.getText().toString());
			}
		});
		
		// Only sell orders copy the balance into lots, because for a buy the same view shows the
		// trading limit.
		lowPriceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(order != null && order.getIsbn().equals("S"))
					quantityEdit.setText(lowPriceView.getText().toString());
			}
		});
		
		orderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOrderList();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSessionService();
			}
		});
		
		// Checks run in this order: a loaded order, stock code text of at least 3 characters, and
		// numeric price and lots above zero. Then come the sales permission test and the limit for
		// a buy or the balance for a sell. Only then is the confirmation dialog shown. Any failed
		// check ends the click without sending.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(order == null) return;
				
				String clientName = (String) clientSpinner.getSelectedItem();
				
				if(stockCodeView.getText().toString().equals("") || stockCodeView.getText().toString().equals(null)) return;
				if(stockCodeView.getText().toString().trim().length() < 3) return;
				stockCode2 = stockCodeView.getText().toString().trim().toUpperCase();
				String stockCode = stockCode2;
				
				if(priceEdit.getText().toString().equals("") || quantityEdit.getText().toString().equals("")) return;
				// Non-numeric price or lot text ends the click without sending.
				double openPrice;
				double lots;
				try{
					openPrice = Double.parseDouble(priceEdit.getText().toString());
					lots = Double.parseDouble(quantityEdit.getText().toString());
				}catch(NumberFormatException e){
					return;
				}
				
				if(openPrice <= 0 || lots <= 0) return;
							
				TradeSettings settings = clientManager.getClient(clientName);
				StatusRecord stock = clientManager.getStock(stockCode);
								
				// The order is recorded against the client before the permission, limit and
				// balance checks below, so it is recorded even when one of them refuses.
				clientManager.recordOrder(clientName, stockCode2);
				
				final BookRecord record = new BookRecord();
								
				AccountFlags flags = clientManager.getAccountFlags();
				String loginName = flags.getName();
				
				// The amend goes ahead when the account flags are active, or when the order's
				// rating contains the login name, compared without case, and the summary test also
				// holds.
				if(!flags.isActive() && !(order.getRating().toUpperCase().contains(loginName.toUpperCase()) &&
					(order.getSummary().toUpperCase().contains("")
					 || order.getSummary().toUpperCase().contains(loginName.toUpperCase())))
				)
				{
					showAlert(AlertType.INFORMATION, "You Cannot Amend This Order Because It Was Entry By Your Sales !");
					return;
				}
				
				if(order.getIsbn().equals("B"))
				{
					// For a buy, the new order's value is price times lots times the stock's
					// power; price 1000, 5 lots and power 100 need a limit of at least 500000.
					if(tradingLimit < (openPrice * lots * stock.getPower()))
					{
						showAlert(AlertType.INFORMATION, "Order over limit");
						return;
					}
										
					// The new record starts as a copy of the order. It then takes the client, a
					// time-based id, the new price and lots, the current time and date, and the
					// order's weight as its rating.
					BookRecord.copyFrom(order, record);
				 
					Date now = new Date();
					record.setTitle(clientName);
					record.setImagePath(String.valueOf(currentTimeValue()));
			    
					record.setHeight(openPrice);
					record.setWidth(lots);
			    
					record.setDescription(timeFormat.format(now));
					record.setRating(String.valueOf(order.getWeight()));
					record.setSourceUrl(dateFormat.format(now));
					
					// update the original order
					order.setAuthor(order.getAuthor().equals("o") ? "A" : order.getAuthor());
					// Above, the original's author code "o" becomes "A" and any other code is
					// kept; the original also takes the amend time.
					order.setReviewNote(timeFormat.format(now));
			    
					StringBuffer message = new StringBuffer();
					message.append("Stock ID\t\t:\t").append(record.getSubtitle()).append("\n");
					message.append("Order Price\t:\t").append(wholeNumberFormat.format(record.getHeight())).append("\n");
					message.append("Order Lot\t\t:\t").append(wholeNumberFormat.format(record.getWidth())).append("\n");
					message.append("Board ID\t\t:\t").append(record.getEdition());
					
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Amend Confirmation");
					errorDialog.setMessage(message.toString());
									
					// Nothing is stored or sent until Amend is pressed; the dialog cannot be
					// dismissed by back or an outside tap, only by its two buttons.
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Amend", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1){
							
								// For a buy the new record is added before the original; the sell
								// branch adds them the other way round.
								clientManager.addOrder(record);
								clientManager.addOrder(order);
						
								orderRequester.sendOrderUpdate(order, record, stock, settings, loginManager);
							}});
		
					errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								dialog.dismiss();
							}});
		
					errorDialog.show();
					return;
				}else{
					// A side other than "B" or "S" passes through both branches and sends nothing.
					if(order.getIsbn().equals("S"))
					{
						// Whole frozen lots are subtracted before comparing with the balance. For
						// example, 10 lots with a discount of 300 and power 100 gives 10 - 3 = 7,
						// and 7 must not exceed bestAsk. A power of 0 is treated as 100.
						double lotSize = (stock.getPower() == 0.0) ? 100.0 : stock.getPower();
						double sellableLots = lots - Math.floor(order.getDiscount() / lotSize);
						if(sellableLots > bestAsk)
						{
							showAlert(AlertType.INFORMATION, "Lots cannot be exceed");
							return;
						}
						
						// Both balance tests must pass: the lots left after whole frozen lots
						// against bestAsk, then all lots against maxSellLots.
						if(maxSellLots < lots)
						{
							showAlert(AlertType.INFORMATION, "Insufficient balance");
							return;
						}
						
						BookRecord.copyFrom(order, record);
						
						Date now = new Date();
						record.setTitle(clientName);
						record.setImagePath(String.valueOf(currentTimeValue()));
				    
						record.setHeight(openPrice);
						record.setWidth(lots);
				    
						record.setDescription(timeFormat.format(now));
						record.setRating(String.valueOf(order.getWeight()));
						record.setSourceUrl(dateFormat.format(now));
												
						// As for a buy, author code "o" becomes "A" and the original takes the
						// amend time.
						order.setAuthor(order.getAuthor().equals("o") ? "A" : order.getAuthor());
						order.setReviewNote(timeFormat.format(now));
				    
						StringBuffer message = new StringBuffer();
						message.append("Stock ID\t\t:\t").append(record.getSubtitle()).append("\n");
						message.append("Order Price\t:\t").append(wholeNumberFormat.format(record.getHeight())).append("\n");
						message.append("Order Lot\t\t:\t").append(wholeNumberFormat.format(record.getWidth())).append("\n");
						message.append("Board ID\t\t:\t").append(record.getEdition());
						
						createDialog();
						errorDialog.setCancelable(false);
						errorDialog.setTitle("Amend Confirmation");
						errorDialog.setMessage(message.toString());
										
						errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Amend", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1){
							
								clientManager.addOrder(order);
								clientManager.addOrder(record);
						
								orderRequester.sendOrderUpdate(order, record, stock, settings, loginManager);
								}});
			
						errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which){
								dialog.dismiss();
							}});
			
						errorDialog.show();
						return;
					}
				}
			}});
	}
	
	/**
	 * Recomputes the shown amount whenever either edit changes, as price times lots times the
	 * stock's power, or times 100 when the power is 0. Text that does not parse counts as 0, so an
	 * emptied field shows 0. For example, price 250, 4 lots and power 100 give 100000. An
	 * integer-formatted copy goes to stockName, and any exception leaves the view unchanged.
	 */
	private void recalculateAmount(){
		double openPrice = 0.0;
		try{
			// The shown order price and lots are read only when the edits are null.
			openPrice = Double.parseDouble((priceEdit != null ? priceEdit.getText().toString() : openPriceView.getText().toString()));
		}catch(Exception e){}
		double lots = 0.0;
		try{
			lots = Double.parseDouble((quantityEdit != null ? quantityEdit.getText().toString() : highPriceView.getText().toString()));
		}catch(Exception e){}
			
		if(bidLabelView == null) return;
		
		try{
			if(stockCodeView.getText().toString().equals("") || stockCodeView.getText().toString().equals(null)) return;
			
			StatusRecord stock = clientManager.getStock(order.getSubtitle());
			if(stock.equals("") || stock.equals(null)) return;
			
			if(stock.getPower() == 0.0)
			{
				bidLabelView.setText(wholeNumberFormat.format(openPrice * lots * 100.0));
				stockName = integerFormat.format(openPrice * lots * 100.0);
			}
			else{	
				bidLabelView.setText(wholeNumberFormat.format(openPrice * lots * stock.getPower()));
				stockName = integerFormat.format(openPrice * lots * stock.getPower());
			}
		}catch(Exception e){}
	}
	
	/**
	 * Sends the amend detail request with the order's title, the stock's voltage, the stock code
	 * and the edition, so both the order and its stock must be known.
	 */
	private void showOrderDetail()
	{
		StatusRecord stock = clientManager.getStock(order.getSubtitle());
		orderRequester.sendAmend(
				order.getTitle(),
				stock.getVoltage(),
				order.getSubtitle(),
				order.getEdition());
	}
	
	/**
	 * Stores the selected client in AppConfig.selectedClient and opens the order list with request
	 * code 0. The list is filtered by the status codes in ORDER_STATUS_FILTER, and
	 * onActivityResult handles its result.
	 */
	private void openOrderList(){
		try{
			Intent intent = new Intent(this, OrderListDialogActivity.class);
			AppConfig.selectedClient = clientSpinner.getSelectedItem().toString();
			intent.putExtra("ORDER_STATUS_FILTER", "A;a;W;w;M;R;o");
			startActivityForResult(intent, 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends both COMPOSITE requests to the favorite requester, the echo one with false.
	 */
	private void subscribeComposite2(){
		favoriteRequester.sendWithEcho("COMPOSITE", false);
		favoriteRequester.sendNegative("COMPOSITE");
	}
	
	/**
	 * Inflates the tag by its given name and, if that fails, by the same name under
	 * android.widget, so bare tags such as TextView resolve. When both fail it returns null and
	 * the inflater falls back to its normal handling.
	 */
	private View createCustomView(String name, Context context, AttributeSet attrs) {
	    View v = null;

	    LayoutInflater inflater = LayoutInflater.from(context);
	    try {
	        v = inflater.createView(name, null, attrs);
	    } catch (Exception e) {
	        try {
	        	v = inflater.createView("android.widget." + name, null, attrs);
	        } catch (Exception e2) { }
	    }

	    return v;
	}

	/**
	 * Loaded through TypefaceCache each time a text view is inflated.
	 */
	private void applyFont(TextView v) {
	    
	    v.setTypeface(
	    		TypefaceCache.loadTypeface(
	    				"fonts/ClearSans-Medium.ttf", 
	    				getBaseContext()));
	}
	
	/**
	 * Requests the balance of the given stock for the selected client, going through
	 * resetOrderState.
	 */
	private void queryStockPrice(String stockCode)
	{
		resetOrderState((String) clientSpinner.getSelectedItem(),
				stockCode);
	}
	
	/**
	 * The query listener copies the balance into a Message for balanceHandler. The handler then
	 * updates bestAsk, maxSellLots and the balance view on its own thread.
	 */
	private void registerBalanceListener(){
		balanceHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg){
				Bundle data = msg.getData();
				
				balanceReady = true;
				// The raw balance is divided by 100 to give lots.
				bestAsk = data.getDouble("CLIENT_STOCK_BALANCE")/100;
				stockName = stockCodeView.getText().toString();
				clientManager.getStock(stockName);
				
				// A zero balance falls back to the order's remaining lots; otherwise whole
				// executed lots are added and whole frozen lots are taken away. For example,
				// balance 2000 gives 20, and with 3 executed and 5 frozen lots the result is 20 +
				// 3 - 5 = 18. With 5 remaining lots, maxSellLots becomes 18 + 5 + 5 = 28.
				bestAsk = (bestAsk == 0) ? remainingLots :
					(Math.floor(bestAsk) + Math.floor(executedLots)) - Math.floor(frozenLots);
				// upper bound of lots that may be sold in the amended order
				maxSellLots = Math.floor(bestAsk) + Math.floor(remainingLots) + Math.floor(frozenLots);
				
				lowPriceView.setText(wholeNumberFormat.format(bestAsk));
			}
		};

		stockBalanceListener = new QueryHandler(){
			
			@Override
			public void handle(Object source, ChapterLink result){
				final Message message = new Message();
				Bundle data = new Bundle();
				
				data.putDouble("CLIENT_STOCK_BALANCE", result.getChapter().getBalance());
				message.setData(data);
			
				balanceHandler.sendMessage(message);
			}
		};
		
		clientManager.addQueryListener(stockBalanceListener);
	}
	
	/**
	 * Only checks the client name; the quote request uses the login name from the account flags. A
	 * null name throws inside the try, and the exception is logged instead of propagating.
	 */
	private void subscribeAccount(String tradeValue)
	{
		try{
			if(tradeValue.equals(null)) return;
			AccountFlags flags = clientManager.getAccountFlags();
			orderRequester.sendQuoteRequest(flags.getName());
		}catch(Exception ex){
			Logger.log(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Resets the form: unsubscribes the held order's stock, drops the order, blanks every field
	 * and unlocks the client choice before the superclass reset. The reset button and
	 * initApplication both come here.
	 */
	@Override
	protected void initSessionService(){
		if(order != null){
			deleteFavorite(order.getSubtitle());
		}
		
		order = null;
		stockCodeView.setText("");
		bidLabelView.setText("");
		quantityEdit.setText("");
		priceEdit.setText("");
		lowPriceView.setText("");
		openPriceView.setText("");
		highPriceView.setText("");
		changeView.setText("");
		
		clientSpinner.setEnabled(true);
		
		super.initSessionService();
	}
	
	/**
	 * The status listener hands each trading limit through a Message to tradeHandler2. That
	 * handler stores the limit and posts one update that adds back the loaded order's lots times
	 * price, shown only for buys. For example, a limit of 1000000 with lots 500 at price 200 shows
	 * 1100000.
	 */
	private void registerLimitListener(){
		tradeHandler2 = new Handler() {
			
			@Override
			public void handleMessage(Message msg){
				Bundle data = msg.getData();
				
				tradingLimit = data.getDouble("CLIENT_TRADING_LIMIT");
				
				// A limit that arrives while an update is pending is still stored but gets no
				// add-back of its own.
				if(loadingLimit) return;
				
				Thread backgroundThread = new Thread( new Runnable(){
					@Override
					public void run(){
						backgroundHandler.post(new Runnable(){
							@Override
							public void run(){
								try{									
									// The send button compares the new buy value against this sum.
									tradingLimit = tradingLimit + lots * price;
									if(side.equals("B"))
										lowPriceView.setText(wholeNumberFormat.format(tradingLimit));
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
						
						loadingLimit = false;
					}
				});
				
				backgroundThread.start();
				
				loadingLimit = true;
			}
		};
		
		marketListener = new StatusHandler(){
			
			@Override
			public void handle(Object source, NoteLink result){
				final Message message = new Message();
				Bundle data = new Bundle();
				data.putDouble("CLIENT_TRADING_LIMIT", result.getNote().getTradingLimit());
				message.setData(data);
			
				tradeHandler2.sendMessage(message);
			}
		};
		
		clientManager.addStatusListener(marketListener);
		
		// Picking a client shows that client's code and saves the position in
		// AppConfig.clientPosition, which onResume restores; an empty entry is ignored.
		clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent,View v, int pos,long id) {
				
				if(clientSpinner.getSelectedItem().toString().equals("")) return;
				String selectedAccount = (String) parent.getItemAtPosition(pos);
				TradeSettings clientBalance = clientManager.getClient(selectedAccount);
				String buySellValue = clientBalance.getCode();
				tradeValueView.setText(buySellValue);
				
				AppConfig.clientPosition = pos;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	 
};
