package sts.android.mone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.StockDataManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import sts.android.mone.AppConfig;
import sts.android.mone.MainApplication;

/** Buy, sell, amend, withdraw, order list, done trades and portfolio through the real screens. */
public class OrderTest extends ScreenTest {

	private static StockDataManager feed() {
		return ((MainApplication) RuntimeEnvironment.getApplication()).getStockDataManager();
	}

	/** Logged in (password and trading PIN) as the demo user. */
	private static void loggedIn() {
		login("demo", "demo123");
		feed().getAccountFlags().setPinLoggedIn(true);
	}

	/** The order screen on the tab the command picks (as the portfolio and order-list menus open it). */
	private static Activity orderTab(String command) {
		return orderTabs(command).getCurrentActivity();
	}

	private static OrderActivity orderTabs(String command) {
		return Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("order.command", command)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types price and lots, presses send and returns the dialog that shows. */
	private static AlertDialog send(Activity screen, int price, int lots, String priceText, String lotText) {
		ShadowAlertDialog.reset();
		((EditText) screen.findViewById(price)).setText(priceText);
		((EditText) screen.findViewById(lots)).setText(lotText);
		screen.findViewById(screen instanceof OrderBuyActivity ? R.id.btnOBSendOrder : R.id.btnOSSendOrder).performClick();
		return waitForDialog();
	}

	/** The buy screen with the stock picked (as the portfolio's Buy menu leaves it) and the limit in. */
	private static OrderBuyActivity buyScreen(String stock) {
		AppConfig.lastSearch = stock;
		OrderBuyActivity buy = (OrderBuyActivity) orderTab("BUY");
		waitFor("the trading limit", () -> buy.limitLoaded);
		return buy;
	}

	/** Places a buy through the buy screen and returns the order the stand-in keeps. */
	private static BookRecord buy(String stock, String price, String lots) {
		return confirmed(send(buyScreen(stock), R.id.txtOBPrice, R.id.txtOBLot, price, lots), "Buy Confirmation");
	}

	/** Presses the confirmation's OK and waits for the stand-in's record of the new order. */
	private static BookRecord confirmed(AlertDialog confirm, String title) {
		assertEquals(title, shadowOf(confirm).getTitle().toString());
		Set<Double> before = new HashSet<Double>();
		for (BookRecord o : feed().getOrders())
			before.add(o.getWeight());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the order reply", () -> added(before) != null);
		return added(before);
	}

	private static BookRecord added(Set<Double> before) {
		for (BookRecord o : feed().getOrders())
			if (o.getWeight() > 0 && !before.contains(o.getWeight()))
				return o;
		return null;
	}

	private static TableRow row(TableLayout table, String tag, String value) {
		for (int i = 1; i < table.getChildCount(); i++) {
			View cell = table.getChildAt(i).findViewWithTag(tag);
			if (cell != null && ((TextView) cell).getText().toString().equals(value))
				return (TableRow) table.getChildAt(i);
		}
		return null;
	}

	/** The order-list tab (toolbar Quotes button → order summary), once it shows the order's row. */
	private static Activity orderList(BookRecord order) {
		OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
				new Intent().putExtra("ordersummary.command", "OrderList")).setup().get();
		Activity list = summary.getCurrentActivity();
		waitFor("the order row", () -> orderRow(list, order) != null);
		return list;
	}

	private static TableRow orderRow(Activity list, BookRecord order) {
		return row((TableLayout) list.findViewById(R.id.tblOLOrderList), "ORDER_ID", String.valueOf((long) order.getWeight()));
	}

	@Test
	public void buyShowsInOrderList() {
		loggedIn();
		BookRecord order = buy("AALI", "6500", "2");
		assertEquals("O", order.getAuthor());
		TableRow r = orderRow(orderList(order), order);
		assertEquals("AALI", ((TextView) r.findViewWithTag("OL_STOCK_ID")).getText().toString());
		assertEquals("B", ((TextView) r.findViewWithTag("OL_BUYSELL")).getText().toString());
		assertEquals("2", ((TextView) r.findViewWithTag("OL_ORDER")).getText().toString());
	}

