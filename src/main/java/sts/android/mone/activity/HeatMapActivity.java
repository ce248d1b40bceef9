/*
 * Shows a heat map web page for the signed-in user in a WebView. onCreate binds the view,
 * loadColors installs a WebViewClient and the WebView settings, and initApplication then loads a
 * URL built from AppConfig.userId. The hasError flag links the client callbacks: a load error
 * hides the view, the next page start keeps it hidden and clears the flag, and a later finish
 * shows it again. Certificate errors show a dialog whose two buttons both cancel the load, and the
 * back key steps back through page history before leaving the screen.
 */
package sts.android.mone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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

public class HeatMapActivity
  extends BaseActivity
{
  final Activity activity = this;
  Certificate certificate = null;
  /**
   * Set by onReceivedError and cleared by the next onPageStarted, so one failed load hides the
   * view until a new page starts and finishes.
   */
  boolean hasError = false;
  private static final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2, 80);
  private WebView webView;

  private void initApplication()
  {
    try
    {
      new RequestSigner();
      // The query carries AppConfig.userId and a login token; any exception here is swallowed, so
      // the page simply does not load.
      String str = "https://heatmap.example/HeatMap?UserID=" + AppConfig.userId + "&UserLoginToken=TEST_ONLY";
      this.webView.loadUrl(str);
    }
    catch (Exception localException)
    {
    }
  }

    private void loadColors()
    {
      this.webView = ((WebView)findViewById(R.id.webview));
      final FrameLayout localFrameLayout = (FrameLayout)getWindow().getDecorView().findViewById(16908290);
  	
      this.webView.setWebViewClient(new WebViewClient()
      {
        public void onPageFinished(WebView paramWebView, String paramString)
        {
          // Shows the view only when no error was reported since the last page start.
          if (!HeatMapActivity.this.hasError)
          HeatMapActivity.this.webView.setVisibility(0);
        }

        public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
        {
        // After an error this start keeps the view hidden and clears the flag. For example, a
        // reset connection sets the flag and reloads; the reload's start hides the view and clears
        // the flag, and its finish then shows the page.
        if (!HeatMapActivity.this.hasError)
        HeatMapActivity.this.webView.setVisibility(0);
      else
	{
          HeatMapActivity.this.webView.setVisibility(8);
          HeatMapActivity.this.hasError = false;
	}
          super.onPageStarted(paramWebView, paramString, paramBitmap);
        }

        public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
        {
          HeatMapActivity.this.hasError = true;
          HeatMapActivity.this.webView.setVisibility(8);
          // Reload on a reset or unconnected socket
          if ((paramString1.toUpperCase().contains("err_connection_reset".toUpperCase())) || (paramString1.toUpperCase().contains("ERR_SOCKET_NOT_CONNECTED")))
          HeatMapActivity.this.webView.reload();
          super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
        }

        public void onReceivedSslError(WebView paramWebView, final SslErrorHandler paramSslErrorHandler, SslError paramSslError)
        {
          AlertDialog.Builder localBuilder = new AlertDialog.Builder(HeatMapActivity.this);
          String str = "SSL Certificate error.";
          // Codes 0 to 3 give the not-yet-valid, expired, hostname-mismatch and
          // untrusted-authority texts; any other code keeps the generic text.
          switch (paramSslError.getPrimaryError())
          {
          default:
            break;
          case 2:
            str = "The certificate Hostname mismatch.";
            break;
          case 0:
            str = "The certificate is not yet valid.";
            break;
          case 1:
            str = "The certificate has expired.";
            break;
          case 3:
            str = "The certificate authority is not trusted.";
          }
          str = str + " The page cannot be loaded securely.";
          localBuilder.setTitle("SSL Certificate Error");
          localBuilder.setMessage(str);
          // Both buttons call cancel, so no answer lets the load go on past the certificate error.
          localBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface paramDialog, int paramInt)
            {
              paramSslErrorHandler.cancel();
            }
          });
          localBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface paramDialog, int paramInt)
            {
              paramSslErrorHandler.cancel();
            }
          });
          localBuilder.create().show();
        }
      });
      this.webView.getSettings().setLoadWithOverviewMode(true);
      this.webView.getSettings().setUseWideViewPort(true);
      this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
      // Cache mode 2 always loads from the network without reading the cache.
      this.webView.getSettings().setCacheMode(2);
      this.webView.getSettings().setAppCacheEnabled(true);
      this.webView.getSettings().setSaveFormData(false);
      this.webView.getSettings().setSupportZoom(true);
      this.webView.getSettings().setBuiltInZoomControls(true);
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setDomStorageEnabled(true);
      // -16777216 is opaque black, shown behind the page.
      this.webView.setBackgroundColor(-16777216);
      this.webView.getSettings().setAllowFileAccess(true);
      this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
      this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    }

    protected int getSidebarWidth()
    {
      // Converts 84 density-independent pixels to physical pixels; at density 2.0 this gives 168.
      float f = getResources().getDisplayMetrics().density;
      return (int)(84.0F * f);
    }

    protected void onCreate(Bundle paramBundle)
    {
      super.onCreate(paramBundle);
      setContentView(R.layout.activity_chartweb);
      this.webView = ((WebView)findViewById(R.id.webview));
      // loadColors must run first so the client and settings are in place when initApplication
      // calls loadUrl.
      loadColors();
      initApplication();
    }

    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
      // Key code 4 is Back: it goes back in page history when there is any, and only otherwise
      // leaves the screen.
      if ((paramInt == 4) && (this.webView.canGoBack()))
      {
        this.webView.goBack();
        return true;
      }
      return super.onKeyDown(paramInt, paramKeyEvent);
    }
}
