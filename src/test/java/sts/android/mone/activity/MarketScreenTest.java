package sts.android.mone.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.trading.app.data.model.StockDataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sts.android.mone.MainApplication;

/** Helpers of the market-screen tests: open a screen from the hub or a tab host, pick a stock, read a cell. */
public abstract class MarketScreenTest extends ScreenTest {

	private final List<ActivityController<?>> screens = new ArrayList<>();

	/** Screens release their subscriptions when destroyed; the bridge's counts outlive a test. */
	@After
	public void closeScreens() {
		for (int i = screens.size() - 1; i >= 0; i--)
			screens.get(i).pause().stop().destroy();
	}

	private <T extends Activity> T show(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Logs in as the demo user and waits for the stand-in's stock list, which the screens' suggestions are built from. */
	protected static Home_new_Activity hub() {
		Home_new_Activity home = login("demo", "demo123");
		StockDataManager feed = ((MainApplication) RuntimeEnvironment.getApplication()).getStockDataManager();
		waitFor("the stock list", () -> feed.getStock("AALI") != null && feed.getStocks().size() == feed.getStock("AALI").getLevel());
		return home;
	}

	/** Taps the hub button labelled key and opens the screen it starts. */
	protected <T extends Activity> T open(Activity from, String key, Class<T> screen) {
		return open(from, find(from.getWindow().getDecorView(), key), screen);
	}

	/** Taps the button (a hub, toolbar or screen button) and opens the screen it starts. */
	protected <T extends Activity> T open(Activity from, View button, Class<T> screen) {
		button.performClick();
		return show(screen, started(from, screen));
	}

	/** Selects a tab host's tab and returns the screen it runs. */
	protected static <T extends Activity> T tab(MainTabActivity host, String tag, Class<T> screen) {
		host.getTabHost().setCurrentTabByTag(tag);
		return screen.cast(host.getLocalActivityManager().getActivity(tag));
	}

	/** Types the code and taps its suggestion. */
	public static void pick(AutoCompleteTextView input, String code) {
		input.setText(code);
		((Filterable) input.getAdapter()).getFilter().filter(code);
		waitFor("suggestions for " + code, () -> input.getAdapter().getCount() > 0);
		ListView list = new ListView(input.getContext());
		list.setAdapter(input.getAdapter());
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().split(" ")[0].equals(code)) {
				input.getOnItemClickListener().onItemClick(list, null, i, i);
				return;
			}
		throw new AssertionError(code + " is not suggested");
	}

	protected static String cell(TableLayout table, int row, int column) {
		return ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	protected static String text(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	private static View find(View view, String label) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(label))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}
}
