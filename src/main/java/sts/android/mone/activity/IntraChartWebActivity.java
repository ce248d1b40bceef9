/*
 * Shows an intraday chart web page in a WebView for the last stock code and the current user.
 * onCreate sets the content layout, lets loadColors attach a WebViewClient and configure settings,
 * and only then calls initApplication to load the page. The client's callbacks share the
 * loadFailed flag to keep the view hidden after a failed load and show it again once a later load
 * finishes. Certificate errors end in a cancelled load after a dialog. Back presses step through
 * the WebView history before leaving the activity.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.security.cert.Certificate;

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;
import sts.android.mone.RequestSigner;

public class IntraChartWebActivity extends BaseActivity {
    private static final FrameLayout.LayoutParams webLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM);

    private WebView webView;
    final Activity activity = this;
    Certificate certificate = null;
    boolean loadFailed = false;

    /**
     * Builds the URL in order: the base chart address, the stock id (AppConfig.lastStockCode when
     * it passes the check, otherwise AALI), the intraday flag, then AppConfig.userId. Any
     * exception while building or loading is swallowed, leaving the page blank.
     */
    private void initApplication() {
        try {
            RequestSigner signer = new RequestSigner();
            String url = "https://web.broker.example/HTML_EMBED/All/charting.html?StockID=";
            StringBuilder postData = new StringBuilder();
            postData.append(url);
            if (AppConfig.lastStockCode != "" && AppConfig.lastStockCode != null){
            	postData.append(AppConfig.lastStockCode);
            }else{
            	postData.append("AALI");
            }
            postData.append("&IsIntraday=true&IsLightTheme=&IsSyariah=&UserID=");
         	postData.append(AppConfig.userId);
         	url = postData.toString();
            webView.loadUrl(url);
        } catch (Exception ex) {
        }
    }

    @SuppressLint("JavascriptInterface")
	private void loadColors() {
        webView = (WebView) findViewById(R.id.webview);

        FrameLayout p = (FrameLayout)this.getWindow().getDecorView().findViewById(android.R.id.content);

        // loadFailed ties these callbacks together. After an error the view is hidden. When the
        // next load starts, the view stays hidden and the flag is cleared, so that load's
        // onPageFinished makes it visible again.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // A page that failed keeps the view hidden even after it finishes.
                if (loadFailed == false) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            public void onPageStarted(WebView view, java.lang.String url, Bitmap favicon) {
         	   if (loadFailed == false)
         	   {
         		  webView.setVisibility(View.VISIBLE);
         	   }
         	   else
         	   {
         		  webView.setVisibility(View.GONE);
         		   loadFailed = false;
         	   }
         	   super.onPageStarted(view, url, favicon);
            };
	           
   	        // Upper-casing the description makes both checks case-insensitive. For a connection
   	        // reset or an unconnected socket the page reloads at once, and that reload's
   	        // onPageStarted clears the flag.
   	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
   	        {
   	        	loadFailed = true;
   	        	webView.setVisibility(View.GONE);
   	   	       	if (description.toUpperCase().contains("err_connection_reset".toUpperCase()) || 
   	   	       			description.toUpperCase().contains("ERR_SOCKET_NOT_CONNECTED")){
   	   	       		webView.reload();
   	   	       	}
   	   	       	super.onReceivedError(view, errorCode, description, failingUrl);
   	        }
        	   
        	 // Chooses a message from the primary error, keeping the generic text for other codes,
        	 // and appends a note that the page cannot load securely. Both buttons cancel the
        	 // handler, so the page is never loaded past a certificate error.
        	 public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, final SslError error) {
            	
             	AlertDialog.Builder builder = new AlertDialog.Builder(IntraChartWebActivity.this);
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
             	message += " The page cannot be loaded securely.";

             	builder.setTitle("SSL Certificate Error");
             	builder.setMessage(message);
             	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
             		@Override
             		public void onClick(DialogInterface dialog, int which) {
             			sslErrorHandler.cancel();
             		}
             	});
             	builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
             		@Override
             		public void onClick(DialogInterface dialog, int which) {
             			sslErrorHandler.cancel();
             		}
             	});

             	final AlertDialog dialog = builder.create();
             	dialog.show();
             }
        });

        // Wide viewport plus overview mode fits the page width to the screen. The cache mode loads
        // each page from the network instead of the cache.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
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
     * Converts 84 density-independent pixels to pixels: at density 2.0 that is 168, and at 1.5 it
     * is 126.
     */
    @Override protected int getSidebarWidth() {
        float density = this.getResources().getDisplayMetrics().density;
        return (int)(84 * density);
    }

    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chartweb);

        webView = (WebView) findViewById(R.id.webview);

        // The client and settings must be in place before initApplication starts the load, or the
        // first page would load without them.
        loadColors();

        this.initApplication();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity stays open while the WebView has
        // history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
