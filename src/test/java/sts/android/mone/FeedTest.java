package sts.android.mone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import com.a.b.holders.CoverLink;
import com.a.b.holders.NoteLink;
import com.a.b.holders.RouteLink;
import com.a.b.holders.SourceLink;
import com.a.b.holders.StyleLink;
import com.a.b.util.Visitor;
import com.a.b.util.WrapperBase;
import com.app.core.protocol.Packet;
import com.app.core.protocol.event.DataEvent;
import com.brilaria.core.api.LogHandler;
import com.brilaria.core.api.LoginHandler;
import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.ReportHandler;
import com.brilaria.core.api.StatusHandler;
import com.trading.app.data.model.StockDataManager;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each channel's wire form, fed to the real bridges MainApplication wired, reaches a screen's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FeedTest {
    private MainApplication app;
    private StockDataManager feed;
    private final BlockingQueue<Object> got = new ArrayBlockingQueue<Object>(4);

    @Before
    public void start() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        feed = app.getStockDataManager();
    }

    @After
    public void stop() {
        app.onTerminate();
    }

    private static DataEvent wire(String text) {
        return new DataEvent(new Packet(text.getBytes(StandardCharsets.UTF_8), (short) 0));
    }

    private Object next() throws InterruptedException {
        Object o = got.poll(5, TimeUnit.SECONDS);
        assertTrue("listener not fired", o != null);
        return o;
    }

    @Test
    public void code1LoginReplyFiresLoginHandler() throws Exception {
        feed.addLoginHandler(new LoginHandler() {
            public void handle(Object sender, StyleLink e) { got.add(e.getStyle().getCity()); }
        });
        app.getSessionClient().notifyPacket(this, wire("S21\u00020\u00024\u00021\u0002Welcome\u0002Budi\u0002S1\u0002\u0003"));
        assertEquals("Welcome", next());
        assertEquals("S1", feed.getSession().getSessionId());
    }

    /** The trade list asks again for the day's trades; each is kept once and only a new one refreshes the accounts. */
    @Test
    public void code1DoneTradeSentAgainIsKeptOnce() throws Exception {
        feed.addTradeListener(new ReportHandler() {
            public void handle(Object sender, RouteLink e) { got.add("trade"); }
        });
        feed.addRefreshListener(new Visitor() {
            public void accept(Object sender, WrapperBase e) { got.add("refresh"); }
        });
        for (int i = 0; i < 2; i++)
            app.getSessionClient().notifyPacket(this, wire("S21\u00020\u000227\u0002TKOM\u0002DM001\u000208:32:14\u0002S\u0002M\u00023910\u00021000\u00021004\u0002\u0003"));
        assertEquals("trade", next());
        assertEquals("refresh", next());
        assertEquals("trade", next());
        assertEquals(null, got.poll(200, TimeUnit.MILLISECONDS));
        assertEquals(1, feed.getTrades().size());
    }

    @Test
    public void code4ClientFiresStatusHandler() throws Exception {
        feed.addStatusListener(new StatusHandler() {
            public void handle(Object sender, NoteLink e) { got.add(e.getNote().getTradingLimit()); }
        });
        app.getSessionClient().notifyError(this, wire("S21\u00020\u000221\u0002C01\u0002Budi\u0002Budi S\u0002REGULAR"
                + "\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u00020\u00025000000\u00021\u0002\u0003"));
        assertEquals(5000000.0, next());
        assertEquals("REGULAR", feed.getClient("C01").getKind());
    }

    @Test
    public void code9TextFiresMessageListener() throws Exception {
        feed.addMessageListener(new LogHandler() {
            public void handle(Object sender, CoverLink e) { got.add(e.getCover().getValue()); }
        });
        app.getSessionClient().notifyPing(this, wire("\u00010\u00021\u0002Market opens at 09:00\u0003"));
        assertEquals("Market opens at 09:00", next());
    }

    @Test
    public void code3QuoteFiresNoticeHandler() throws Exception {
        feed.addQuoteListener(new NoticeHandler() {
            public void handle(Object sender, SourceLink e) { got.add(e.getSource().getPrice()); }
        });
        app.getSessionClient().notifyAck(this, wire("IQP|5|BBCA|RG||24;9025;|56;9050;\r\n"));
        assertEquals(9025.0, next());
        assertEquals(9050.0, feed.getQuote("BBCA").getTax(), 0);
    }
}
