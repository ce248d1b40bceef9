package sts.android.mone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Order book, stock summary, stock detail and activity, top 20, regional indices and forex against the stand-in. */
public class StockScreensTest extends MarketScreenTest {

	@Test
	public void orderBookShowsPricesLevelsAndNotationAndBuyAsksForThePin() {
		Home_new_Activity home = hub();
		DetailQuotesActivity book = open(home, home.findViewById(R.id.btnTBOrderBook), DetailQuotesActivity.class);
		pick((AutoCompleteTextView) book.findViewById(R.id.txtSPStockID), "DGTL");
		TableLayout levels = (TableLayout) book.findViewById(R.id.tblSPOrderBookTable);
		waitFor("DGTL's prices and levels", () -> !label(book, R.id.lblSPOpen).isEmpty() && !label(book, R.id.lblSPLast).isEmpty()
				&& !cell(levels, 0, 0).isEmpty() && !cell(levels, 0, 3).isEmpty());
		Button notation = (Button) book.findViewById(R.id.btnDQNotasi);
		assertEquals(View.VISIBLE, notation.getVisibility());
		notation.performClick();
		assertEquals(BaseActivity.describeNotations(notation.getText().toString()), shadowOf(waitForDialog()).getMessage().toString());
		book.findViewById(R.id.btnSPBuy).performClick();
		assertNotNull(started(book, LoginPinActivity.class));
	}

	/** Screens written as tab content, opened first from the hub, show the picked stock in the hub's title. */
	@Test
	public void tabContentOpenedFromTheHubTakesAPickedStock() {
		Home_new_Activity home = hub();
		DetailQuotesActivity_Simple book = open(home, "DetailQuotesSimple", DetailQuotesActivity_Simple.class);
		pick((AutoCompleteTextView) book.findViewById(R.id.txtSPStockID), "BKSA");
		waitFor("BKSA's last price", () -> !((TextView) book.findViewById(R.id.lblSPLast)).getText().toString().isEmpty());
		assertEquals("BKSA", ((TextView) home.findViewById(R.id.lblFrmTitle)).getText().toString());
	}

	@Test
	public void orderBookBuyWithoutAKnownStockOpensNothing() {
		Home_new_Activity home = hub();
		DetailQuotesActivity book = open(home, home.findViewById(R.id.btnTBOrderBook), DetailQuotesActivity.class);
		book.findViewById(R.id.btnSPBuy).performClick();
		assertNull(started(book, LoginPinActivity.class));
		assertNull(started(book, OrderActivity.class));
	}

