package sts.android.mone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.a.b.holders.SourceLink;
import com.brilaria.core.api.NoticeHandler;

import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sts.android.mone.AppConfig;
import sts.android.mone.MainApplication;

/** Watchlist, favourite stocks, live-trade tape and favourite-stock trades against the stand-in. */
public class MarketWatchTest extends MarketScreenTest {

	@Test
	public void watchlistQuotesAnAddedStockAndReleasesItOnRemove() throws Exception {
		WatchlistActivity list = tab(open(hub(), "Favorite", FavoriteActivity.class), "FaveStock", WatchlistActivity.class);
		TableLayout table = (TableLayout) list.findViewById(R.id.tblFSFavoriteStock);
		AutoCompleteTextView code = (AutoCompleteTextView) list.findViewById(R.id.txtFSStockID);
		list.findViewById(R.id.btnFSAdd).performClick(); // empty code: ignored
		code.setText("aali");
		list.findViewById(R.id.btnFSAdd).performClick();
		assertEquals(2, table.getChildCount());
		waitFor("AALI's quote", () -> !text(table.getChildAt(1), "FS_PRICE").isEmpty() && !text(table.getChildAt(1), "FS_OFFER").isEmpty());

		AtomicInteger quotes = new AtomicInteger();
		((MainApplication) RuntimeEnvironment.getApplication()).getStockDataManager().addQuoteListener(new NoticeHandler() {
			public void handle(Object sender, SourceLink e) {
				if (e.getSource().getTitle().equals("AALI"))
					quotes.incrementAndGet();
			}
		});
		table.getChildAt(1).performClick();
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the row removed", () -> table.getChildCount() == 1);
		Thread.sleep(1500);
		quotes.set(0);
		Thread.sleep(2500);
		assertEquals("quotes after the release", 0, quotes.get());
	}

	@Test
	public void favoriteStockRowFollowsTheQuoteStream() {
		FavoriteStockActivity fave = open(hub(), "FavoriteStock", FavoriteStockActivity.class);
		TableLayout table = (TableLayout) fave.findViewById(R.id.tblFSFavoriteStock);
		((TextView) fave.findViewById(R.id.txtFSStockID)).setText("BKSA");
		fave.findViewById(R.id.btnFSGet).performClick();
		waitFor("BKSA's bid, offer and last", () -> !text(table.getChildAt(1), "FS_B_PRICE").isEmpty()
				&& !text(table.getChildAt(1), "FS_O_PRICE").isEmpty() && !text(table.getChildAt(1), "FS_B_LOT").isEmpty());
		String last = text(table.getChildAt(1), "FS_LAST");
		waitFor("a new last price", () -> !text(table.getChildAt(1), "FS_LAST").equals(last));
	}

	@Test
	public void quotesTabsShowTheTapeTheFavouritesTradesAndTheRunningSummary() throws Exception {
		QuotesActivity quotes = open(hub(), "Quotes", QuotesActivity.class);
		RunningTradeActivity live = tab(quotes, "LiveTrade", RunningTradeActivity.class);
		TableLayout tape = (TableLayout) live.findViewById(R.id.tblLTLiveTrade);
		waitFor("a trade on the tape", () -> !cell(tape, 1, 0).isEmpty());
		String stock = cell(tape, 1, 0);
		AppConfig.watchlist.add("ZZZZ"); // no such stock: the trades shown come from the later entries
		AppConfig.watchlist.addAll(((MainApplication) RuntimeEnvironment.getApplication()).getStockDataManager().getStocks().keySet());
		try {
			live.findViewById(R.id.rdbFaveStock).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 1; i < tape.getChildCount(); i++)
				((TextView) ((ViewGroup) tape.getChildAt(i)).getChildAt(0)).setText("");
			waitFor("a trade of a stock listed after the first", () -> {
				for (int i = 1; i < tape.getChildCount(); i++)
					if (!cell(tape, i, 0).isEmpty())
						return true;
				return false;
			});
		} finally {
			AppConfig.watchlist.clear();
		}
		quotes.getLocalActivityManager().destroyActivity("LiveTrade", true);

		try (FileOutputStream faveFile = RuntimeEnvironment.getApplication().openFileOutput("sts.favstock", 0)) {
			faveFile.write((stock + ",").getBytes("UTF-8"));
		}
		TableLayout faves = (TableLayout) tab(quotes, "FaveStock", FaveStockTradeActivity.class).findViewById(R.id.tblLTLiveTrade);
		waitFor("a trade of " + stock, () -> cell(faves, 1, 1).equals(stock));
		for (int i = 1; i < faves.getChildCount(); i++)
			assertTrue(cell(faves, i, 1).isEmpty() || cell(faves, i, 1).equals(stock));

		TableLayout summary = (TableLayout) tab(quotes, "LiveTradeSummary", RunningSummaryActivity.class).findViewById(R.id.tblLTLiveTrade);
		waitFor("a trade in the running summary", () -> !cell(summary, 1, 1).isEmpty());
	}
}
