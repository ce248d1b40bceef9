/*
 * Shows research content in a WebView with zoom and JavaScript enabled, and the Back key walks the
 * page history before leaving the screen. onCreate passes AppConfig.researchPdfUrl to
 * shouldOpenExternally, which either hands a URL to an outside viewer or leaves it alone.
 */
package sts.android.mone.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cimb.android.itradecimb.R;

import java.net.URL;

import sts.android.mone.AppConfig;

public class ResearchActivity extends BaseActivity {

	private WebView webView;

	final Activity host = this;

	/**
	 * Compares only the host part of url with AppConfig.researchPdfUrl: a match returns false, any
	 * other host starts an ACTION_VIEW intent and returns true, and a URL that cannot be parsed is
	 * logged and returns false.
	 */
	public boolean shouldOpenExternally(WebView view, String url) {
		try {
			if (TextUtils.equals(new URL(url).getHost(), AppConfig.researchPdfUrl)) {
				return false;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected int getSidebarWidth() {
		// 84 dp converted to pixels and truncated; at density 1.5 this gives 126.
		return (int) (84 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.activity_research);

		webView = (WebView) findViewById(R.id.webview);

		final FrameLayout layerLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);

		webView.setInitialScale(120);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setJavaScriptEnabled(true);

		shouldOpenExternally(webView, AppConfig.researchPdfUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private static final FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
}
