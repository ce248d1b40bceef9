/*
 * Shows a fixed HTTPS report page inside an embedded WebView, with a progress bar tracking the
 * page load. onCreate inflates the layout, then loadColors finds both views, configures
 * JavaScript, zoom, caching and the bottom margin, and attaches the two client objects. Only after
 * that does initClientManager start the load. ProgressChromeClient feeds each progress update
 * through updateProgress into the bar.
 */
package sts.android.mone.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cimb.android.itradecimb.R;

public class MiscellaneousActivity extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;

	private static final FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	/**
	 * Converts 64 density-independent pixels to physical pixels; for example, density 1.5 gives 96
	 * and density 2.0 gives 128, and the int cast drops any fraction.
	 */
	private int initApplication() {
		return (int) (64 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Must run after setContentView, because every view here is looked up with findViewById and
	 * would be null before the layout exists.
	 */
	private void loadColors() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// A maximum of 100 matches the 0 to 100 range that WebChromeClient reports in
		// onProgressChanged.
		progressBar.setMax(100);

		webView = (WebView) findViewById(R.id.webview);

		@SuppressWarnings("unused")
		FrameLayout parent = (FrameLayout) getWindow().getDecorView()
				.findViewById(android.R.id.content);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		webView.getSettings().setSupportZoom(true);
		// zoom out so we can see a reasonable amount
		webView.getSettings().setLoadWithOverviewMode(true);
		// let us use the viewport <head> meta tag to configure zoom
		webView.getSettings().setUseWideViewPort(true);
		// use the built-in zoom widget
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Every load goes to the network instead of using cached responses, so the page is never
		// shown stale.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Both clients are attached before initClientManager calls loadUrl, so the first load
		// already reports progress and auth requests.
		webView.setWebViewClient(new AuthWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());

		// The cast requires the WebView's parent in the layout to be a LinearLayout; any other
		// parent type throws ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webView
				.getLayoutParams();
		// The bottom margin reserves 64dp under the page, matching the height computed in
		// initApplication.
		lp.setMargins(0, 0, 0, initApplication());

	}

	/**
	 * Any exception from loading is swallowed, so a failure leaves a blank page with no message.
	 */
	private void initClientManager() {
		try {
			StringBuffer url = new StringBuffer(
					"https://webreport.securities.example/cacp/miscellaneous.aspx");
			webView.loadUrl(url.toString());
			// The bar is reset to 0 after the load starts; later progress callbacks then move it
			// forward.
			progressBar.setProgress(0);
		} catch (Exception e) {
		}

	}

	private class ProgressChromeClient extends WebChromeClient {
		/**
		 * newProgress runs from 0 to 100 as the page loads.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			updateProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	public void updateProgress(int progress) {
		progressBar.setProgress(progress);
	}

	private class AuthWebViewClient extends WebViewClient {
		@Override
		public void onReceivedHttpAuthRequest(WebView webView,
				HttpAuthHandler handler, String host, String realm) {
			// Defers to the base WebViewClient handling; no credentials are supplied here.
			super.onReceivedHttpAuthRequest(webView, handler, host, realm);
		}
	}

	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		setContentView(R.layout.activity_miscellaneous);
		loadColors();
		initClientManager();
	}
}
