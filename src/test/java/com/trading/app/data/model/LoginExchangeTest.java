package com.trading.app.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a.b.holders.MarkLink;
import com.a.b.holders.StyleLink;
import com.app.core.protocol.event.ChangeData;
import com.app.core.protocol.event.DataPayload;
import com.app.core.protocol.handler.ChangeHandler;
import com.app.core.protocol.handler.DataHandler;
import com.brilaria.core.api.LoginHandler;
import com.brilaria.core.api.TimeoutHandler;
import com.brilaria.gateway.OrderGateway;
import com.config.StockConfig;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stub.ServerRule;
import sts.android.mone.AppConfig;
import sts.android.mone.MainApplication;

/** The login exchange against the stand-in server, through the SessionClient, bridges and feed MainApplication wires. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LoginExchangeTest {
    @Rule
    public final ServerRule server = new ServerRule();
    private MainApplication app;
    private StockDataManager feed;
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();

    @Before
    public void start() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        feed = app.getStockDataManager();
        feed.addLoginHandler(new LoginHandler() {
            public void handle(Object sender, StyleLink e) {
                app.getCommandBridge().sendBind("DEMO", AppConfig.clientTag); // LoginActivity's client-info request
                got.add(e.getStyle().getCity());
            }
        });
        feed.addTimeoutHandler(new TimeoutHandler() {
            public void handle(Object sender, MarkLink e) {
                got.add(e.getMark().getPassword());
            }
        });
    }

    @After
    public void stop() {
        app.onTerminate();
    }

    /** As LoginActivity: open the session; once connected ping, number, stock-list poll, then the login record. */
    private void login(final String user, final String password) {
        final OrderGateway gateway = app.getOrderGateway();
        final PollingController loader = new PollingController(gateway, feed);
        AppConfig.lastMessage = "1.0"; // LoginActivity puts the app's version name here
        app.getSessionClient().addConnectListener(new ChangeHandler() {
            public void handle(Object sender, ChangeData e) {
                gateway.sendPing();
                gateway.sendNumber(0);
                loader.sendRequest(StockConfig.defaultRequest, 0);
                gateway.sendChange(user, password, AppConfig.clientTag, 2, AppConfig.lastMessage);
            }
        });
        app.getSessionClient().open(AppConfig.serverHost, AppConfig.serverPort);
    }

    private Object next(int seconds) throws InterruptedException {
        Object o = got.poll(seconds, TimeUnit.SECONDS);
        assertTrue("no reply", o != null);
        return o;
    }

    @Test
    public void goodLoginReachesLoginHandlerAndFillsClientsAndStocks() throws Exception {
        login("demo", "demo123");
        assertEquals("Login Success.", next(10));
        for (int i = 0; i < 100 && (feed.getClient("DM002") == null || feed.getStocks().size() < 20); i++) Thread.sleep(100);
        assertEquals("MARGIN", feed.getClient("DM002").getKind());
        assertEquals(20, feed.getStocks().size());
    }

    @Test
    public void wrongPasswordReachesFailureHandlerWithReason() throws Exception {
        login("demo", "wrong");
        assertEquals("Wrong Password", next(10));
    }

    @Test
    public void droppedConnectionFiresDisconnectListener() throws Exception {
        app.getSessionClient().addDataListener(new DataHandler() {
            public void handle(Object sender, DataPayload e) {
                got.add("disconnected");
            }
        });
        login("demo", "demo123");
        assertEquals("Login Success.", next(10));
        server.stop();
        assertEquals("disconnected", next(15));
    }
}
