package sts.android.mone.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cimb.android.itradecimb.R;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.TradingServer;
import sts.android.mone.AppConfig;
import sts.android.mone.MainApplication;

/**
 * Base of the screen tests: the stand-in trading server on a free loopback port (one per test), the
 * address settings pointed at it, real tab hosts (RealTabs), and a login through the real login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.NoSandbox.class, RealTabs.Tabs.class, RealTabs.Group.class })
public abstract class ScreenTest {
	protected static TradingServer server;

	/**
	 * A fresh start: a stand-in as its data file has it (no orders left by another test, which
	 * the login would bring to this test's order screens as notices that reset them), the
	 * address settings pointed at it, the login state a new process has, and the fingerprint
	 * permission granted at install.
	 */
	@Before
	public void freshStart() throws IOException {
		server = TradingServer.start(0, 0, "stubs/server/data.txt");
		System.setProperty("mone.server.host", "127.0.0.1");
		System.setProperty("mone.server.port", String.valueOf(server.port()));
		System.setProperty("mone.api.host", "127.0.0.1:" + server.httpPort());
		// AppConfig may have been read before (another test): point it at this stand-in too.
		AppConfig.serverHost = "127.0.0.1";
		AppConfig.serverPort = server.port();
		AppConfig.apiHost = "127.0.0.1:" + server.httpPort();
		AppConfig.autoRefreshEnabled = AppConfig.demoMode = false;
		AppConfig.userId = AppConfig.password = "";
		BaseActivity.sessionRequest = null;
		MainTabActivity.titleView = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
	}

	/**
	 * Ends the app's worker loops. Its session, which nothing in the app closes, stays connected to
	 * this test's stand-in, which is left running: a stopped one would have the session reconnect
	 * for the rest of the run and tell the login screen it left behind, whose handler then shows
	 * "Try To Connect Server" in a later test.
	 */
	@After
	public void stopApp() {
		((MainApplication) RuntimeEnvironment.getApplication()).onTerminate();
	}

	/** Runs the main looper until the condition holds (replies come from the socket's threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected static AlertDialog waitForDialog() {
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The next activity the screen started (after the pending clicks ran) whose class is the one given, or null. */
	protected static Intent started(Activity from, Class<?> screen) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
				return i;
		return null;
	}

	/** The login screen, connected to the stand-in (its Login button enabled again). */
	protected static LoginActivity loginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor("the connection", () -> login.findViewById(R.id.btnLLogin).isEnabled());
		return login;
	}

	/** Types the user and password into the login screen, presses Login and returns the reply dialog. */
	protected static AlertDialog typeLogin(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.txtLUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtLPassword)).setText(password);
		login.findViewById(R.id.btnLLogin).performClick();
		return waitForDialog();
	}

	/** Logs in through the real login screen and returns the home hub it opens. */
	protected static Home_new_Activity login(String user, String password) {
		LoginActivity login = loginScreen();
		typeLogin(login, user, password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return Robolectric.buildActivity(Home_new_Activity.class, started(login, Home_new_Activity.class)).setup().get();
	}
}
