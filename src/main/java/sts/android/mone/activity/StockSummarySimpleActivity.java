/*
 * Shows a price-volume table for one stock. Picking a suggestion, pressing Enter or tapping load
 * calls loadSummary, which fetches a PriceVolumeProfile on a new thread. It then posts back
 * through workerHandler to rebuild the table rows on the UI thread. lastPrice is seeded from the
 * picked stock's record and refreshed by quote notifications for AppConfig.lastStockCode, and it
 * decides each price cell's colour. The current pick is kept in lastStockCode, the shared title
 * view and the favourites. The quote listener is registered in onCreate and removed in onDestroy,
 * together with the last favourite.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.NoticeHandler;
import com.trading.app.data.model.StatusRecord;
import com.a.b.holders.SourceLink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sts.android.mone.AppConfig;
import sts.android.mone.adapter.WatchlistAdapter;
import sts.trading.api.StockApi;
import sts.trading.api.model.PriceVolumeLevel;
import sts.trading.api.model.PriceVolumeProfile;

public class StockSummarySimpleActivity extends BaseActivity
{

	private AutoCompleteTextView stockInput;
	private TextView stockNameView;
	private Button loadButton;
	
	/**
	 * Code currently added as a favourite; starts empty, so the first pick calls deleteFavorite
	 * with "".
	 */
	private String selectedStock = "";
	
	private TableRow headerRow;
	private TableLayout summaryTable;
	private LinearLayout container;
	private TextView cellView;
	private Handler workerHandler;
	/**
	 * Reference price for applyPriceColor; stays 0 until a stock is picked.
	 */
	private double lastPrice = 0.00d;
	private NoticeHandler quoteListener;
	/**
	 * Created in onCreate with no looper argument, so it is tied to the main thread and
	 * handleMessage may change lastPrice without locking.
	 */
	private Handler quoteHandler8;
	
	@SuppressWarnings("unchecked")
	private View createInflatedView(String name, Context context, AttributeSet attrs)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		
		try
		{
			view = inflater.createView(name, null, attrs);
		}
		catch (Exception e)
		{
			try
			{
				view = inflater.createView("android.widget." + name, null, attrs);
			}
			catch (Exception f)
			{
				view = null;
			}
		}
		
		return view;
	}
	
	/**
	 * Binds the views that every later step uses, including the inherited messageView. It also
	 * sets the bottom margin of llSSChild to the sidebar width.
	 */
	private void initApplication()
	{
		stockInput = (AutoCompleteTextView)findViewById(R.id.txtSSStock);
		stockNameView = (TextView)findViewById(R.id.txtSSStockName);
		messageView = (TextView)findViewById(R.id.lblFrmTitle);
		container = (LinearLayout)findViewById(R.id.llSSChild);
		loadButton = (Button)findViewById(R.id.btnSSLoad);
		summaryTable = (TableLayout)findViewById(R.id.tblStockSummary);
		headerRow = (TableRow)findViewById(R.id.trStockSummaryHeader);
		
		LinearLayout subcont = (LinearLayout)findViewById(R.id.llSSChild);
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)subcont.getLayoutParams();
		lllp.setMargins(0, 0, 0, getSidebarWidth());
	}

	private void applyFont(TextView view)
	{
		Typeface tf = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
		view.setTypeface(tf);
	}

	
	@SuppressWarnings("deprecation")
	private void loadSummary(final String stockId)
	{
		// The header row object is reused: the table is emptied and the header put back before the
		// new rows arrive.
		summaryTable.removeAllViewsInLayout();
		summaryTable.addView(headerRow);
		
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				// The network request runs on this background thread; only the runnables posted to
				// workerHandler touch views.
				StockApi sa = new StockApi("http://203.0.113.11:8081/");
				
				PriceVolumeProfile pv = null;
				
				try
				{
					pv = sa.getPriceVolume(stockId);
				}
				catch(Exception e)
				{
					// On failure pv stays null, so the user sees "Request timeout" and then, from
					// the post below, "Data Not Found !".
					workerHandler.post(new Runnable()
					{
						public void run()
						{
							showAlert(BaseActivity.AlertType.INFORMATION, "Request timeout");
						}
					});
				}
				
				final PriceVolumeProfile p = pv;
				
				workerHandler.post(new Runnable()
				{
					public void run()
					{
						if(p == null)
						{
							workerHandler.post(new Runnable()
							{
								public void run()
								{
									StockSummarySimpleActivity.this.showAlert(BaseActivity.AlertType.INFORMATION, "Data Not Found !");
								}
							});
							
						}
						else
						{
							// Rows are built only if the input is still non-empty when the data
							// arrives, so clearing the field first drops the result.
							String textval = stockInput.getText().toString();
							
							if(!textval.equals("") && !textval.equals(null) && p != null)
							{
								int loopSize = p.levels.size();
								
								PriceVolumeLevel vl = null;
								TableRow row = null;
								
								for(int o = 0; o < loopSize; o++)
								{
									vl = (PriceVolumeLevel)p.levels.elementAt(o);
									row = (TableRow)getLayoutInflater().inflate(R.layout.cmp_stocksummary, null);
									
									cellView = (TextView)row.findViewWithTag("SS_PRICE");
									cellView.setText(wholeNumberFormat.format(vl.price));
									// The cell's colour comes from comparing this level's price
									// with lastPrice.
									applyPriceColor(cellView, vl.price, lastPrice);
									
									
									cellView = (TextView)row.findViewWithTag("SS_LOT");
									
									// For example, volume 25000 gives 250 in the lot column and 25
									// in the volume column, before formatting.
									double lots = (double)vl.volume / 100.00;
									
									cellView.setText(wholeNumberFormat.format(lots));
									applyWhiteColor(cellView);
									
									cellView = (TextView)row.findViewWithTag("SS_VOLUME");
									
									double shares = (double)vl.volume / 1000.00;
									
									cellView.setText(wholeNumberFormat.format(shares));
									applyWhiteColor(cellView);
									
									summaryTable.addView(row);
								}
							}
							
						}
					}
				});
			}
		};
		
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Handles a pick from the suggestion list: it sets the current code, the title and the
	 * favourite, seeds lastPrice, then loads the table.
	 */
	private void loadColors()
	{
		stockInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The code is the first space-separated word of the item, e.g. "ABCD Some Name"
				// gives "ABCD".
				String test = ((String) parent.getItemAtPosition(position)).split(" ")[0];
				String stockID = test.trim();
				
				
				StatusRecord p = clientManager.getStock(stockID);
				
				
				StringBuffer sb = new StringBuffer(p.getName());
				stockInput.setText(sb.toString());
				stockNameView.setText(p.getCode());
				
				AppConfig.lastStockCode = stockID;
				// The Sharia suffix appears only for the "RG-SYARIAH" account type when the
				// stock's category contains "ISSI".
				if (AppConfig.accountType.equals("RG-SYARIAH") && p.getCategory().contains("ISSI"))
					MainTabActivity.titleView.setText(AppConfig.lastStockCode + "- Sharia Compliant");
				else
					MainTabActivity.titleView.setText(AppConfig.lastStockCode);

				// The previous favourite is removed only when the code changes, but addFavorite
				// runs on every pick.
				if(!selectedStock.equals(stockID))
				{
					deleteFavorite(selectedStock);
					selectedStock = stockID;
				}
				
				// Seeds the colouring reference from the record's getTorque before the table is
				// requested.
				lastPrice = clientManager.getStock(selectedStock).getTorque();
				addFavorite(selectedStock);

				toggleKeyboard();
				
				loadSummary(stockID);

			}
		});
	}
	
	/**
	 * Quote notifications are turned into Messages carrying the source title as QUOTE_CODE, so
	 * quoteHandler8 can filter them and update lastPrice on its own thread.
	 */
	private void initClientManager()
	{
		quoteHandler8 = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				Bundle dta = message.getData();
				
				// ignore updates for any stock other than the current one
				if(!AppConfig.lastStockCode.equals(dta.get("QUOTE_CODE")))
				{
					return;
				}
				
				final double speed = clientManager.getQuote(AppConfig.lastStockCode).getDepth();
				// Only a positive value replaces lastPrice; for example 0 keeps the previous
				// price.
				lastPrice = (speed <= 0.00) ? lastPrice : speed;
			}
		};
		
		quoteListener = new NoticeHandler()
		{
			@Override
			public void handle(Object c, SourceLink e)
			{
				Message message = new Message();
				Bundle dta = new Bundle();
				
				dta.putString("QUOTE_CODE", e.getSource().getTitle());
				
				message.setData(dta);
				quoteHandler8.sendMessage(message);
			}
		};
		
		clientManager.addQuoteListener(quoteListener);
	}
	
	/**
	 * Wires the load button and the input's key, long-press, click and touch handling.
	 */
	private void initSessionService()
	{
		loadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!stockInput.getText().toString().equals("") && !stockInput.getText().toString().equals(null))
				{
					// Needs at least three non-blank characters; the text is trimmed and
					// upper-cased, so " abc " loads "ABC". This path leaves lastStockCode, the
					// favourites and lastPrice unchanged.
					if(stockInput.getText().toString().trim().length() < 3)
					{
						return;
					}
					
					String textword = stockInput.getText().toString().trim().toUpperCase();
					
					loadSummary(textword);
				}
			}
		});
		
		stockInput.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// Only the key-down half of Enter loads; returning true consumes it, while the
					// key-up half falls through and returns false.
					if(event.getAction() == KeyEvent.ACTION_DOWN)
					{
						if(!stockInput.getText().toString().equals("") && stockInput.getText().toString().length() >= 3)
						{
							String textword = stockInput.getText().toString().trim().toUpperCase();
							
							loadSummary(textword);
						}
						
						return true;
					}
				}
				
				return false;
			}
		});
		
		stockInput.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if(!stockInput.getText().equals(null))
				{
					stockInput.selectAll();
				}
				
				return true;
			}
		});
		
		stockInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!(stockInput.getText() == null))
				{
					stockInput.selectAll();
				}				
			}
		});
		
		// A tap resets the screen: title back to "Trade Summary", both texts and lastStockCode
		// cleared, and the table emptied.
		stockInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!(stockInput.getText() == null))
				{
		
					MainTabActivity.titleView.setText("Trade Summary");
					stockInput.setText("");
					stockNameView.setText("");
					AppConfig.lastStockCode="";
					
					initOrderRequester();
				}
			}
		});
		// Runs the same reset for every touch event it receives and returns false, so normal focus
		// and keyboard handling still happen.
		stockInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(!(stockInput.getText() == null))
				{
		
					MainTabActivity.titleView.setText("Trade Summary");
					stockInput.setText("");
					stockNameView.setText("");
					AppConfig.lastStockCode="";
					
					initOrderRequester();
				}
				
				return false;
			}
		});
		
	}
	
	/**
	 * Empties the table, keeping only the header row.
	 */
	private void initOrderRequester()
	{
		summaryTable.removeAllViewsInLayout();
		summaryTable.addView(headerRow);
	}
	
	/**
	 * Returns early if the input is missing; otherwise it fills the suggestions with the name of
	 * each stock in clientManager.
	 */
	private void initPortfolioRequester()
	{
		// check for controls existence
		if(stockInput == null)
		{
			return;
		}
		
		// create arraylist
		List<String> items = new ArrayList<String>();
		
		// get watchlist from client manager
		Iterator<StatusRecord> quotes = clientManager.getStocks().values().iterator();
		
		// check for quotes validity
		if(quotes != null)
		{
			// iterate through quotes watchlist
			while(quotes.hasNext())
			{
				// append each quote to arraylist
				items.add(quotes.next().getName());
			}
		}
		
		WatchlistAdapter adapter = new WatchlistAdapter(this, R.layout.cmp_stocklistitem, items);
		
		stockInput.setAdapter(adapter);
	}
	
	/**
	 * Adds the toolbar, sized to its content and offset by getSidebarOffset, to the root layout
	 * before the base setup.
	 */
	@Override
	protected void setupMenuButtons()
	{
		LinearLayout.LayoutParams lllp;
		ViewGroup parentWidget = (ViewGroup)findViewById(R.id.llRootStockSummary);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View sidebarWidget = inflater.inflate(R.layout.cmp_toolbar, null);
		
		lllp = new LinearLayout.LayoutParams (
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lllp.setMargins(0, getSidebarOffset(), 0, 0);
		sidebarWidget.setLayoutParams(lllp);
		
		parentWidget.addView(sidebarWidget);
		
		super.setupMenuButtons();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Installed before setContentView so each TextView in the layout gets the ClearSans font.
		getLayoutInflater().setFactory(new LayoutInflater.Factory()
		{
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs)
			{
				View view = createInflatedView(name, context, attrs);
				
				if(view instanceof TextView)
				{
					applyFont((TextView)view);
				}
				
				return view;
			}
		});
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stocksummarysimple);
		

		initApplication();
		
		setupMenuButtons();
		
		//init & load widgets
		loadColors();
		
		// init additional functions
		initSessionService();
		
		// init client manager
		initClientManager();
		
		// init application session
		initPortfolioRequester();
		
		// Created last, yet onResume, which runs after onCreate, is the earliest caller of
		// loadSummary that posts to it.
		workerHandler = new Handler();
	}
	
	@Override
	protected void onDestroy()
	{
		// Removes the favourite for the last picked code and unregisters the quote listener, so
		// updates stop reaching this activity.
		if(!AppConfig.lastStockCode.equals(""))
		{
			deleteFavorite(AppConfig.lastStockCode);	
		}
		
		clientManager.removeQuoteListener(quoteListener);
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		// check for parameter existence
		if(AppConfig.lastStockCode != "" && AppConfig.lastStockCode != null)
		{
			StatusRecord p = clientManager.getStock(AppConfig.lastStockCode);
			stockInput.setText(p.getName());
			stockNameView.setText(p.getCode());
			
			// Requests the summary with the record's getName() value as the stock id.
			loadSummary(p.getName());
		}
		else
		{
			stockInput.setText("");
			stockNameView.setText("");
			initOrderRequester();
		}
		
		super.onResume();
	}
}
