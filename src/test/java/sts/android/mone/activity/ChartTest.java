package sts.android.mone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import sts.android.mone.AppConfig;

/** The daily chart from the HTTP API, and the two web charts. */
public class ChartTest extends MarketScreenTest {

	@Test
	public void chartDrawsAYearOfDailyClosesAndAnUnknownCodeDrawsNothing() {
		ChartActivity chart = open(hub(), "Chart", ChartActivity.class);
		ViewGroup box = (ViewGroup) chart.findViewById(R.id.llChart);
		get(chart, "ZZZZ");
		assertEquals(0, box.getChildCount());
		get(chart, "AALI");
		waitFor("AALI's chart", () -> box.getChildCount() > 0);
		org.a.b.b dataset = ReflectionHelpers.getField(box.getChildAt(0), "dataset");
		org.a.b.a_2 closes = dataset.series.get(0);
		assertEquals("AALI - Agro Lestari Tbk", closes.title);
		assertTrue(closes.values.size() > 200);
		assertTrue(closes.values.stream().allMatch(v -> v > 0));
	}

	@Test
	public void webChartsLoadTheChartPageOfTheChosenStock() {
		Home_new_Activity home = hub();
		AppConfig.lastStockCode = "TKOM";
		assertEquals("https://web.trading.example/HTML_EMBED/All/charting.html?StockID=TKOM&IsIntraday=&IsLightTheme=&IsSyariah=&UserID=DEMO",
				url(open(home, "ChartWeb", ChartWebActivity.class)));
		assertEquals("https://web.broker.example/HTML_EMBED/All/charting.html?StockID=TKOM&IsIntraday=true&IsLightTheme=&IsSyariah=&UserID=DEMO",
				url(open(home, "IntraChart", IntraChartWebActivity.class)));
	}

	private static void get(ChartActivity chart, String code) {
		((TextView) chart.findViewById(R.id.txtCStockID)).setText(code);
		chart.findViewById(R.id.btnCGet).performClick();
	}

	private static String url(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
