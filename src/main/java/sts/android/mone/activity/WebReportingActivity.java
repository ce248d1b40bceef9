/*
 * Shows a web report page in a WebView with a progress bar under it. onCreate first sets up the
 * WebView, with JavaScript, zoom, a minimum font size and no cache, and leaves a 64 dp bottom
 * margin under its scroll container. Then it signs the user's id and password with RequestSigner
 * and loads the report address built from the user id, nonce and signature. ProgressChromeClient
 * passes page loading progress to the bar, whose maximum of 100 fits WebView progress values.
 */
package sts.android.mone.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import cimb.android.itradecimb.R;
import sts.android.mone.AppConfig;
import sts.android.mone.RequestSigner;

/**
 * 
 * 		This activity shows the web report page
 * 
 */
public class WebReportingActivity extends BaseActivity {
	
	private WebView webView;
	private ProgressBar progressBar;
	private static final FrameLayout.LayoutParams bottomGravityParams = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
	private ScrollView scrollView;

	/**
	 * Converts 64 dp to pixels, e.g. a density of 2.0 gives 128 px.
	 */
	private int bottomMarginPx() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int pixel = (int) (64  * metrics.density);
		return pixel;
		}

	private class AuthWebViewClient extends WebViewClient {
        @Override
        public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler, String host, String realm)
		{
            // Only calls the superclass, so HTTP authentication requests get the default
            // WebViewClient handling.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
    	}
	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// WebView reports progress from 0 to 100, which fills the bar whose maximum loadColors
			// sets to 100.
			WebReportingActivity.this.updateProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	private void loadColors() {
		this.progressBar = (ProgressBar)findViewById(R.id.progressBar);
		this.progressBar.setMax(100);
		this.webView = ((WebView)findViewById(R.id.webview));
		FrameLayout viewGroup = (FrameLayout)getWindow().getDecorView()
				.findViewById(android.R.id.content);

		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webView.setScrollbarFadingEnabled(false);

		this.webView.getSettings().setSupportZoom(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		this.webView.getSettings().setMinimumFontSize(20);
		this.webView.setInitialScale(120);
		this.webView.pageDown(true);

		this.webView.setWebViewClient(new AuthWebViewClient());

		this.webView.setWebChromeClient(new ProgressChromeClient());
		this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		scrollView = (ScrollView)findViewById(R.id.svWRWebview);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // The margin keeps the bottom 64 dp free below the web view; the cast requires the scroll
        // view's parent to be a LinearLayout.
        params.setMargins(0, 0, 0, bottomMarginPx());
	}

	private void loadReport() {
		try{
			RequestSigner rs = new RequestSigner();
			// Signing must happen before the URL is built, since the nonce and signature are read
			// from the signer.
			rs.signRequest(AppConfig.userId, AppConfig.password);
			String s = "https://webreport.example/S21ReportNew/Default.aspx?uid="+AppConfig.userId+"&ep="+ rs.getNonce() +"&dg="+ rs.getSignature();
			this.webView.loadUrl(s.trim());
			// Resets the bar once loading starts; ProgressChromeClient raises it as the page
			// loads.
			this.progressBar.setProgress(0);
		}catch(Exception e){
			// the report page is simply not loaded
		}

	}

	public void updateProgress(int progress) {
		this.progressBar.setProgress(progress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webreporting);
		loadColors();
		// Runs after loadColors, which assigns webView and progressBar that loadReport uses.
		loadReport();
	}
}
