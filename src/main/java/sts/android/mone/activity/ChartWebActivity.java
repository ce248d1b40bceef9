/*
 * Shows a web-hosted chart page in a WebView for the last used stock code, falling back to AALI,
 * and appends the user id to the query. onCreate configures the WebView before the first load.
 * onResume reloads the page each time the activity returns, so a changed code is picked up. An SSL
 * error opens a dialog whose two buttons both cancel the request, and Back steps through the
 * WebView history before leaving.
 */
package sts.android.mone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cimb.android.itradecimb.R;

import java.security.cert.Certificate;

import sts.android.mone.AppConfig;
import sts.android.mone.RequestSigner;

public class ChartWebActivity extends BaseActivity 
{
	final Activity activity = this;
	private WebView webView;
	private static final FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, // width
      		FrameLayout.LayoutParams.WRAP_CONTENT, // height
    		Gravity.BOTTOM);
	Certificate certificate = null;
	
	/**
	 * Uses hardware layers from API 19 up and software layers below that. The user id goes on last
	 * because the query ends with an empty UserID= parameter.
	 */
	private void initApplication() {
		if (Build.VERSION.SDK_INT >= 19) {
			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		}
		else {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		RequestSigner signer = new RequestSigner();
		String url;
		
		// A null or empty code loads the AALI page; any other value goes into the query unchanged.
		if (AppConfig.lastStockCode != null && !AppConfig.lastStockCode.equals(""))
		{
			url = "https://web.trading.example/HTML_EMBED/All/charting.html?StockID="+AppConfig.lastStockCode+"&IsIntraday=&IsLightTheme=&IsSyariah=&UserID=";
		}
		else
		{
			url = "https://web.trading.example/HTML_EMBED/All/charting.html?StockID=AALI&IsIntraday=&IsLightTheme=&IsSyariah=&UserID=";
		}
		
		url = url + AppConfig.userId;
		webView.loadUrl(url);
	}
	
	private void loadColors() {
		FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
				
		webView.setWebViewClient(new WebViewClient() {
			// Either button cancels the handler, so a page with a certificate error is never
			// shown. The primary error picks the message, and any code outside the four cases
			// keeps the generic text.
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				
			  	AlertDialog.Builder builder = new AlertDialog.Builder(ChartWebActivity.this);
			  	String message = "SSL Certificate error.";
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
			  	message += " The page will not be loaded.";
			  	builder.setTitle("SSL Certificate Error");
			  	builder.setMessage(message);
			  	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                        handler.cancel();
	                }
		        });
		        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                        handler.cancel();
		                }
		        });
				final AlertDialog dialog = builder.create();
			  	dialog.show();
			}
		});
		
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Each load fetches content from the network rather than from the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setSaveFormData(false);	
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setBackgroundColor(Color.BLACK);
		
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
	}
		
	/**
	 * Converts a sidebar width of 84 density-independent pixels to physical pixels; at density 2.0
	 * that is 168.
	 */
	@Override protected int getSidebarWidth() 
	{
		float scale = getResources().getDisplayMetrics().density;
	    return (int) (84 * scale);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chartweb);
		webView = (WebView)findViewById(R.id.webview);
		
		loadColors();
		initApplication();
	}	
	
	@Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // While the WebView has history, Back goes to the previous page and the key is consumed;
        // otherwise normal handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Reloads the chart URL on every resume, including the first one right after onCreate.
	 */
	@Override
	protected void onResume() {
		initApplication();		
		super.onResume();
	}

}
