package sts.android.mone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import sts.android.mone.AppConfig;

/** PIN login, change password and PIN, expired password, fingerprint sign-up and login, server choice. */
public class AccountSecurityTest extends ScreenTest {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Presses the button and returns the dialog the stand-in's reply brings (then forgets it). */
	private static AlertDialog press(Activity screen, int button) {
		ShadowAlertDialog.reset();
		screen.findViewById(button).performClick();
		return waitForDialog();
	}

	@Test
	public void pinLoginOpensTheWantedScreenAndLogoutEndsIt() {
		Home_new_Activity home = login("demo", "demo123");
		home.findViewById(R.id.btnTBMyAccount).performClick();
		assertEquals("Portfolio", AppConfig.screenAfterPin);
		LoginPinActivity pin = Robolectric.buildActivity(LoginPinActivity.class, started(home, LoginPinActivity.class)).setup().get();
		type(pin, R.id.txtLPPin, "000000");
		pin.findViewById(R.id.btnLPLogin).performClick();
		TextView progress = (TextView) pin.findViewById(R.id.lblLPProgress);
		waitFor("the wrong-PIN message", () -> progress.getText().toString().equals("Invalid PIN"));
		type(pin, R.id.txtLPPin, "123456");
		pin.findViewById(R.id.btnLPLogin).performClick();
		waitFor("the wanted screen", () -> started(pin, PortfolioActivity.class) != null);
		assertTrue(pin.isFinishing());
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		press(account, R.id.btnLogoutPin).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the PIN logout", () -> !home.loginManager.isPinLoggedIn());
	}

	@Test
	public void changePasswordThenPinInMyAccountTabs() {
		login("budi", "budi123");
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		Activity pass = account.getLocalActivityManager().getCurrentActivity();
		type(pass, R.id.txtCPassCurrentPassword, "budi123");
		type(pass, R.id.txtCPassNewPassword, "budi456");
		type(pass, R.id.txtCPassConfirmNewPass, "budi456");
		assertEquals("Change Password Successfull", shadowOf(press(pass, R.id.btnCPassOK)).getMessage().toString());
		assertEquals("budi456", AppConfig.password);
		account.getTabHost().setCurrentTab(1);
		Activity pinTab = account.getLocalActivityManager().getCurrentActivity();
		type(pinTab, R.id.txtCPinCurrentPin, "654321");
		type(pinTab, R.id.txtCPinNewPin, "111222");
		type(pinTab, R.id.txtCPinConfirmNewPin, "111222");
		assertEquals("Change PIN Successfull", shadowOf(press(pinTab, R.id.btnCPinOK)).getMessage().toString());
	}

	@Test
	public void mismatchedConfirmationsAreNotSent() {
		login("budi", "budi123");
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		Activity pass = account.getLocalActivityManager().getCurrentActivity();
		type(pass, R.id.txtCPassCurrentPassword, "budi123");
		type(pass, R.id.txtCPassNewPassword, "budi456");
		type(pass, R.id.txtCPassConfirmNewPass, "budi789");
		ShadowAlertDialog.reset();
		pass.findViewById(R.id.btnCPassOK).performClick();
		assertNotNull(((EditText) pass.findViewById(R.id.txtCPassConfirmNewPass)).getError());
		account.getTabHost().setCurrentTab(1);
		Activity pinTab = account.getLocalActivityManager().getCurrentActivity();
		type(pinTab, R.id.txtCPinCurrentPin, "654321");
		type(pinTab, R.id.txtCPinNewPin, "111222");
		type(pinTab, R.id.txtCPinConfirmNewPin, "111333");
		pinTab.findViewById(R.id.btnCPinOK).performClick();
		assertEquals("New PIN and confirm PIN do not match", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void expiredPasswordIsChangedThenLogsIn() {
		LoginActivity login = loginScreen();
		AlertDialog expired = typeLogin(login, "lama", "lama123");
		assertEquals("Password Already Expired", shadowOf(expired).getMessage().toString());
		expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ChangePassDialogActivity change = Robolectric
				.buildActivity(ChangePassDialogActivity.class, started(login, ChangePassDialogActivity.class)).setup().get();
		type(change, R.id.txtCPassCurrentPassword, "lama123");
		type(change, R.id.txtCPassNewPassword, "lama456");
		type(change, R.id.txtCPassConfirmNewPass, "lama456");
		press(change, R.id.btnCPassOK).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the change", () -> change.isFinishing());
		assertEquals("Login Succeed", shadowOf(typeLogin(login, "lama", "lama456")).getTitle().toString());
	}

	@Test
	public void fingerprintSignUpThenLogin() {
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor("the connection", () -> first.get().findViewById(R.id.btnLLogin).isEnabled());
		fingerprint(first.get()).authenticationSucceeds(); // nothing stored yet: on to the sign-up
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started(first.get(), SignUpActivity.class)).setup().get();
		type(signUp, R.id.txtUsername, "demo");
		type(signUp, R.id.txtPassword, "wrong");
		signUp.findViewById(R.id.btnSignUpButton).performClick();
		waitFor("the refusal", () -> signUp.findViewById(R.id.btnSignUpButton).isEnabled());
		assertFalse(signUp.isFinishing()); // the user may try again
		type(signUp, R.id.txtPassword, "demo123");
		signUp.findViewById(R.id.btnSignUpButton).performClick();
		waitFor("the sign-up", () -> "Your Valid Data Has Been Saved".equals(ShadowToast.getTextOfLatestToast()));
		first.pause().stop().destroy();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get(); // same session
		ShadowAlertDialog.reset();
		fingerprint(login).authenticationSucceeds();
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(started(login, Home_new_Activity.class));
		assertEquals("DEMO", AppConfig.userId);
	}

	private static ShadowFingerprintManager fingerprint(Activity screen) {
		return (ShadowFingerprintManager) Shadow.extract(screen.getSystemService(Context.FINGERPRINT_SERVICE));
	}

	@Test
	public void chosenServerIsWhatLoginConnectsTo() {
		System.clearProperty("mone.server.host");
		System.clearProperty("mone.server.port");
		try {
			GatewayActivity2 gateway = Robolectric.buildActivity(GatewayActivity2.class).setup().get();
			gateway.findViewById(R.id.rdbDemoServer).performClick();
			gateway.findViewById(R.id.btnSave).performClick();
			assertEquals("203.0.113.11:7788", AppConfig.serverHost + ":" + AppConfig.serverPort);
			assertNotNull(started(gateway, LoginActivity.class));
		} finally {
			System.setProperty("mone.server.host", "127.0.0.1");
			System.setProperty("mone.server.port", String.valueOf(server.port()));
			AppConfig.serverHost = "127.0.0.1";
			AppConfig.serverPort = server.port();
		}
	}
}
