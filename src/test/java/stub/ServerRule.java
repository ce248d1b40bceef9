package stub;

import java.io.IOException;
import org.junit.rules.ExternalResource;
import sts.android.mone.AppConfig;

/** Starts the stand-in trading server on free loopback ports for one test and points the app's settings at it. */
public class ServerRule extends ExternalResource {
    private TradingServer server;

    @Override
    protected void before() throws IOException {
        server = TradingServer.start(0, 0, "stubs/server/data.txt");
        AppConfig.serverHost = "127.0.0.1";
        AppConfig.serverPort = server.port();
        AppConfig.apiHost = "127.0.0.1:" + server.httpPort();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Stops the stand-in (every connection is closed); later calls do nothing. */
    public void stop() {
        try {
            if (server != null) server.stop();
        } catch (IOException ignored) {
        }
        server = null;
    }
}