	@Test
	public void stockSummaryListsVolumeByPriceAndTheWebPageTakesTheApiAddress() {
		Home_new_Activity home = hub();
		StockSummaryActivity summary = open(home, "StockSummary", StockSummaryActivity.class);
		pick((AutoCompleteTextView) summary.findViewById(R.id.txtSSStock), "AALI");
		TableLayout table = (TableLayout) summary.findViewById(R.id.tblStockSummary);
		waitFor("AALI's price levels", () -> table.getChildCount() > 1);
		assertFalse(text(table.getChildAt(1), "SS_LOT").isEmpty());

		StockSummaryActivity_Web web = open(home, "StockSummaryWeb", StockSummaryActivity_Web.class);
		((TextView) web.findViewById(R.id.txtSSStock)).setText("AALI");
		web.findViewById(R.id.btnSSLoad).performClick();
		assertEquals("http://127.0.0.1:" + server.httpPort() + "/frmTotalTradeByPrice?stock=AALI",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void stockDetailListsTradesAndStockActivityTheBrokers() {
		Home_new_Activity home = hub();
		StockDetailActivity detail = open(home, "StockDetail", StockDetailActivity.class);
		((TextView) detail.findViewById(R.id.txtSDStock)).setText("AALI");
		TextView buyer = (TextView) detail.findViewById(R.id.txtSDBuyer);
		buyer.setText("A");
		detail.findViewById(R.id.btnSDLoad).performClick();
		waitFor("the load with a one-letter buyer", () -> !ReflectionHelpers.<Boolean>getField(detail, "loading"));
		buyer.setText("");
		detail.findViewById(R.id.btnSDLoad).performClick();
		ViewGroup trades = (ViewGroup) detail.findViewById(R.id.svStockDetail);
		waitFor("AALI's trades", () -> ((ViewGroup) trades.getChildAt(0)).getChildCount() > 0
				&& text(((ViewGroup) trades.getChildAt(0)).getChildAt(0), "SD_STOCK_ID").equals("AALI"));

		shadowOf(detail).clickMenuItem(R.id.mnuIStockActivity);
		StockActivity activity = open(detail, detail.getWindow().getDecorView(), StockActivity.class);
		pick((AutoCompleteTextView) activity.findViewById(R.id.txtSABroker), "AA");
		activity.findViewById(R.id.btnSALoad).performClick();
		ViewGroup brokers = (ViewGroup) activity.findViewById(R.id.svStockActivity);
		waitFor("AA's rows", () -> !rows(brokers).isEmpty());
		Set<String> stocks = new HashSet<>();
		for (View row : rows(brokers)) {
			assertEquals("AA", text(row, "SA_BROKER_ID"));
			assertFalse((text(row, "SA_B_LOT") + text(row, "SA_S_VAL")).isEmpty());
			stocks.add(text(row, "SA_STOCK_ID"));
		}
		assertTrue(stocks.size() > 1);

		String stock = stocks.iterator().next();
		((TextView) activity.findViewById(R.id.txtSAStock)).setText(stock);
		activity.findViewById(R.id.btnSALoad).performClick();
		waitFor("AA's rows of " + stock, () -> !rows(brokers).isEmpty() && rows(brokers).stream().allMatch(row -> text(row, "SA_STOCK_ID").equals(stock)));
	}

	private static List<View> rows(ViewGroup scroll) {
		ViewGroup table = (ViewGroup) scroll.getChildAt(0);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) rows.add(table.getChildAt(i));
		return rows;
	}

	@Test
	public void intradayTop20TablesComeFromTheStandIn() {
		IntradayActivity intraday = open(hub(), "Intraday", IntradayActivity.class);
		TableLayout stocks = (TableLayout) tab(intraday, "Top20Stock", Top20StockActivity.class).findViewById(R.id.tblTop20StockTable);
		waitFor("the top 20 stocks", () -> !cell(stocks, 1, 1).isEmpty() && !cell(stocks, 1, 5).isEmpty());
		TableLayout brokers = (TableLayout) tab(intraday, "Top20Broker", Top20BrokerActivity.class).findViewById(R.id.tblTop20StockTable);
		waitFor("the top 20 brokers", () -> !cell(brokers, 1, 1).isEmpty() && !cell(brokers, 1, 2).isEmpty());
	}

	@Test
	public void regionalIndicesAndForexShowTheStandInsRows() {
		Home_new_Activity home = hub();
		TableLayout indices = (TableLayout) open(home, "Regional", NewRegionalActivity.class).findViewById(R.id.tblStockSummary);
		waitFor("the indices", () -> indices.getChildCount() > 1);
		assertEquals("COMPOSITE", text(indices.getChildAt(1), "CODE"));
		TableLayout forex = (TableLayout) open(home, "Forex", NewForexActivity.class).findViewById(R.id.tblStockSummary);
		waitFor("the currencies", () -> forex.getChildCount() > 1);
		assertEquals("USD-IDR", text(forex.getChildAt(1), "CODE"));
		TableLayout live = (TableLayout) open(home, "NewRegional", RegionalIndexActivity.class).findViewById(R.id.tblRegIndexTable);
		waitFor("COMPOSITE's live values", () -> !text(live.getChildAt(6), "RI_LAST").isEmpty());
		assertEquals("COMPOSITE", text(live.getChildAt(6), "RI_CODE"));
	}

	private static String label(DetailQuotesActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
