package sts.android.mone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cimb.android.itradecimb.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Web pages, tab hosts, contact us, special notation, stock list to file. */
public class InformationTest extends ScreenTest {

	private static String url(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The login screen once the feed holds the whole stock list (row count N from the stock master). */
	private static LoginActivity withStocks() {
		LoginActivity login = loginScreen();
		waitFor("the stock list", () -> !login.clientManager.getStocks().isEmpty()
				&& login.clientManager.getStocks().size() == login.clientManager.getStocks().values().iterator().next().getLevel());
		return login;
	}

	@Test
	public void webPagesAreGivenTheirUrls() {
		login("demo", "demo123");
		String signed = "?uid=DEMO&ep=";
		assertEquals("http://news.example/s21newsnew/allmarketnews.aspx", url(open(NewsActivity.class)));
		assertEquals("https://webreport.broker.example/cacp/corporate.aspx", url(open(CorporateActionActivity.class)));
		assertEquals("https://webreport.securities.example/cacp/miscellaneous.aspx", url(open(MiscellaneousActivity.class)));
		assertEquals("https://webreport.securities.example/cacp/miscellaneous.aspx", url(open(InfoPageActivity.class)));
		assertTrue(url(open(WebReportingActivity.class)).startsWith("https://webreport.example/S21ReportNew/Default.aspx" + signed));
		assertTrue(url(open(TestWebReportActivity.class)).startsWith("https://webreport.example/S21ReportNew/Default.aspx" + signed));
		assertTrue(url(open(ClientInstructionActivity.class))
				.startsWith("http://127.0.0.1:" + server.httpPort() + "/fundportal/WebForm.aspx" + signed));
		assertEquals("https://heatmap.example/HeatMap?UserID=DEMO&UserLoginToken=TEST_ONLY", url(open(HeatMapActivity.class)));
		assertEquals("https://trade.example/WebTrading/Leaderboard?ClientID=DEMO", url(open(LeaderboardActivity.class)));
		assertEquals("https://web.bluepine.example/Screener?UserID=DEMO&UserLoginToken=TEST_ONLY", url(open(StockScreenerActivity.class)));
		NewWebReportingActivity report = open(NewWebReportingActivity.class);
		assertTrue(shadowOf(report).getNextStartedActivity().getDataString()
				.startsWith("https://webreport.trading-portal.example/S21ReportNew/Default.aspx" + signed));
		ResearchActivity research = open(ResearchActivity.class);
		assertEquals("https://reports.example/report/ResearchPDF.aspx", shadowOf(research).getNextStartedActivity().getDataString());
	}

	@Test
	public void companyProfileLoadsTheSearchedCodeKnownOrNot() {
		CompanyProActivity profile = open(CompanyProActivity.class);
		for (String code : new String[] { "AALI", "ZZZZ" }) {
			((EditText) profile.findViewById(R.id.txtCPStockID)).setText(code);
			profile.findViewById(R.id.btnCPSearch).performClick();
			assertEquals("https://webreport.broker.example/cacp/webprofile.aspx?code=" + code.toLowerCase(), url(profile));
		}
	}

	@Test
	public void tabHostsShowTheirTabs() {
		Class<?>[][] hosts = { { MarketInfoActivity.class, NewsActivity.class, InfoPageActivity.class },
				{ CacpActivity.class, CompanyProActivity.class, CorporateActionActivity.class, MiscellaneousActivity.class, NewsActivity.class },
				{ InformationActivity.class, ContactUsActivity.class },
				{ TabInformationActivity.class, InfoPageActivity.class, SpecialNotasiActivity.class, IdxWatchlistActivity.class } };
		for (Class<?>[] host : hosts) {
			MainTabActivity tabs = (MainTabActivity) open(host[0].asSubclass(Activity.class));
			TabHost tabHost = tabs.getTabHost();
			assertEquals(host.length - 1, tabHost.getTabWidget().getTabCount());
			for (int i = 1; i < host.length; i++) {
				tabHost.setCurrentTab(i - 1);
				assertEquals(host[i], tabs.getLocalActivityManager().getCurrentActivity().getClass());
			}
		}
	}

	@Test
	public void contactUsCallsAndMails() {
		for (Class<? extends Activity> screen : new Class[] { ContactUsActivity.class, ContactUsActivity2.class }) {
			Activity contact = open(screen);
			contact.findViewById(R.id.btnHTJkt).performClick();
			Intent call = shadowOf(contact).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL + " tel:0215550123", call.getAction() + " " + call.getDataString());
			contact.findViewById(R.id.btnHTEmail).performClick();
			Intent mail = shadowOf(contact).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO + " mailto:support@broker.example", mail.getAction() + " " + mail.getDataString());
		}
		// A device with no dialer or mail app: the taps start nothing, and the screen stays.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (Class<? extends Activity> screen : new Class[] { ContactUsActivity.class, ContactUsActivity2.class }) {
			Activity contact = open(screen);
			contact.findViewById(R.id.btnHTJkt).performClick();
			contact.findViewById(R.id.btnHTEmail).performClick();
			assertEquals(null, shadowOf(contact).getNextStartedActivity());
		}
	}

	@Test
	public void specialNotationListsTheFeedsNotedStocks() {
		withStocks();
		SpecialNotasiActivity notation = open(SpecialNotasiActivity.class);
		RecyclerView list = (RecyclerView) notation.findViewById(R.id.rVSpecialNotation);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i)).getText().toString().startsWith("DGTL  X  "))
				row = list.getChildAt(i);
		assertEquals(4, list.getAdapter().getItemCount()); // DGTL X, PRPT XE, TXTL M, BRYA-W W in the data file
		long now = SystemClock.uptimeMillis();
		float x = row.getLeft() + 1, y = row.getTop() + 1;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AlertDialog dialog = waitForDialog();
		assertEquals("\nX - Securities Under Special Monitoring", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void stockListIsWrittenToFileThenHomeExits() throws Exception {
		withStocks();
		WritingFileActivity writing = open(WritingFileActivity.class);
		waitFor("the exit", () -> { Intent i = started(writing, Home_new_Activity.class); return i != null && i.getBooleanExtra("EXIT", false); });
		String text = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Northwind/Stocks.txt").toPath()));
		assertTrue(text.contains("AALI\u0002Agro Lestari Tbk\u0002") && text.contains("DGTL\u0002Digital Nusa Tbk\u0002"));
	}
}
