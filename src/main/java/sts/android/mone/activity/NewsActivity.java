/*
 * Shows a market news web page in this screen's WebView. onCreate inflates the layout and
 * configures the WebView for no caching, zoom, JavaScript and in-view navigation. It then adds a
 * bottom margin to the surrounding scroll view, and only after that loads the page. The back key
 * steps through the WebView's own history before the activity's default back handling runs.
 */
package sts.android.mone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cimb.android.itradecimb.R;

public class NewsActivity extends BaseActivity {
    private static final FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    final Activity activity = this;
    private WebView webView;

    private void initApplication() {
        LinearLayout normalLinearLayout = (LinearLayout) findViewById(R.id.llwebnews);
        ScrollView scrollView = (ScrollView)findViewById(R.id.sVWebNews);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // Changes the scroll view's existing layout params in place, giving it a bottom margin
        // equal to getSidebarWidth(); this runs from onCreate, before the first layout pass.
        layoutParams.setMargins(0,0,0,getSidebarWidth());

    }

    @Override
    protected int getSidebarWidth() {
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 84 density-independent pixels to physical pixels and truncates: at density 1.5
        // this gives 126, and at 2.0 it gives 168.
        int sidebarWidth = (int) (84 * scale);
        return sidebarWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        webView = (WebView) findViewById(R.id.webview);
        FrameLayout content = (FrameLayout) getWindow().getDecorView()
                .findViewById(android.R.id.content);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of passing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Must come after setContentView, because the views it looks up exist only once the layout
        // has been inflated.
        initApplication();
        webView.loadUrl("http://news.example/s21newsnew/allmarketnews.aspx");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back in the WebView history and consumes the event; with no history,
        // or for any other key, the base class handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
