/*
 * Shows a rolling live trade grid that is limited to stocks listed in the sts.favstock file. On
 * create it reads that comma-separated list, builds a grid of TextView cells sized to the screen
 * height, registers a trade listener and asks favoriteRequester to start the live feed; onDestroy
 * unregisters the listener and sends the stop request. For each trade in a listed stock, the
 * listener takes the next row number, going back to row 0 and flipping the colour flag after the
 * last row, and posts the trade to tradeHandler4, which fills that row's seven cells on the main
 * thread. While the grid is being rebuilt, rebuilding makes the handler drop incoming trades.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.trading.app.data.model.Summary;
import com.trading.app.data.model.StatusRecord;
import com.brilaria.core.api.CloseHandler;
import com.a.b.holders.FontLink;
import com.app.core.log.Logger;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

public class FaveStockTradeActivity extends BaseActivity {
	
	/**
	 * Holds one entry per column, in the same order as the cells written by tradeHandler4: time,
	 * stock, volume, price, amount, then the two text codes.
	 */
	private static final int[] columnGravities = {Gravity.LEFT, Gravity.LEFT, Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT, Gravity.CENTER, Gravity.CENTER};
	
	private TableLayout liveTable;
	private TableRow headerRow;

	private int rowCount;
	/**
	 * The next grid row to fill. Only the trade listener advances or resets it.
	 */
	private int rowCursor;
	/**
	 * Indexed as [row][column] and replaced on each rebuild.
	 */
	private TextView[][] cells;
	
	private int foreColor;
	private int alternateForeColor;
	private int domesticColor;
	private int foreignColor;
	
	private boolean rebuilding;
	/**
	 * Flipped each time the cursor goes back to row 0 and copied into every message, so the time
	 * cell's colour shows which pass over the grid wrote the row.
	 */
	private boolean alternateColor;
	
	private Handler handler;
	private Handler tradeHandler4;
	private CloseHandler tradeListener;

	/**
	 * Stock code to its 1-based place in sts.favstock. Only the keys are used, as the filter for
	 * incoming trades.
	 */
	private HashMap<String, Integer> favoriteRows = new HashMap();

	private View createCustomView (String name, Context context, AttributeSet attrs) 
	{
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
	
	private void getNonce()
    {
    	liveTable = (TableLayout)findViewById(cimb.android.itradecimb.R.id.tblLTLiveTrade);
    	headerRow = (TableRow)findViewById(cimb.android.itradecimb.R.id.trLTHeader);
    	
    	foreColor = this.resources.getColor(cimb.android.itradecimb.R.color.livetrade_forecolor);
    	alternateForeColor = this.resources.getColor(cimb.android.itradecimb.R.color.livetrade_alternateforecolor);
    	domesticColor = this.resources.getColor(cimb.android.itradecimb.R.color.livetrade_domesticcolor);
    	foreignColor = this.resources.getColor(cimb.android.itradecimb.R.color.livetrade_foreigncolor);
    	
    	handler = new Handler();
    }

	private void applyTypeface (TextView text)
	{
		text.setTypeface(TypefaceCache.loadTypeface("fonts/Gotham-Medium.otf", getBaseContext()));
	}

	private void loadColors ()
	{
		tradeHandler4 = new Handler ()
        {
            @Override
            public void handleMessage (Message msg)
            {
            	// Trades that arrive during a rebuild are dropped, because their row number was
            	// picked for a grid that is being replaced.
            	if (rebuilding) return;
            	
            	Bundle b = msg.getData();
            	
            	int row = b.getInt("LIVE_TRADE_ROW");
            	boolean alternateColor = b.getBoolean("LIVE_TRADE_ALT_COLOR");
            	Summary summary = (Summary) b.getSerializable("LIVE_TRADE_DATA");
            	
            	// Looked up outside the try, and its getPower value is the divisor for the price
            	// column.
            	StatusRecord stock = clientManager.getStock(summary.getTitle());
            	
            	try {
            		// Turns a six-digit label into clock form: "093015" becomes "09:3015" after
            		// the first insert and "09:30:15" after the second.
            		StringBuffer time = new StringBuffer(summary.getLabel());
            		time.insert(2, ":");
            		time.insert(5, ":");

            		String stockName 	= summary.getTitle();
            		String marketType 	= summary.getStatus();
            		String marketStatus = summary.getSource();
        			String stockStatus 	= summary.getNote();
            		String marketSector = summary.getKind();
        			double tradeVolume 	= summary.getNet();
        			double tradeAmount 	= summary.getFee();
        			double tradePrice 	= summary.getGross();
        			double papers 		= stock.getPower();

            		cells[row][0].setText(time.toString());
            		cells[row][1].setText(stockName);
            		cells[row][2].setText(wholeNumberFormat.format(tradeVolume));
            		cells[row][3].setText(wholeNumberFormat.format(tradePrice / papers));
            		cells[row][4].setText(wholeNumberFormat.format(tradeAmount));
            		cells[row][5].setText(marketType);
            		cells[row][6].setText(stockStatus);
            		
            		applyWhiteColor(cells[row][0]);
            		applyWhiteColor(cells[row][1]);
            		// All three numeric cells are coloured by the trade amount measured against
            		// zero.
            		applyPriceColor(cells[row][2], tradeAmount, 0);
            		applyPriceColor(cells[row][3], tradeAmount, 0);
            		applyPriceColor(cells[row][4], tradeAmount, 0);
            		applyWhiteColor(cells[row][5]);
            		applyWhiteColor(cells[row][6]);
            		
            		if (alternateColor) cells[row][0].setTextColor(alternateForeColor);
            		else cells[row][0].setTextColor(foreColor);
            		// Columns 5 and 6 take the domestic colour when their code is "D" and the
            		// foreign colour otherwise. Their codes come from getSource and getKind, not
            		// from the text shown in those cells.
            		if (marketStatus.equals("D")) cells[row][5].setTextColor(domesticColor);
            		else cells[row][5].setTextColor(foreignColor);
            		if (marketSector.equals("D")) cells[row][6].setTextColor(domesticColor);
            		else cells[row][6].setTextColor(foreignColor);
            		
            	} catch (Exception e) {}
            }
        };
    
        tradeListener = new CloseHandler ()
        {
			@Override
			public void handle(Object handle, FontLink data) 
			{
		    	// Wrap around to the first row and switch the row color
		    	if (rowCursor > rowCount - 1)
		    	{
		    		rowCursor = 0;
		    		alternateColor = !alternateColor;
		    	}
		    	
		    	Summary summary = data.getFont();
				if (favoriteRows.size() < 0) return;
				
				// Compares the trade's title with each listed code in turn. Since the keys are
				// unique, a trade gets at most one row, and the cursor advances only after the row
				// number is taken.
				Iterator it = favoriteRows.keySet().iterator();
				while (it.hasNext())
				{
					if (summary.getTitle().equals(it.next())) {
						Message msg = new Message ();
						Bundle b = new Bundle ();
						b.putInt("LIVE_TRADE_ROW", rowCursor++);
						b.putBoolean("LIVE_TRADE_ALT_COLOR", alternateColor);
						b.putSerializable("LIVE_TRADE_DATA", summary);
						msg.setData(b);
						tradeHandler4.sendMessage(msg);
					}
				}
			}
        };
        
        clientManager.addCloseHandler(tradeListener);
    }

	/**
	 * Rebuilds the grid to fit the current screen height: the table is cleared, the header is
	 * added back and one TextView is made per cell. The row count uses integer division, so a
	 * height of 800 gives (800 - 150) / 20 - 1 = 31. rowCursor is not reset; if it now lies past
	 * the last row, the listener's wrap check resets it on the next trade.
	 */
	private void initClientManager()
    {
        int height = getWindowManager().getDefaultDisplay().getHeight();
    	
    	rebuilding = true;
    	liveTable.removeAllViewsInLayout();
    	liveTable.addView(headerRow);
    	
    	rowCount = (height - 150) / 20 - 1;
    	cells = new TextView [rowCount][7];
    	
    	for (int r = 0; r < rowCount; r++)
    	{
    		TableRow row = new TableRow (this);
    		for (int c = 0; c < 7; c++)
    		{
    			cells[r][c] = new TextView (this, null, cimb.android.itradecimb.R.style.textview_bright);
    			cells[r][c].setPadding(3, 3, 3, 3);
    			cells[r][c].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    			cells[r][c].setGravity(columnGravities[c]);
    			
    			row.addView(cells[r][c]);
    		}
    		liveTable.addView(row);
    	}
    	
    	rebuilding = false;
    	
    }
	
	/**
	 * Paired with initOrderRequester, which onDestroy calls to stop the feed.
	 */
	private void initSessionService()
	{
		favoriteRequester.sendLiveStart();
	}
	
	private void initOrderRequester()
	{		
		favoriteRequester.sendLiveStop();
	}
	
	/**
	 * Appends only the bytes actually read from each chunk. Empty entries are skipped, so
	 * "AAA,,BBB," maps AAA to 1 and BBB to 2. A repeated code keeps the later number. If the file
	 * is missing, the error is logged and the map stays empty, so no trades are shown.
	 */
	private void initPortfolioRequester()
	{
		try {
		    byte buffer[] = new byte[1024];
		    StringBuilder dataRead = new StringBuilder ();
		    FileInputStream fileRead;
		    
		    fileRead = openFileInput("sts.favstock");

		    int bytesRead;
		    while ((bytesRead = fileRead.read(buffer)) != -1)
		          dataRead.append(new String(buffer, 0, bytesRead));
		    
		    fileRead.close();

		    String stockEntry = dataRead.toString().trim();
			String[] stockArray = stockEntry.split(",");
			int stockIndex = 1;
			for(String stock : stockArray) {
				if (!stock.equals("")) {
					this.favoriteRows.put(stock, new Integer(stockIndex++));
				}
			}

		} catch (Exception e) {
		    Logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Rebuilds the grid so the row count matches the new screen height.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	
    	initClientManager();
    }
	
	/**
	 * The font factory is installed before the layout is inflated. The favourites are loaded
	 * before the listener is registered, and the grid is built before the feed starts, so the
	 * handler has cells ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        final FaveStockTradeActivity local = this;
        this.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = local.createCustomView(name, context, attrs);
				if (view instanceof TextView) local.applyTypeface((TextView)view);
				return view;
			}
        });
        super.onCreate(savedInstanceState);
        this.setContentView(cimb.android.itradecimb.R.layout.activity_favestocktrade);
        
        this.getNonce();
        this.initPortfolioRequester();
        this.loadColors();
        this.initClientManager();
        this.initSessionService();
	}
	
	@Override
	protected void onDestroy ()
	{
		// The listener is removed before the stop request is sent.
		clientManager.removeCloseHandler(tradeListener);
		this.initOrderRequester();
    	super.onDestroy();
	}
}
