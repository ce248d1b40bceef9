/*
 * Opens a signed web form page for the logged-in user in a WebView and mirrors its load progress
 * in a progress bar. initApplication builds the URL from the user id and values taken from a
 * request signer. loadColors sets the title, the WebView settings and clients, and the progress
 * bar. Back moves through the WebView history before leaving the activity.
 */
package sts.android.mone.activity;

import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;
import sts.android.mone.RequestSigner;

public class ClientInstructionActivity extends BaseActivity 
{
	private static final FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, // width
      		FrameLayout.LayoutParams.WRAP_CONTENT, // height
    		Gravity.BOTTOM);
	
	private WebView webView;
	
	private void initClientManager() {}
	
	/**
	 * The user id and password go to signRequest first, then the ep and dg query values are read
	 * from the signer. The full URL passes through AppConfig.apiUrl before loading, and any
	 * exception ends the method silently.
	 */
	public void initApplication() 
	{
		RequestSigner signer = new RequestSigner();
		try {
			signer.signRequest(AppConfig.userId, AppConfig.password);
				
			StringBuffer buffer = new StringBuffer("http://203.0.113.20/fundportal/WebForm.aspx?uid=")
			.append(AppConfig.userId)
			.append("&ep=").append(signer.getNonce())
			.append("&dg=").append(signer.getSignature());
			webView.loadUrl(AppConfig.apiUrl(buffer.toString()));
			
			progressBar.setProgress(0);
		} catch (Exception e) { }
	}
	
	private ProgressBar progressBar;
	
	/**
	 * Forwards each progress value the WebView reports, from 0 to 100, to the progress bar;
	 * loadColors sets that bar's maximum to 100.
	 */
	private class ProgressChromeClient extends WebChromeClient 
	{
		@Override
        public void onProgressChanged(WebView view, int progress) 
			{ updateProgress(progress); super.onProgressChanged(view, progress); }
	}
	
	/**
	 * Sends authentication requests straight to the default WebViewClient handling.
	 */
	private class AuthWebViewClient extends WebViewClient 
	{
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) 
		{
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
	
	public void updateProgress(int progress) 
	{
		progressBar.setProgress(progress);
	}
	
	/**
	 * Besides setting the title label, this configures the WebView. It turns on JavaScript, zoom
	 * and the wide viewport, overlays the scrollbars and keeps them visible, and turns off the
	 * cache so each load goes to the network.
	 */
	private void loadColors() {
		messageView = (TextView) findViewById(R.id.lblFrmTitle);
		messageView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
		messageView.setTextColor(viewColor);
		messageView.setText("Client Instruction");
		
		webView = (WebView)findViewById(R.id.webview);
		FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setMax(100);
	}
	
	/**
	 * Inserts the shared toolbar at full width with a top margin of the sidebar offset, then lets
	 * the base class set up its menu buttons.
	 */
	@Override
	protected void setupMenuButtons() {
		ViewGroup root = (ViewGroup) findViewById(R.id.llRootClientInstruction);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, getSidebarOffset(), 0, 0);
		View menuView = inflater.inflate(R.layout.cmp_toolbar, null);		
		menuView.setLayoutParams(params);
		root.addView(menuView);
		super.setupMenuButtons();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientinstruction);
		webView = (WebView)findViewById(R.id.webview);

		initApplication();
		
		loadColors();
		initClientManager();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // While the WebView has history, Back steps to the previous page and consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