	/** Long-presses the order's row, picks the menu item and opens the order tab it starts. */
	private static Activity fromOrderMenu(BookRecord order, int item) {
		Activity list = orderList(order);
		orderRow(list, order).performLongClick();
		list.onContextItemSelected(new RoboMenuItem(item));
		return Robolectric.buildActivity(OrderActivity.class, started(list, OrderActivity.class)).setup().get().getCurrentActivity();
	}
	@Test
	public void amendFromOrderListChangesOrder() {
		loggedIn();
		BookRecord order = buy("AALI", "6500", "2");
		OrderAmendActivity amend = (OrderAmendActivity) fromOrderMenu(order, R.id.optAmend);
		waitFor("the order and limit", () -> text(amend, R.id.txtOAStockID).equals("AALI") && !text(amend, R.id.txtOABalance).equals(""));
		((EditText) amend.findViewById(R.id.txtOAEPrice)).setText("6600");
		((EditText) amend.findViewById(R.id.txtOAELot)).setText("3");
		ShadowAlertDialog.reset();
		amend.findViewById(R.id.btnOASendOrder).performClick();
		AlertDialog confirm = waitForDialog();
		assertEquals("Amend Confirmation", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String id = String.valueOf((long) order.getWeight());
		waitFor("the amended order", () -> feed().findOrder(id).getHeight() == 6600);
		assertEquals(3, feed().findOrder(id).getWidth(), 0);
	}

	@Test
	public void withdrawFromOrderListCancelsOrder() {
		loggedIn();
		BookRecord order = buy("TKOM", "3500", "1");
		OrderWithdrawActivity withdraw = (OrderWithdrawActivity) fromOrderMenu(order, R.id.optWithdraw);
		waitFor("the order", () -> text(withdraw, R.id.txtOWStockID).equals("TKOM"));
		ShadowAlertDialog.reset();
		withdraw.findViewById(R.id.btnOWSendOrder).performClick();
		AlertDialog confirm = waitForDialog();
		assertEquals("Withdraw Confirmation", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String id = String.valueOf((long) order.getWeight());
		waitFor("the withdrawn order", () -> feed().findOrder(id).getAuthor().equals("W"));
	}

	@Test
	public void matchedBuyShowsInDoneTrades() {
		loggedIn();
		BookRecord order = buy("BKSA", "7000", "1");
		String id = String.valueOf((long) order.getWeight());
		waitFor("the match", () -> feed().findOrder(id).getAuthor().equals("M"));
		OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class,
				new Intent().putExtra("ordersummary.command", "OrderDone")).setup().get();
		TradeListActivity trades = (TradeListActivity) summary.getCurrentActivity();
		TableLayout table = (TableLayout) trades.findViewById(R.id.tblTLTradeList);
		waitFor("the done trade", () -> row(table, "TL_STOCK_ID", "BKSA") != null);
		TableRow r = row(table, "TL_STOCK_ID", "BKSA");
		assertEquals("B", ((TextView) r.findViewWithTag("TL_BUYSELL")).getText().toString());
		assertEquals("1", ((TextView) r.findViewWithTag("TL_LOT")).getText().toString());
	}

	@Test
	public void portfolioShowsHoldings() {
		loggedIn();
		PortfolioActivity portfolio = Robolectric.buildActivity(PortfolioActivity.class).setup().get();
		TableLayout table = (TableLayout) portfolio.findViewById(R.id.tblPFStockPortfolio);
		waitFor("the holdings", () -> row(table, "PF_STOCK_ID", "TKOM") != null && row(table, "PF_STOCK_ID", "AALI") != null);
		TableRow aali = row(table, "PF_STOCK_ID", "AALI");
		assertEquals("5,000", ((TextView) aali.findViewWithTag("PF_SHARES")).getText().toString());
		assertEquals("50", ((TextView) aali.findViewWithTag("PF_NET_BAL")).getText().toString());
		waitFor("the holding the feed has no stock record of", () -> row(table, "PF_STOCK_ID", "SSPN") != null);
	}

	@Test
	public void buyBeyondLimitIsRefused() {
		loggedIn();
		AlertDialog refused = send(buyScreen("AALI"), R.id.txtOBPrice, R.id.txtOBLot, "7450", "500");
		assertEquals("Order over limit", shadowOf(refused).getMessage().toString());
	}

	/** A syariah client's buy of a stock outside the ISSI index is refused; of an ISSI stock it goes on. */
	@Test
	public void syariahClientBuysOnlyIssiStocks() {
		login("budi", "budi123");
		feed().getAccountFlags().setPinLoggedIn(true);
		AlertDialog refused = send(buyScreen("BKSA"), R.id.txtOBPrice, R.id.txtOBLot, "6000", "1");
		assertEquals("\t\tSaham yang ditransaksikan\n\t\tbukan saham syariah", shadowOf(refused).getTitle().toString());
		AlertDialog confirm = send(buyScreen("AALI"), R.id.txtOBPrice, R.id.txtOBLot, "7000", "1");
		assertEquals("Buy Confirmation", shadowOf(confirm).getTitle().toString());
	}

	@Test
	public void buyWithoutLotsOrWithALonePointSendsNothing() {
		loggedIn();
		OrderBuyActivity buy = buyScreen("AALI");
		ShadowAlertDialog.reset();
		((EditText) buy.findViewById(R.id.txtOBPrice)).setText("7000");
		buy.findViewById(R.id.btnOBSendOrder).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		((EditText) buy.findViewById(R.id.txtOBPrice)).setText(".");
		((EditText) buy.findViewById(R.id.txtOBLot)).setText("1");
		buy.findViewById(R.id.btnOBSendOrder).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sellBeyondBalanceIsRefused() {
		loggedIn();
		AppConfig.lastSearch = "AALI";
		OrderSellActivity sell = (OrderSellActivity) orderTab("SELL");
		waitFor("the stock balance", () -> sell.balanceReady);
		assertEquals("50", text(sell, R.id.txtOSBalance));
		AlertDialog refused = send(sell, R.id.txtOSPrice, R.id.txtOSLot, "7450", "60");
		assertEquals("Insufficient balance", shadowOf(refused).getMessage().toString());
	}

	@Test
	public void sellPickedFromHoldings() {
		loggedIn();
		ActivityController<OrderActivity> tabs = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("order.command", "SELL")).setup();
		OrderSellActivity sell = (OrderSellActivity) tabs.get().getCurrentActivity();
		sell.findViewById(R.id.btnOSPortfolio).performClick();
		IntentForResult pick = shadowOf((Activity) tabs.get()).getNextStartedActivityForResult();
		tabs.pause();
		StockPortfolioDialogActivity holdings = Robolectric.buildActivity(StockPortfolioDialogActivity.class, pick.intent).setup().get();
		TableLayout table = (TableLayout) holdings.findViewById(R.id.tblPFStockPortfolioDlg);
		waitFor("the holdings", () -> row(table, "PF_STOCK_ID", "TKOM") != null);
		row(table, "PF_STOCK_ID", "TKOM").performClick();
		sell.onActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(holdings).getResultIntent());
		tabs.resume();
		waitFor("the stock balance", () -> sell.balanceReady);
		assertEquals("TKOM", text(sell, R.id.txtOSStockID));
		assertEquals("200", text(sell, R.id.txtOSBalance));
		BookRecord order = confirmed(send(sell, R.id.txtOSPrice, R.id.txtOSLot, "3900", "20"), "Sell Confirmation");
		assertEquals("TKOM", order.getSubtitle());
		assertEquals("S", order.getIsbn());
	}
}
