/*
 * Keeps an ordered table of up to 20 favorite stocks, each row showing live bid, offer, last and
 * change values for one code. Stocks are added from an auto-complete input and removed by tapping
 * a row and confirming. stockIndexMap maps each listed code to its row position and decides which
 * codes get rows and subscriptions. The list is read from the private file "sts.favstock" in
 * onCreate and written back in onDestroy. Quote notices from clientManager pass through a Handler,
 * so rows are redrawn on the thread that ran onCreate.
 */
package sts.android.mone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.StatusRecord;
import com.brilaria.core.api.NoticeHandler;
import com.a.b.holders.SourceLink;
import com.app.core.log.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import sts.android.mone.AppConfig;
import sts.android.mone.adapter.WatchlistAdapter;

public class FavoriteStockActivity extends BaseActivity {

	/**
	 * Holds the code last entered or last tapped; the add handlers, the row click listener and the
	 * removal dialog all share it, so the dialog acts on the most recently tapped row.
	 */
	public String stockCode;

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// WatchList Messages
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void initMessageListeners() {
		// Calls createDialog and then configures and shows errorDialog as a removal confirmation
		// for stockCode; Remove does nothing when the client manager no longer knows the code.
		StringBuffer objMessage = new StringBuffer()
				.append(" Are you sure want to remove this stock @ " + stockCode + " ? ");
		createDialog();
		errorDialog.setCancelable(false);
		errorDialog.setTitle("Favorite Stock Confirmation");
		errorDialog.setMessage(objMessage.toString());
		errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Remove", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (clientManager.getStock(stockCode) == null) return;
				removeStock(stockCode);
			}
		});
		errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		errorDialog.show();
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void showSessionExpired() {
		// Subscribes every code currently in stockIndexMap; it runs once, after the saved list is
		// loaded.
		for (String objStock : stockIndexMap.keySet())
			subscribeStock(objStock);
	}

	/**
	 * Cancels the subscription of every listed code; it runs after the list is saved on destroy.
	 */
	private void unsubscribeAll() {
		for (String objStock : stockIndexMap.keySet())
			unsubscribeStock(objStock);
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Events
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	private View createViewByName(String name, Context context,
			AttributeSet attrs) {
		// Tries the tag as given, then with the "android.widget." prefix; null lets the inflater
		// create the view itself.
		View view;
		try {
			LayoutInflater factory = LayoutInflater.from(context);
			view = factory.createView(name, null, attrs);
		} catch (Exception ex) {
			try {
				LayoutInflater factory = LayoutInflater.from(context);
				view = factory.createView("android.widget." + name, null, attrs);
			} catch (Exception ex1) {
				view = null;
			}
		}
		return view;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Form Elements
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	
	private AutoCompleteTextView stockInput;
	/**
	 * Shared by every row; it must exist before the first row is added, which is why
	 * reloadTradingData runs before initOrderRequester in onCreate.
	 */
	private View.OnClickListener rowClickListener;
	private Button getButton;
	private TableLayout stockTable;
	private void initApplication() {
		stockInput = (AutoCompleteTextView) findViewById(cimb.android.itradecimb.R.id.txtFSStockID);
		getButton = (Button) findViewById(cimb.android.itradecimb.R.id.btnFSGet);
		stockTable = (TableLayout) findViewById(cimb.android.itradecimb.R.id.tblFSFavoriteStock);
	}

	private void applyFont(TextView objTextView) {
		Typeface typeFace = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
		objTextView.setTypeface(typeFace);
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Populate List
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	private Handler refreshHandler;
	private NoticeHandler priceListener;
	/**
	 * True while removeStock renumbers rows, so updateRow does not address a row whose position is
	 * shifting.
	 */
	private boolean suppressUpdates;
	/**
	 * Positions start at 1 and stay consecutive: addStock appends size + 1 and removeStock closes
	 * the gap, so {A=1, B=2, C=3} becomes {A=1, C=2} after B is removed.
	 */
	private HashMap<String, Integer> stockIndexMap = new HashMap<String, Integer>();

	/**
	 * Redraws one row from the latest quote. The three prices are colored against the previous
	 * price from the same quote, and the change is colored against zero. Any exception, such as a
	 * missing tag or quote, is swallowed so it does not escape the handler.
	 */
	private void updateRow(String code) {
		try {
			if (suppressUpdates) return;
			Integer objIndex = stockIndexMap.get(code);
			if (objIndex == null) return;
			// The stored position is used directly as the child index, so neither updateRow nor
			// removeStock ever addresses child 0 of the table.
			View objView = stockTable.getChildAt(objIndex.intValue());

			FieldParser objObject = this.clientManager.getQuote(code);
			double buyLot = objObject.getRatio();
			double buyPrice = objObject.getPrice();
			double sellPrice = objObject.getWeight();
			double sellLot = objObject.getRate();
			double lastPrice = objObject.getTax();
			double prevPrice = objObject.getDepth();
			double diffPrice = objObject.getOffset();

			((TextView)objView.findViewWithTag("FS_B_LOT")).setText(integerFormat.format(buyLot));
			
			TextView objBuyPrice = ((TextView) objView
					.findViewWithTag("FS_B_PRICE"));
			objBuyPrice.setText(wholeNumberFormat.format(buyPrice));
			applyPriceColor(objBuyPrice, buyPrice, prevPrice);

			
			TextView objSellPrice = ((TextView) objView
					.findViewWithTag("FS_O_PRICE"));
			objSellPrice.setText(wholeNumberFormat.format(sellPrice));
			applyPriceColor(objSellPrice, sellPrice, prevPrice);

			((TextView)objView.findViewWithTag("FS_O_LOT")).setText(integerFormat.format(sellLot));
			
			TextView objLastPrice = ((TextView) objView.findViewWithTag("FS_LAST"));
			objLastPrice.setText(wholeNumberFormat.format(lastPrice));
			applyPriceColor(objLastPrice, lastPrice, prevPrice);
			
			TextView objDiffPrice = ((TextView) objView.findViewWithTag("FS_CHG"));
			objDiffPrice.setText(wholeNumberFormat.format(diffPrice));
			applyPriceColor(objDiffPrice, diffPrice, 0.0D);	

		} catch (Exception ex) {}
	}

	/**
	 * Appends a row labelled with the code to the end of the table; the caller writes the matching
	 * stockIndexMap entry.
	 */
	private void addRow(String stockCode) {
		View objView = getLayoutInflater().inflate(
				cimb.android.itradecimb.R.layout.cmp_favoritestock, null);

		TextView objStockCode = (TextView) objView
				.findViewWithTag("FS_STOCK_ID");
		objStockCode.setText(stockCode);

		objView.setOnClickListener(rowClickListener);
		stockTable.addView(objView);
		return;
	}

	/**
	 * Ignores codes already listed. The check allows adding while size is at most 19, so the 20th
	 * stock gets position 20 and a 21st attempt only shows the over-limit alert.
	 */
	private void addStock(String stockCode) {
		if (stockIndexMap.get(stockCode) != null) return;

		if (stockIndexMap.size() <= 19){
			stockIndexMap.put(stockCode,
					new Integer(stockIndexMap.size() + 1));
			subscribeStock(stockCode);
			addRow(stockCode);
		}else{
			showAlert(AlertType.INFORMATION, "Favorite Stock Has Overlimit !");
		}
	}

	private void removeStock(String stockCode) {
		// Updates stay suppressed for the whole renumbering and are re-enabled on both exits,
		// including the early return for an unlisted code.
		suppressUpdates = true;

		if (stockIndexMap.get(stockCode) == null) {
			suppressUpdates = false;
			return;
		}

		Integer objIndex = stockIndexMap.get(stockCode);
		stockIndexMap.remove(stockCode);
		// Putting a new value for an existing key is not a structural change to a HashMap, so
		// updating entries while iterating keySet does not throw ConcurrentModificationException.
		for (String objStock : stockIndexMap.keySet()) {
			int objValue = stockIndexMap.get(objStock).intValue();
			if (objValue > objIndex.intValue())
				stockIndexMap.put(objStock, objValue - 1);
		}

		unsubscribeStock(stockCode);
		// After renumbering, removing the view at the old position shifts the rows below it up by
		// one, matching their decremented positions.
		stockTable.removeViewAt(objIndex.intValue());
		suppressUpdates = false;
	}

	private void subscribeStock(String code) {
		favoriteRequester.sendWithEcho(code, false);
		favoriteRequester.sendPositive(code);
	}

	private void unsubscribeStock(String code) {
		favoriteRequester.sendNegative(code);
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Watchers
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void loadColors() {
		// A Handler built without a Looper binds to the thread running onCreate, so updateRow
		// touches views there even when quote notices arrive on another thread.
		this.refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strStockId = msg.getData().getString("FS_STOCK_ID");
				updateRow(strStockId);
			}
		};

		this.priceListener = new NoticeHandler() {
			@Override
			public void handle(Object sender, SourceLink arg) {
				FieldParser objStock = arg.getSource();
				// Notices for unlisted codes are dropped before a message is built; updateRow
				// checks again because the stock may be removed before the message is handled.
				if (stockIndexMap.get(objStock.getTitle()) == null) return;

				Message objMessage = new Message();
				Bundle objData = new Bundle();
				objData.putString("FS_STOCK_ID", objStock.getTitle());
				objMessage.setData(objData);
				refreshHandler.sendMessage(objMessage);
			}
		};
		clientManager.addQuoteListener(this.priceListener);
	}

	

	/**
	 * The Get button and the Enter key both take the trimmed input, require at least three
	 * characters, upper-case it and add it only if clientManager knows the stock, then clear the
	 * field. Enter returns true only when a stock was added, so other keys keep their default
	 * handling.
	 */
	private void initClientManager() {
		getButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!stockInput.getText().toString().equals("")
						&& !stockInput.getText().toString().equals(null)) {
					if (stockInput.getText().toString().trim().length() < 3) return;
					stockCode = stockInput.getText().toString().trim().toUpperCase();
					if (clientManager.getStock(stockCode) == null) return;
					addStock(stockCode);
					stockInput.setText("");
				}
			}
		});

		stockInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (!stockInput.getText().toString().equals("")
							&& !stockInput.getText().toString().equals(null)) {
						if (stockInput.getText().toString().trim().length() < 3) return false;
						stockCode = stockInput.getText().toString().trim().toUpperCase();
						if (clientManager.getStock(stockCode) == null) return false;
						addStock(stockCode);
						stockInput.setText("");
						return true;
					}
					return false;
				}
				return false;
			}
		});

		stockInput.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!stockInput.getText().equals(null)) {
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
			}
		});

		// Returning false lets the touch continue to the view's normal handling after the text is
		// cleared.
		stockInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				if (!stockInput.getText().toString().equals(null)) {
					stockInput.setText("");
				}
				return false;
			}
		});
	}

	/**
	 * Picking a suggestion puts its first space-separated word into the input and moves focus to
	 * Get; nothing is added until Get or Enter is used.
	 */
	private void initSessionService() {
		this.stockInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	String selection = (String) parent.getItemAtPosition(position);
	        	String [] separated = selection.split(" ");
	        	selection = separated[0].trim();
	        	FavoriteStockActivity.this.stockInput.setText(selection);
	        	FavoriteStockActivity.this.getButton.requestFocus();
	        }
		});
	}

	/**
	 * Reads the whole file, splits it on commas and gives each non-empty code positions 1, 2, 3 in
	 * file order, so "A,B," gives A=1 and B=2. A missing or unreadable file is only logged, and
	 * every listed code is subscribed either way.
	 */
	private void initOrderRequester() {
		try {
			byte[] objBuffer = new byte[1024];
			StringBuilder objOutput = new StringBuilder();
			FileInputStream objStream = openFileInput("sts.favstock");
			// Only the bytes each read returns are appended. The list is written with a trailing
			// comma, and empty items are skipped.
			int objCount;
			while ((objCount = objStream.read(objBuffer)) != -1) {
				String objLine = new String(objBuffer, 0, objCount);
				objOutput.append(objLine);
			}
			objStream.close();

			String[] objArray = objOutput.toString().trim().split(",");
			int objIndex = 1;
			for (String obj : objArray) {
				if (obj.equals("")) continue;

				stockIndexMap.put(obj, new Integer(objIndex));
				addRow(obj);

				objIndex++;
			}
		} catch (Exception ex) {
			Logger.error(ex.getMessage(), ex);
		}
		showSessionExpired();
	}

	/**
	 * Writes the codes in row order. Sorting the positions in a TreeSet and finding each one's key
	 * through indexOf works because a HashMap's keySet and values iterate in the same order, so
	 * {B=2, A=1} is written as "A,B,". Every code is unsubscribed afterwards, even if writing
	 * fails.
	 */
	private void initPortfolioRequester() {
		try {
			HashMap<String, Object> objMapper = new LinkedHashMap<String, Object>();
			List<String> objStocks = new ArrayList<String>(stockIndexMap.keySet());
			List<Integer> objIndices = new ArrayList<Integer>(stockIndexMap.values());

			TreeSet<Integer> objIndexArray = new TreeSet<Integer>(objIndices);
			for (Object objIndex : objIndexArray.toArray())
				objMapper.put(objStocks.get(objIndices.indexOf(objIndex)), objIndex);

			Set<String> objSet = objMapper.keySet();
			StringBuilder objBuilder = new StringBuilder();
			for (String objStock : objSet)
				objBuilder.append(objStock).append(",");

			FileOutputStream objStream = openFileOutput("sts.favstock",
					MODE_PRIVATE);
			objStream.write(objBuilder.toString().getBytes("UTF-8"));
			objStream.close();
		} catch (Exception ex) {
			Logger.error(ex.getMessage(), ex);
		}
		unsubscribeAll();
	}

	/**
	 * Offers "Name (CODE)" entries for the stocks the client manager holds; for one account type,
	 * only stocks whose category contains a given marker are included. Returns early if the input
	 * view was not found.
	 */
	private void initFavoriteRequester() {
		if (this.stockInput == null) return;
		List<String> objContents = new ArrayList<String>();

		Iterator<StatusRecord> objStocks = this.clientManager.getStocks().values().iterator();
		if (objStocks != null) {
			while (objStocks.hasNext()) {
				StatusRecord objStock = objStocks.next();
				StringBuffer objContent;
				if(AppConfig.accountType.equals("RG-SYARIAH")){
					if(!objStock.getCategory().contains("ISSI")) continue;
					objContent = new StringBuffer(objStock.getName());
				}else{
					objContent = new StringBuffer(objStock.getName());
				}
				objContent.append(" (");
				objContent.append(objStock.getCode());
				objContent.append(")");

				objContents.add(objContent.toString());
			}
		}

		WatchlistAdapter objAdapter = new WatchlistAdapter(
				this,
				cimb.android.itradecimb.R.layout.cmp_stocklistitem,
				objContents);
		this.stockInput.setAdapter(objAdapter);
	}

	/**
	 * The listener reads the code from the tapped row, stores it in stockCode and opens the
	 * removal confirmation.
	 */
	private void reloadTradingData() {
		rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView objStock = (TextView) v.findViewWithTag("FS_STOCK_ID");
				stockCode = objStock.getText().toString().trim();
				initMessageListeners();
			}
		};
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Standard Overrides
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void setupMenuButtons() {
		// Adds the toolbar to the screen root with a top margin from getSidebarOffset, then lets
		// the superclass set up its buttons.
		ViewGroup objMenuSource = (ViewGroup) findViewById(cimb.android.itradecimb.R.id.llRootFavoriteStock);

		LayoutInflater objInflater = LayoutInflater.from(this);
		View objMenuItem = objInflater.inflate(cimb.android.itradecimb.R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams objParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		objParams.setMargins(0, getSidebarOffset(), 0, 0);
		objMenuItem.setLayoutParams(objParams);
		objMenuSource.addView(objMenuItem);

		super.setupMenuButtons();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before super.onCreate and setContentView so that every TextView on this screen
		// gets the medium font.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				View view = createViewByName(name, context, attrs);
				if (view instanceof TextView) {
					applyFont(((TextView) view));
				}
				return view;
			}
		});

		super.onCreate(savedInstanceState);
		setContentView(cimb.android.itradecimb.R.layout.activity_favoritestock);

		// Views are found first, and the quote listener is registered before initOrderRequester
		// loads the saved list and subscribes its codes.
		initApplication();
		setupMenuButtons();
		loadColors();
		initClientManager();
		reloadTradingData();
		initSessionService();
		initFavoriteRequester();
		initOrderRequester();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater objInflater = getMenuInflater();
		objInflater.inflate(
				cimb.android.itradecimb.R.menu.detailquotesactivity_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before saving and unsubscribing, so no more refresh messages are
		// queued for a closing screen.
		if (this.priceListener != null) {
			this.clientManager.removeQuoteListener(this.priceListener);
		}
		initPortfolioRequester();
		super.onDestroy();
	}

	/**
	 * Each order or portfolio item stores the same key in AppConfig.screenAfterPin and opens that
	 * activity by key; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String activity = null;
		switch (item.getItemId()) {
		
		case cimb.android.itradecimb.R.id.mnuDQOrderBuy:
			AppConfig.screenAfterPin = "OrderBuy";
			activity = "OrderBuy";
			break;
		case cimb.android.itradecimb.R.id.mnuDQOrderList:
			AppConfig.screenAfterPin = "OrderList";
			activity = "OrderList";
			break;
		case cimb.android.itradecimb.R.id.mnuDQOrderWithdraw:
			AppConfig.screenAfterPin = "OrderWithdraw";
			activity = "OrderWithdraw";
			break;
		case cimb.android.itradecimb.R.id.mnuDQOrderSell:
			AppConfig.screenAfterPin = "OrderSell";
			activity = "OrderSell";
			break;
		case cimb.android.itradecimb.R.id.mnuDQOrderAmend:
			AppConfig.screenAfterPin = "OrderAmend";
			activity = "OrderAmend";
			break;
		case cimb.android.itradecimb.R.id.mnuDQPortfolio:
			AppConfig.screenAfterPin = "Portfolio";
			activity = "Portfolio";
			break;
		default:
			return super.onOptionsItemSelected(item);

		}
		openActivity(activity);
		return true;
	}
}
