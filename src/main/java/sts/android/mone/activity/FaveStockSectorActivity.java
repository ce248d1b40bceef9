/*
 * Shows a table of the stocks whose category contains the sector or index picked in a spinner,
 * keeps their quote columns up to date, and restores the picked sector on resume. onCreate finds
 * the views, registers a quote listener, wires the refresh button, row clicks and spinner
 * selection, fills the spinner and then runs a first load. A load empties the table through
 * removeFavorite2, then walks the client manager's stock map in key order and adds each matching
 * stock both as a table row and as a favorite through favoriteRequester. favoriteRowPositions
 * links each shown stock code to its child index in favoriteTable; it is shared by the add and
 * remove paths, the quote listener and refreshStockRow, and suppressUpdates holds back refreshes
 * while those indexes are being shifted. The spinner position is written to a private file on
 * selection and read back in onResume.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.core.log.Logger;
import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.StatusRecord;
import com.brilaria.core.api.NoticeHandler;
import com.a.b.holders.SourceLink;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import sts.android.mone.AppConfig;

public class FaveStockSectorActivity extends BaseActivity {
	
	/**
	 * Created in getNonce on the main thread; initSessionService posts its load work here so the
	 * table is changed only on that thread.
	 */
	private Handler uiHandler9;
	/**
	 * Receives one message per quote update, carrying the stock code under FS_STOCK_ID, and
	 * refreshes that row on the main thread.
	 */
	private Handler quoteHandler9;
	private NoticeHandler quoteListener;

	/**
	 * Set just before the load thread starts and cleared once that thread has posted its work, so
	 * a second request in that window is ignored.
	 */
	private boolean loadingSectors;
	
	private Spinner sectorSpinner;
	private Button refreshButton;
	
	private TableLayout favoriteTable;
	private TableRow headerRow;
	
	private View.OnClickListener rowClickListener;
	
	/**
	 * Stock code to child index in favoriteTable. addFavorite2 gives the first stock index 1, so
	 * index 0 is never assigned to a stock.
	 */
	private HashMap<String, Integer> favoriteRowPositions = new HashMap<String, Integer>();
	private HashMap<String, Integer> favoriteRowIndexes = new HashMap<String, Integer>();
	/**
	 * Replaced by the client manager's stock map at each load.
	 */
	private HashMap<String, StatusRecord> sectorStocks = new HashMap<String, StatusRecord>();
	
	/**
	 * While true, refreshStockRow returns at once, so no row is read through an index that
	 * removeFavorite2 is still shifting.
	 */
	private boolean suppressUpdates;
	private int selectedSectorIndex;

	List<String> sectorNames = new ArrayList<String>();
	int sectorIndex = 0;
	
	/**
	 * Returns early when the spinner was not found, so getNonce must run first. Because the names
	 * are sorted before being bound, a saved spinner position refers to the sorted order and not
	 * to the order in which they are added.
	 */
	private void initMessageListeners()
    {
		if (sectorSpinner == null) return;	
		
		sectorNames.add("AGRI");
		sectorNames.add("MINING");
		sectorNames.add("BASIC-IND");
		sectorNames.add("MISC-IND");
		sectorNames.add("CONSUMER");
		sectorNames.add("PROPERTY");
		sectorNames.add("INFRASTRUC");
		sectorNames.add("FINANCE");
		sectorNames.add("TRADE");
		sectorNames.add("MANUFACTUR");
		sectorNames.add("LQ45");
		sectorNames.add("JII");
		sectorNames.add("MBX");
		sectorNames.add("DBX");
		sectorNames.add("KOMPAS100");
		sectorNames.add("BISNIS-27");
		sectorNames.add("PEFINDO25");
		sectorNames.add("SRI-KEHATI");
		sectorNames.add("IDX30");
		
		Collections.sort(sectorNames);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, cimb.android.itradecimb.R.layout.cmp_spinneritem, sectorNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sectorSpinner.setPromptId(cimb.android.itradecimb.R.string.sector);
        sectorSpinner.setAdapter(adapter);
        
    }

	/**
	 * Tries the tag name as given, then with the android.widget. prefix. It returns null when both
	 * attempts throw, and the factory in onCreate passes that null on.
	 */
	private View createCustomView (String name, Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
	    View view = null;
	    try {
	        view = inflater.createView(name, null, attrs);
	    } catch (Exception e) {
	        try {
	            view = inflater.createView("android.widget." + name, null, attrs);
	        } catch (Exception e1) {}
	    }
	    return view;
	 
	}
	
	/**
	 * Must run after setContentView, because every lookup here searches the inflated layout. The
	 * bottom margin of the main layout is set to the sidebar width.
	 */
	private void getNonce()
    {
        sectorSpinner = (Spinner)findViewById(cimb.android.itradecimb.R.id.cboFSSector);
        refreshButton = (Button)findViewById(cimb.android.itradecimb.R.id.btnFSSRefresh);
        favoriteTable = (TableLayout)findViewById(cimb.android.itradecimb.R.id.tblFSFavoriteStock);
    	headerRow = (TableRow)findViewById(cimb.android.itradecimb.R.id.trFSHeader);
    	
    	uiHandler9 = new Handler();
    	
    	LinearLayout mainLayout = (LinearLayout)findViewById(cimb.android.itradecimb.R.id.llwebnews);
    	((LinearLayout.LayoutParams)mainLayout.getLayoutParams()).setMargins(0, 0, 0,this.getSidebarWidth());
    	
    }
	
	private void applyTypeface (TextView text)
	{
		text.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}	
	
	/**
	 * Reads the latest quote for the stock from the client manager and writes six values into the
	 * row's tagged cells. Price cells are coloured against the value from getDepth, and the change
	 * cell against zero. Any exception is printed and dropped, so a failure partway through leaves
	 * the row partly updated.
	 */
	private void refreshStockRow (String stockEntry) {
		try {
			if (suppressUpdates) return;

			Integer rowIndex = this.favoriteRowPositions.get(stockEntry);
			if (rowIndex == null) return;

			// The stored index only points at the right row while favoriteRowPositions matches the
			// table's child order.
			View favoriteRow = this.favoriteTable.getChildAt(rowIndex.intValue());

			FieldParser stockRecord = this.clientManager.getQuote(stockEntry);
			if (stockRecord.equals(null)) return;

			double quantityBuy = stockRecord.getRatio();
			double priceBuy = stockRecord.getPrice();
			double priceOffer = stockRecord.getWeight();
			double quantityOffer = stockRecord.getRate();
			double lastPrice = stockRecord.getTax();
			double priceChange = stockRecord.getDepth();
			double changeRatio = stockRecord.getOffset();
			
			TextView text = (TextView)favoriteRow.findViewWithTag("FS_B_LOT");
			text.setText(wholeNumberFormat.format(quantityBuy));

			text = (TextView)favoriteRow.findViewWithTag("FS_B_PRICE");
			text.setText(wholeNumberFormat.format(priceBuy));
			applyPriceColor(text, priceBuy, priceChange);

			text = (TextView)favoriteRow.findViewWithTag("FS_O_PRICE");
			text.setText(wholeNumberFormat.format(priceOffer));
			applyPriceColor(text, priceOffer, priceChange);

			text = (TextView)favoriteRow.findViewWithTag("FS_O_LOT");
			text.setText(wholeNumberFormat.format(quantityOffer));

			text = (TextView)favoriteRow.findViewWithTag("FS_LAST");
			text.setText(wholeNumberFormat.format(lastPrice));
			applyPriceColor(text, lastPrice, priceChange);
			
			text = (TextView)favoriteRow.findViewWithTag("FS_CHG");
			text.setText(wholeNumberFormat.format(changeRatio));
			applyPriceColor(text, changeRatio, 0);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * rowClickListener must already exist, which is why onCreate runs initFavoriteRequester before
	 * the first load. The row is appended at the end of the table.
	 */
	private void addStockRow (String stockEntry) {

		View favoriteRow = getLayoutInflater().inflate(cimb.android.itradecimb.R.layout.cmp_favoritestock, null);
		TextView stockName = (TextView)favoriteRow.findViewWithTag("FS_STOCK_ID");
		stockName.setText(stockEntry);

		favoriteRow.setOnClickListener(rowClickListener);	
		this.favoriteTable.addView(favoriteRow);
	}
	
	/**
	 * A stock already in the map is ignored. A new stock gets size()+1, so with two stocks listed
	 * the third gets 3, which is its child index when one row sits ahead of the listed stocks. The
	 * map is updated before the view is appended.
	 */
	private void addFavorite2(String stockEntry){

		if (this.favoriteRowPositions.get(stockEntry) != null) return;

		this.favoriteRowPositions.put(stockEntry, Integer.valueOf(this.favoriteRowPositions.size() + 1));

		persistAddFavorite(stockEntry);
		addStockRow(stockEntry);

	}
	

	/**
	 * Every stock below the removed row moves up one place. For example, removing the stock at 2
	 * while others sit at 1, 3 and 4 leaves 1, 2 and 3. The removed entry is deleted from the map
	 * before the loop, so the loop never sees it.
	 */
	private void removeFavorite2 (String stockEntry)
    {
		suppressUpdates=true;
		
		if (this.favoriteRowPositions.get(stockEntry) == null) {
			suppressUpdates=false;
			return;
		}

		Integer rowIndex = (Integer)this.favoriteRowPositions.get(stockEntry);
		this.favoriteRowPositions.remove(stockEntry);

		// Shift the positions of the rows below the removed one
		for (String stockName: this.favoriteRowPositions.keySet()) {
			int stockRowIndex = ((Integer)this.favoriteRowPositions.get(stockName)).intValue();

			if (stockRowIndex > rowIndex.intValue())
				this.favoriteRowPositions.put(stockName, Integer.valueOf(stockRowIndex - 1));
		}

		persistRemoveFavorite(stockEntry);
		this.favoriteTable.removeViewAt(rowIndex.intValue());
		suppressUpdates=false;
    }
	
	/**
	 * Overwrites sts.sectorid with the sector name in UTF-8. Failures are only logged.
	 */
	private void saveSector(String sector){
		try{
			FileOutputStream out = openFileOutput("sts.sectorid", Context.MODE_PRIVATE);
			String _sector = sector;
            out.write(("" + _sector).getBytes("UTF-8"));
            out.close();
		}catch(Exception ex){
			Logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Stores the spinner position as decimal text in sts.sectorindexid, which reloadTradingData
	 * reads back in onResume.
	 */
	private void saveSectorIndex(String sectorIndex){
		try{
			FileOutputStream out = openFileOutput("sts.sectorindexid", Context.MODE_PRIVATE);
			String _index = sectorIndex;
            out.write(("" + _index).getBytes("UTF-8"));
            out.close();
		}catch(Exception ex){
			Logger.error(ex.getMessage(), ex);
		}
	}

	
	private void persistAddFavorite(String stock){
		favoriteRequester.sendWithEcho(stock, false);
		favoriteRequester.sendPositive(stock);
	}
	
	/**
	 * The listener passes on only the stock code, in a message to quoteHandler9, so the view work
	 * runs on the main thread. Stocks that are not listed are dropped before any message is built.
	 * onDestroy unregisters the listener.
	 */
	private void loadColors (){
		quoteHandler9 = new Handler ()
        {
            @Override
            public void handleMessage (Message msg)
            {
            	Bundle b = msg.getData();
            	FaveStockSectorActivity.this.refreshStockRow(b.getString("FS_STOCK_ID"));
            }
        };
    
        // Forwards quote updates of listed stocks to the UI thread
        quoteListener = new NoticeHandler ()
        {
			@Override
			public void handle(Object handle, SourceLink data) {
		    	FieldParser stock = data.getSource();
				if (FaveStockSectorActivity.this.favoriteRowPositions.get(stock.getTitle()) == null) return;
				Message msg = new Message ();
				Bundle b = new Bundle ();
				b.putString("FS_STOCK_ID", stock.getTitle());
				msg.setData(b);
				quoteHandler9.sendMessage(msg);
			}
        };
        
        clientManager.addQuoteListener(quoteListener);
    }
	
	private void persistRemoveFavorite(String stock){
		favoriteRequester.sendNegative(stock);
	}
	
	/**
	 * Passes the first cell's text of each child row to removeFavorite2. Text that is not a listed
	 * stock, such as a header label, is left alone. Removing a row moves the later rows up while i
	 * still advances, so one pass leaves some rows behind; initSessionService calls this ten
	 * times. An exception in one row is printed and the loop goes on.
	 */
	private void initClientManager(){
		int totalRows = this.favoriteTable.getChildCount();

		for (int i = 0; i < totalRows; i++)
			try {
				
				TableRow row = (TableRow)this.favoriteTable.getChildAt(i);
				TextView stockName = (TextView)row.getChildAt(0);
				
				String stockEntry = stockName.getText().toString();
				
				removeFavorite2(stockEntry);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * The new thread only posts the work to uiHandler9, so the clearing, the filtering and the 200
	 * ms sleep all run on the main thread. loadingSectors is cleared as soon as the post is made,
	 * not when the work ends.
	 */
	private void initSessionService(){
		if (loadingSectors) return;
		Thread thread =  new Thread(new Runnable(){
			public void run() {
				uiHandler9.post(new Runnable() {
					public void run() 
					{
						try {
							
							Thread.sleep(200);
							
							// Throws if no item is selected. The exception is caught below, so
							// nothing is loaded.
							String searchTerm = FaveStockSectorActivity.this.sectorSpinner.getSelectedItem().toString();

							for (int i=0;i<10;i++){
								initClientManager();
							}
							
							HashMap<String, StatusRecord> unsorted = FaveStockSectorActivity.this.clientManager.getStocks();
							FaveStockSectorActivity.this.sectorStocks = unsorted;

							// Copying the map into a TreeMap makes stocks get added in ascending
							// key order.
							TreeMap<String, StatusRecord> sorted = new TreeMap<String, StatusRecord>(FaveStockSectorActivity.this.sectorStocks);
							Iterator itr = sorted.values().iterator();

							// All passes share one iterator, so only the first pass adds stocks
							// and the later ones find it used up.
							for (int j = 0; j < FaveStockSectorActivity.this.sectorStocks.size(); j++) {

								if (itr != null) {
									while (itr.hasNext()) {
										StatusRecord stockRecord = (StatusRecord) itr.next();
										// A case-insensitive substring test: category "Finance"
										// matches the selection FINANCE.
										if (stockRecord.getCategory().toString().toLowerCase().contains(searchTerm.toString().toLowerCase())) {
											FaveStockSectorActivity.this.addFavorite2(stockRecord.getName());
										}
									}
								}
							}
							
							saveSector(searchTerm);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				loadingSectors=false;
			}
		});
		loadingSectors=true;
		thread.start();
	}
	
	/**
	 * On each selection, records the position, starts a load and saves both the name and the
	 * position.
	 */
	private void initOrderRequester(){
		sectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String searchTerm = FaveStockSectorActivity.this.sectorSpinner.getSelectedItem().toString();
				selectedSectorIndex = position;
				initSessionService();
				
				saveSector(searchTerm);
				saveSectorIndex(String.valueOf(selectedSectorIndex));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
	
			}
		});
	}
	
	private void initPortfolioRequester(){
		refreshButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				initSessionService();
			}
		});
	}
	
	/**
	 * Stores the clicked row's stock code in AppConfig.lastSearch before opening
	 * DetailQuotesActivity with FAVE set to true.
	 */
	private void initFavoriteRequester(){
		rowClickListener = new View.OnClickListener()
        {
			public void onClick (View view)
			{
				
				AppConfig.lastSearch =
						((TextView)view.findViewWithTag("FS_STOCK_ID")).getText().toString();
				Intent detailQuoteActivity = new Intent(FaveStockSectorActivity.this, DetailQuotesActivity.class);
				detailQuoteActivity.putExtra("FAVE", true);
				startActivity(detailQuoteActivity);
				
			}
		};
	}
	
	/**
	 * Returns the saved spinner position as text, "0" when the file is empty, or null when reading
	 * fails. A null makes Integer.parseInt in onResume throw NumberFormatException, which onResume
	 * catches.
	 */
	private String reloadTradingData(){
		String dataSectorValue = null;
		
		try {
		    // Read the file back
		    byte buffer[] = new byte[1024];
		    StringBuilder dataRead = new StringBuilder ();
		    FileInputStream fileRead;
		    
		    fileRead = openFileInput("sts.sectorindexid");

		    // Each chunk is turned into text from the whole 1024-byte buffer, but a fresh buffer
		    // is zero-filled and trim strips characters up to U+0020. So a file holding "3" reads
		    // back as "3".
		    while (fileRead.read(buffer) != -1)
		          dataRead.append(new String(buffer));
		    
		    fileRead.close();
		    
		    dataSectorValue 		= dataRead.toString().trim();
		    
		    if(dataSectorValue.equals("") || dataSectorValue.equals(null)) {
		    	dataSectorValue = "0";
		    }
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		}
		
		return dataSectorValue;
	}
	
	/*
	 * Lifecycle
	 */
	@Override
	protected void setupMenuButtons()
    {
		// The toolbar is inflated, given a top margin equal to the sidebar offset and appended to
		// the root layout before the base class sets up its buttons.
		ViewGroup parentLayout = (ViewGroup)findViewById(cimb.android.itradecimb.R.id.llRootFavoriteStock);
        View toolbarLayout = LayoutInflater.from(this).inflate(cimb.android.itradecimb.R.layout.cmp_toolbar, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, this.getSidebarOffset(), 0, 0);
        toolbarLayout.setLayoutParams(layoutParams);

        parentLayout.addView(toolbarLayout);
    	
    	super.setupMenuButtons();
    	
    }
	
	@Override
    public void onConfigurationChanged (Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * The factory is installed before setContentView so every TextView inflated from the layout
	 * gets the font. The calls that follow depend on their order: views are found first, row
	 * clicks are wired before any row is added, and the spinner's adapter is set before
	 * initSessionService reads the selection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        final FaveStockSectorActivity local = this;
        this.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = local.createCustomView(name, context, attrs);
				if (view instanceof TextView) local.applyTypeface((TextView)view);
				return view;
			}
        });
        super.onCreate(savedInstanceState);
        this.setContentView(cimb.android.itradecimb.R.layout.activity_favestocksector);
        
        this.setupMenuButtons();
        this.getNonce();
        this.loadColors();
        this.initPortfolioRequester();
        this.initFavoriteRequester();
        this.initOrderRequester();
        this.initMessageListeners();
        this.initSessionService();
        
    }
	
	/**
	 * Sends the first-cell text of each row after child 0 to removeFavorite, then unregisters the
	 * quote listener.
	 */
	@Override
	protected void onDestroy ()
	{
		int totalRows = this.favoriteTable.getChildCount();

		for (int i = 1; i < totalRows; i++) {
				
				TableRow row = (TableRow)this.favoriteTable.getChildAt(i);
				TextView stockName = (TextView)row.getChildAt(0);
				
				String stockEntry = stockName.getText().toString();
				
				removeFavorite(stockEntry);
				
		}
		
		if (quoteListener != null) clientManager.removeQuoteListener(quoteListener);
    	super.onDestroy();
	}
	
	/**
	 * A changed selection reaches the listener set in initOrderRequester, which reloads the table
	 * for the restored sector.
	 */
	@Override
	protected void onResume(){
		String index = reloadTradingData();
		
		try{
			this.sectorSpinner.setSelection(Integer.parseInt(index));
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
		}

		super.onResume();
	}
}
