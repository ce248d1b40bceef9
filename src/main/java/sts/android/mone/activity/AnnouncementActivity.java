/*
 * Shows a screen with a web view that runs JavaScript and skips the cache, then immediately tries
 * to launch a view intent for a URL. It also offers an options menu where each item maps to a
 * screen name that is passed to openActivity.
 */
package sts.android.mone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cimb.android.itradecimb.R;

public class AnnouncementActivity extends BaseActivity {

	private WebView webView;
	
	private static final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
			Gravity.BOTTOM);
	
	/**
	 * Builds a view intent from the URL text and starts it. Any exception, including the one
	 * thrown when no activity can handle the intent, is caught and ignored, so the screen stays
	 * open.
	 */
	public void initApplication(){
		try {
			StringBuffer url = new StringBuffer("");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
			startActivity(intent);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		FrameLayout bannerLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Called last in onCreate, after the layout is set, so the intent is launched each time
		// this screen is created, including re-creation after a configuration change.
		initApplication();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.announcementactivity_menu, menu);
		return true;
	}

	/**
	 * Maps each known menu id to a screen name and hands it to openActivity, then returns true to
	 * mark the selection as handled. For example, the News item calls openActivity("News").
	 * Unknown ids go to the default branch so the base class can process them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String titleName = null;
		switch (item.getItemId()){
		case R.id.mnuRsrcOrderBuy:
				titleName = "OrderBuy";
				break;
		case R.id.mnuRsrcOrderSell:
			titleName = "OrderSell";
			break;
		case R.id.mnuRsrcOrderAmend:
			titleName = "OrderAmend";
			break;
		case R.id.mnuRsrcOrderWithdraw:
			titleName = "OrderWithdraw";
			break;
		case R.id.mnuRsrcPortfolio:
			titleName = "Portfolio";
	        break;
		case R.id.mnuRsrcContactUs:
			titleName = "ContactUs";
			break;
		case R.id.mnuRsrcCompro:
			titleName = "CompanyProfile";
			break;
		case R.id.mnuRsrcResearch:
			titleName = "Research";
			break;
		case R.id.mnuRsrcNews:
			titleName = "News";
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		openActivity(titleName);
        return true;
	}
}
