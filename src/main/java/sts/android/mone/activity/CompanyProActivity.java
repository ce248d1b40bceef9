/*
 * Shows a company profile web page for a stock picked from an auto-complete field. onCreate
 * installs a layout factory that puts one font on every inflated TextView, inflates the layout,
 * binds and configures the views, attaches input listeners, and fills the suggestions from
 * clientManager's stock map. A code of at least three characters, confirmed by the search button
 * or Enter, is lower-cased and appended to a fixed profile URL. Page-load progress flows from
 * ProgressChromeClient through updateProgress into the progress bar.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.trading.app.data.model.StatusRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cimb.android.itradecimb.R;
import sts.android.mone.AppConfig;
import sts.android.mone.adapter.WatchlistAdapter;

public class CompanyProActivity extends BaseActivity {

	private AutoCompleteTextView		stockIdInput;
	private TextView					stockNameView;
	private Button						searchButton;
	private String						selectedCode;
	private ProgressBar					progressBar;
	private WebView webView;

	/**
	 * Tries name as a fully qualified class first (custom views), and if that throws, retries with
	 * the android.widget. prefix so short tags such as TextView resolve. A null result from both
	 * makes the LayoutInflater create the view its own way.
	 */
	private View createFactoryView(String name, Context context, AttributeSet attrs) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = null;
		try {
			view = li.createView(name, null, attrs);
		}
		catch (Exception e) {
			try {
				view = li.createView("android.widget." + name, null, attrs);
			}
			catch (Exception e2) {
				view = null;
			}
		}
		return view;
	}
	
	private void applyFont(TextView view) {
		view.setTypeface(TypefaceCache.loadTypeface("fonts/Gotham-Medium.otf", getBaseContext()));
	}
	
	private void loadProfile(String appcode) {
		try {
			StringBuffer sbr = new StringBuffer("https://webreport.broker.example/cacp/webprofile.aspx?code=");
			// Lower-casing makes ABCD and abcd load the same page; the bar is reset to 0 so the
			// last page's 100 does not linger until the first progress callback.
			sbr.append(appcode.toLowerCase());
			webView.loadUrl(sbr.toString());
			progressBar.setProgress(0);
		}
		catch (Exception e) {
			
		}
	}
	
	private static final FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			Gravity.BOTTOM);
	
	// Bottom margin of 64dp, converted to pixels
	private int loadColors() {
		Resources r = getResources();
		final float scale = r.getDisplayMetrics().density;
		int bottomMarginInDp = 64; 
		// The cast truncates: density 2.0 gives 128 px, density 1.33 gives 85.12, stored as 85.
		int bottomMarginDp = (int) (bottomMarginInDp * scale); 
		return bottomMarginDp;
	}

	private void initClientManager() {
		stockIdInput 	= (AutoCompleteTextView)findViewById(R.id.txtCPStockID);
		stockNameView 	= (TextView)findViewById(R.id.txtCPStockName);
		searchButton	= (Button)findViewById(R.id.btnCPSearch);
		messageView 	= (TextView)findViewById(R.id.lblFrmTitle);
		progressBar 	= (ProgressBar) findViewById(R.id.progressBar);
		// WebChromeClient reports progress from 0 to 100, so with this maximum updateProgress can
		// pass values through unchanged.
		progressBar.setMax(100);
		
		webView = (WebView)findViewById(R.id.webview);
		FrameLayout content = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true); 
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true); 
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
		webView.setWebViewClient(new AuthWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		
		int bmarginDp = loadColors();
		// The cast requires the WebView's parent to be a LinearLayout; the margin leaves a 64dp
		// gap below the page.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams(); 
		lp.setMargins(0, 0, 0, bmarginDp);
	}
	
	private void initSessionService() {
		searchButton.setOnClickListener
		(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both checks matter: three spaces pass the length test but are empty once
					// trimmed, so nothing loads, while " AB" has length 3 and loads code ab.
					if ((!stockIdInput.getText().toString().trim().equals(""))
							&& (stockIdInput.getText().toString().length() >= 3)) {
						loadProfile(stockIdInput.getText().toString().trim());
					}
					
				}
			}
		);
		
		stockIdInput.setOnKeyListener
		(
			new View.OnKeyListener() {
				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent event) {
					// Only the key-down half of Enter loads, so one press loads once; returning
					// false leaves the key to the field's normal handling.
					if ((arg1 == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						if ((!stockIdInput.getText().toString().trim().equals(""))
								&& (stockIdInput.getText().toString().length() >= 3)) {
							loadProfile(stockIdInput.getText().toString().trim());
						}
					}
					return false;
				}
			}
		);
		
		stockIdInput.setOnLongClickListener
		(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					if (!stockIdInput.getText().equals(null)) {
						stockIdInput.selectAll();
					}
					
					// Returning true consumes the long press, so the field's own long-press
					// behaviour does not follow selectAll.
					return true;
				}
			}
		);
		
		stockIdInput.setOnClickListener
		(
			new Button.OnClickListener() {
				public void onClick(View v) {
					if (stockIdInput.getText()!=null) {
						stockIdInput.setText("");
					}
					stockNameView.setText("");
				}
			}
		);
	}
	
	private void initOrderRequester() {
		stockIdInput.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener() {
			    @Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			    	// The first space-separated word of the item is the lookup key: item "ABCD
			    	// Example Corp" gives code ABCD; the field then shows the record's name and
			    	// the label its code.
			    	String code 	= ((String) arg0.getItemAtPosition(arg2)).split(" ")[0];
			    	code			= code.trim();
			    	selectedCode	= code;
			    		    
			    	StatusRecord r	= clientManager.getStock(selectedCode);
			    	StringBuffer nameBfr = new StringBuffer(r.getName());
			    	
					stockIdInput.setText(nameBfr.toString());
				    stockNameView.setText(r.getCode());
			    }
			}
		);
	}
	
	protected void initApplication() {
		if (stockIdInput == null)
		{
			return;
		}
		
		List<String> strings 	 	= new ArrayList<String>();
		Map<String, StatusRecord> records	= clientManager.getStocks();
		Collection<StatusRecord> s	= records.values();
		Iterator<StatusRecord> rit	= s.iterator();
		
		while (rit.hasNext()) {
			StatusRecord r = rit.next();
			// For account type RG-SYARIAH only records whose category contains ISSI are offered;
			// any other account type lists every record.
			if(AppConfig.accountType.equals("RG-SYARIAH")){
				if(r.getCategory().contains("ISSI"))
					strings.add(r.getName());		
			}else{
				strings.add(r.getName());
			}
		}
		// Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
		Collections.sort(strings);
		
		WatchlistAdapter listAdapter = new WatchlistAdapter(this, R.layout.cmp_stocklistitem, strings);
		stockIdInput.setAdapter(listAdapter);
	}
	
	public void updateProgress(int pProgress) {
		progressBar.setProgress(pProgress);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate and setContentView so every view in the layout passes through
		// it; a LayoutInflater accepts a factory only once.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = createFactoryView(name, context, attrs);
				if (v instanceof TextView) {
					applyFont((TextView)v);
				}
				
				return v;
			}
		});

        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_companyprofile);
    	// Runs first because the later steps attach listeners to, and fill, the views it binds.
    	initClientManager();
    	initSessionService();
    	initOrderRequester();
    	initApplication();
    }
	
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			updateProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}
	
	/**
	 * Deferring to the superclass keeps WebViewClient's default for HTTP authentication requests,
	 * which cancels them.
	 */
	private class AuthWebViewClient extends WebViewClient{
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
}
