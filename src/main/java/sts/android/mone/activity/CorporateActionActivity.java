/*
 * Shows one fixed corporate-action web page in a WebView, with a progress bar tracking the load.
 * onCreate inflates the layout, then loadColors binds and configures the views, and only after
 * that initClientManager loads the URL, since it uses both the WebView and the progress bar.
 * Progress reaches the bar from ProgressChromeClient through updateProgress.
 */
package sts.android.mone.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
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

import cimb.android.itradecimb.R;

public class CorporateActionActivity extends BaseActivity {

	private ProgressBar progressBar;
	private WebView  webView;
	
	private static final FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT,
			Gravity.BOTTOM);
	
	// Bottom margin of 64dp, converted to pixels
	private int initApplication() {
		Resources r = getResources();
		final float scale = r.getDisplayMetrics().density;
		int bottomMarginInDp = 64; 
		// The cast truncates: density 3.0 gives 192 px, density 1.5 gives 96.
		int bottomMarginDp = (int) (bottomMarginInDp * scale); 
		return bottomMarginDp;
	}

	private void loadColors() {

		progressBar 	= (ProgressBar) findViewById(R.id.progressBar);
		// A maximum of 100 matches the 0 to 100 range WebChromeClient reports, so progress values
		// are used unchanged.
		progressBar.setMax(100);

		webView = (WebView) findViewById(R.id.webview);
		FrameLayout content = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

        webView.getSettings().setSupportZoom(true); 
		webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true); 
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // No cache, so each visit fetches the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebViewClient(new AuthWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		
		int bmarginDp = initApplication();
		// Requires the WebView to sit in a LinearLayout; the bottom margin leaves a 64dp gap under
		// the page.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView.getLayoutParams(); 
		lp.setMargins(0, 0, 0, bmarginDp);
	}

	private void initClientManager() {
		try {
			StringBuffer sbr = new StringBuffer("https://webreport.broker.example/cacp/corporate.aspx");
			webView.loadUrl(sbr.toString());
			// Reset to 0 so the bar restarts for this load before the first progress callback
			// arrives; an exception from the load is dropped without effect.
			progressBar.setProgress(0);
		}
		catch (Exception e) {
			
		}
	}
	
	public void updateProgress(int pProgress) {
		progressBar.setProgress(pProgress);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporateaction);
		loadColors();
    	initClientManager();
    }
	
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			updateProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}
	
	private class AuthWebViewClient extends WebViewClient{
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Defers to WebViewClient's default, which cancels HTTP authentication requests.
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
}
