package sts.android.mone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import sts.android.mone.MainApplication;

/** Withdraw cash, the withdrawal list and a cancel, through the real screens and the stand-in. */
public class CashTest extends ScreenTest {
	private WithdrawMenuActivity menu;

	/** The withdraw-cash tab of the demo user, its client's cash and bank account in. */
	private WithdrawCashActivity cashTab() {
		login("demo", "demo123");
		((MainApplication) RuntimeEnvironment.getApplication()).getStockDataManager().getAccountFlags().setPinLoggedIn(true);
		menu = Robolectric.buildActivity(WithdrawMenuActivity.class).setup().get();
		WithdrawCashActivity cash = (WithdrawCashActivity) menu.getCurrentActivity();
		waitFor("the cash and bank account", () -> cash.selectedClientId != null && !cash.rdnNumber.equals("")
				&& !((TextView) cash.findViewById(R.id.txtWCDeposit)).getText().toString().equals(""));
		return cash;
	}

	private static AlertDialog withdraw(WithdrawCashActivity cash, String amount) {
		ShadowAlertDialog.reset();
		((EditText) cash.findViewById(R.id.txtWCWithdrawAmount)).setText(amount);
		cash.findViewById(R.id.btnPFWithdraw).performClick();
		return waitForDialog();
	}

	/** The withdrawal-list tab's row for the amount, once the stand-in's list shows it with the status. */
	private TableRow listed(String amount, String status) {
		menu.getTabHost().setCurrentTab(1);
		WithdrawalListActivity list = (WithdrawalListActivity) menu.getCurrentActivity();
		TableLayout table = (TableLayout) list.findViewById(R.id.tblOLOrderList);
		waitFor("the withdrawal " + status, () -> row(table, amount, status) != null);
		return row(table, amount, status);
	}

	private static TableRow row(TableLayout table, String amount, String status) {
		for (int i = 1; i < table.getChildCount(); i++) {
			View r = table.getChildAt(i);
			if (((TextView) r.findViewWithTag("OL_ORDER")).getText().toString().equals(amount)
					&& ((TextView) r.findViewWithTag("OL_STATUS")).getText().toString().equals(status))
				return (TableRow) r;
		}
		return null;
	}

	@Test
	public void withdrawalWithinCashShowsInList() {
		AlertDialog confirm = withdraw(cashTab(), "1250000");
		assertEquals("Withdraw Cash Confirmation", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		listed("1,250,000", "E");
	}

	@Test
	public void amountOverCashOrEmptyIsRefused() {
		WithdrawCashActivity cash = cashTab();
		assertEquals("Withdraw cash can’t be proceed. Withdraw amount more than cash available - interest",
				shadowOf(withdraw(cash, "900000000")).getMessage().toString());
		assertEquals("Withdraw amount not valid or  zero, please input again", shadowOf(withdraw(cash, "")).getMessage().toString());
	}

	@Test
	public void cancelShowsInList() {
		withdraw(cashTab(), "2750000").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TableRow pending = listed("2,750,000", "E");
		pending.performLongClick();
		WithdrawalListActivity list = (WithdrawalListActivity) menu.getCurrentActivity();
		ShadowAlertDialog.reset();
		list.onContextItemSelected(new RoboMenuItem(R.id.optWithdraw));
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		listed("2,750,000", "W");
	}
}
