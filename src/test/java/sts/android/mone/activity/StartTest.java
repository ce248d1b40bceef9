package sts.android.mone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridLayout;

import cimb.android.itradecimb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sts.android.mone.AppConfig;

/** Launcher → login screen → (good login) home hub; bad logins stay on the login screen. */
public class StartTest extends ScreenTest {

	@Test
	public void launcherReachesLoginScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		waitFor("the login screen", () -> splash.isFinishing());
		Intent next = started(splash, LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull(login.findViewById(R.id.btnLLogin));
	}

	@Test
	public void goodLoginLandsOnHub() {
		Home_new_Activity home = login("demo", "demo123");
		assertEquals("DEMO", AppConfig.userId);
		GridLayout menu = (GridLayout) home.findViewById(R.id.glHomeMenu);
		Button tabInformation = null;
		for (int i = 0; i < menu.getChildCount(); i++)
			if (((Button) menu.getChildAt(i)).getText().toString().equals("TabInformation"))
				tabInformation = (Button) menu.getChildAt(i);
		tabInformation.performClick();
		assertNotNull(started(home, TabInformationActivity.class));
	}

	@Test
	public void emptyUserIdAndWrongPasswordStayOnLoginScreen() {
		LoginActivity login = loginScreen();
		for (String user : new String[] { "", "demo" }) {
			AlertDialog reply = typeLogin(login, user, "wrong");
			assertEquals("Login Failed", shadowOf(reply).getTitle().toString());
			assertEquals("Wrong Password", shadowOf(reply).getMessage().toString());
			reply.dismiss();
			ShadowAlertDialog.reset();
		}
		assertFalse(login.isFinishing());
		assertNull(started(login, Home_new_Activity.class));
	}

	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}

	@Test
	public void exitDialogEndsApp() throws InterruptedException {
		LoginActivity login = loginScreen();
		login.onBackPressed();
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent exit = started(login, Home_new_Activity.class);
		assertTrue(exit.getBooleanExtra("EXIT", false) && (exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(Robolectric.buildActivity(Home_new_Activity.class, exit).setup().get().isFinishing());
		// Exit chosen while the splash screen waits: the login screen doesn't open after it.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowAlertDialog.reset();
		splash.onBackPressed();
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the exit", () -> splash.isFinishing());
		Thread.sleep(2500); // the splash screen's real-time wait
		assertNull(started(splash, LoginActivity.class));
	}

	@Test
	public void idleSessionExpiresToHome() {
		Home_new_Activity home = login("demo", "demo123");
		ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
		AlertDialog expired = waitForDialog();
		assertEquals("Your Session has been expired", shadowOf(expired).getMessage().toString());
		expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(started(home, Home_new_Activity.class).getBooleanExtra("EXIT", false));
	}
}
