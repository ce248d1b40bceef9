/*
 * Shows a web page for a stock that the user picks in an auto-complete field. The URL is built
 * from the first four characters of the field's text and loaded into the WebView. A
 * layout-inflater factory, installed before the layout is inflated, gives every inflated TextView
 * a custom typeface. onCreate looks up the input and button first, then attaches the listeners,
 * then fills the suggestion list with the name of each stock held by clientManager. onResume
 * reloads the page for the code in AppConfig.lastStockCode, which the item-pick handler also
 * writes and shows in the shared MainTabActivity.titleView.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.StatusRecord;
import com.app.core.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sts.android.mone.AppConfig;
import sts.android.mone.adapter.WatchlistAdapter;

public class StockSummaryActivity_Web_Simple extends BaseActivity 
{
	private AutoCompleteTextView stockInput;
	private Button loadButton;
	/**
	 * Bound in onCreate; initOrderRequester loads every page into it.
	 */
	private WebView webView;
	
	// details view layout params
	private static final FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
 
	/**
	 * Tries the tag name as a full class name first, then with the "android.widget." prefix, so
	 * "TextView" resolves on the second attempt. If both fail it returns null, and the inflater
	 * then creates the view its usual way.
	 */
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
	 * Called by the inflater factory for each inflated TextView, so the font is fetched through
	 * TypefaceCache once per view.
	 */
	private void applyFont(TextView view)
	{
		Typeface tf = TypefaceCache.loadTypeface("fonts/Ubuntu-B.ttf", getBaseContext());
		view.setTypeface(tf);
	}
	
	/**
	 * Only looks up the input and button; it must run before initClientManager, which dereferences
	 * both.
	 */
	private void loadColors()
	{
		stockInput = (AutoCompleteTextView)findViewById(R.id.txtSSStock);
		loadButton = (Button)findViewById(R.id.btnSSLoad);
	}
	
	private void initClientManager()
	{
		loadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Requires at least four characters because initOrderRequester takes
				// substring(0,4): "ABCD" loads, "ABC" does nothing.
				if(!stockInput.getText().toString().equals("") && stockInput.getText().toString().length() >= 4)
				{
					toggleKeyboard();
					
					initOrderRequester();
				}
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
		
		// Tapping the field empties it so a new code can be typed.
		stockInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!(stockInput.getText() == null))
				{
					stockInput.setText("");
				}
			}
		});
		
		stockInput.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter or Tab with any non-empty text triggers a load. An entry under four
				// characters makes substring throw inside initOrderRequester, which catches it, so
				// nothing loads.
				if((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB) && 
						!stockInput.getText().toString().equals(""))
				{
					toggleKeyboard();
					
					initOrderRequester();
				}
				
				// Returning false leaves the key to normal handling as well.
				return false;
			}
		});
	}
	
	private void initSessionService()
	{
		try
		{
			stockInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
				{
					// The page is requested from the picked text before the first four characters
					// are stored as the last stock code.
					initOrderRequester();
					
					AppConfig.lastStockCode = stockInput.getText().toString().substring(0, 4);
					MainTabActivity.titleView.setText(AppConfig.lastStockCode);
				}
			});
		}
		catch(Exception ex)
		{
			Logger.error(ex.getMessage(), ex);
		}
	}
	
	private void initOrderRequester()
	{
		try
		{
			// The stock query parameter is the first four characters of the input, for example
			// "ABCD" from "ABCD Some Name".
			StringBuffer urlbr = new StringBuffer("http://203.0.113.10:8800/frmTotalTradeByPrice?stock=");
			urlbr.append(stockInput.getText().toString().substring(0,4));
			Logger.debug(urlbr.toString());
		
			// The built string passes through AppConfig.apiUrl before loading.
			webView.loadUrl(AppConfig.apiUrl(urlbr.toString()));
		}
		catch(Exception e)
		{
		
		}
	}
	
	/**
	 * Returns early when the input view was not found; otherwise it collects the name of each
	 * stock in clientManager into the auto-complete adapter.
	 */
	protected void initApplication()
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
	 * Adds a full-width toolbar under the root layout, pushed down by getSidebarOffset, before the
	 * base class sets up its buttons.
	 */
	@Override
	protected void setupMenuButtons()
	{
		LinearLayout.LayoutParams lllp;
		ViewGroup parentWidget = (ViewGroup)findViewById(R.id.llRootStockSummary);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View sidebarWidget = inflater.inflate(R.layout.cmp_toolbar, null);
		
		lllp = new LinearLayout.LayoutParams (
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lllp.setMargins(0, getSidebarOffset(), 0, 0);
		sidebarWidget.setLayoutParams(lllp);
		
		parentWidget.addView(sidebarWidget);
		
		super.setupMenuButtons();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate and setContentView so that the views of this layout pass
		// through the factory.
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
		setContentView(R.layout.activity_stocksummary_web_simple);
		
		webView = (WebView) findViewById(R.id.webview);
		
		FrameLayout content = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		// Pages shown here need JavaScript enabled.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.BLACK);
		
		//init & load widgets
		loadColors();
		setupMenuButtons();
		initClientManager();
		
		// init additional functions
		initSessionService();
		
		// init application session
		initApplication();
	}
	
	@Override
	protected void onResume()
	{
		// check for parameter existence
		if(AppConfig.lastStockCode != "" && AppConfig.lastStockCode != null)
		{
			StatusRecord p = clientManager.getStock(AppConfig.lastStockCode);
			stockInput.setText(p.getName());
			
			initOrderRequester();
		}
		else
		{
			stockInput.setText("");
		}

		super.onResume();
	}
}
