/*
 * Shows a screener web page in a WebView, with the user ID from AppConfig in the query string.
 * onCreate binds the WebView, sets its client and settings, and then loads the page, so SSL
 * handling and script settings apply from the first request. Any SSL error cancels the load and
 * shows a dialog naming the cause. The back key steps back through the page history before leaving
 * the activity.
 */
package sts.android.mone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cimb.android.itradecimb.R;

import java.security.cert.Certificate;

import sts.android.mone.AppConfig;
import sts.android.mone.RequestSigner;

public class StockScreenerActivity extends BaseActivity {
	final Activity activity = this;
	Certificate certificate = null;
	private WebView webView;
	private static final FrameLayout.LayoutParams LAYOUT_PARAMS =
		      new FrameLayout.LayoutParams(
		          ViewGroup.LayoutParams.MATCH_PARENT,
		          ViewGroup.LayoutParams.WRAP_CONTENT,
		          Gravity.BOTTOM);
	
	private void initApplication() {
		try {
			new RequestSigner();
			// Any exception here is swallowed, leaving the WebView without a page.
			String webPage = "https://web.bluepine.example/Screener?UserID="+AppConfig.userId+"&UserLoginToken=TEST_ONLY";
			webView.loadUrl(webPage.toString().trim());
		} catch (Exception ex) {
		}
	}
	
	private void loadColors() {
		FrameLayout contentLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		this.webView.setWebViewClient(new WebViewClient(){

	            @Override
	            public void onReceivedSslError(WebView view,
	                    final SslErrorHandler handler, SslError error) {
	                // Show Dialog
	            	AlertDialog.Builder builder ;

	            	        builder = new AlertDialog.Builder(StockScreenerActivity.this);

	            	       

	            	        String message = "SSL Certificate error.";
	            	        // Only the primary error picks the message; any other code keeps the
	            	        // generic text.
	            	        switch (error.getPrimaryError()) {
	            	            case SslError.SSL_UNTRUSTED:
	            	                message = "The certificate authority is not trusted.";
	            	                break;
	            	            case SslError.SSL_EXPIRED:
	            	                message = "The certificate has expired.";
	            	                break;
	            	            case SslError.SSL_IDMISMATCH:
	            	                message = "The certificate Hostname mismatch.";
	            	                break;
	            	            case SslError.SSL_NOTYETVALID:
	            	                message = "The certificate is not yet valid.";
	            	                break;
	            	        }
	            	        // The load is cancelled for every SSL error before the dialog appears,
	            	        // so OK only dismisses the notice and never resumes the page.
	            	        handler.cancel();

	            	        builder.setTitle("SSL Certificate Error");
	            	        builder.setMessage(message);
	            	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            	            public void onClick(DialogInterface dialog, int which) {
	            	                dialog.dismiss();
	            	            }
	            	        });
	            	        final AlertDialog dialog = builder.create();
	            	        dialog.show();
	            }
		});
		
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE makes every load go to the network instead of using cached responses.
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.webView.getSettings().setAppCacheEnabled(true);
		this.webView.getSettings().setSaveFormData(false);
		this.webView.getSettings().setSupportZoom(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		// JavaScript and DOM storage are enabled for pages loaded in this view.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.setBackgroundColor(Color.BLACK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chartweb);

		webView = (WebView) findViewById(R.id.webview);
		// Configuration runs before initApplication, so the client and settings apply to the first
		// load.
		loadColors();
		initApplication();
	}

	@Override
	protected int getSidebarWidth() {
		// Converts 84 dp to pixels; at density 2.0 the sidebar is 168 px.
		return (int) (84 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and falls through to the default handling only when
		// there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
