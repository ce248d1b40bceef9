package sts.android.mone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.TradingServer;
import sts.android.mone.activity.MarketScreenTest;
import sts.android.mone.activity.RealTabs;
import sts.android.mone.activity.SplashActivity;

/**
 * The start host: Robolectric stands in for the device. It starts the stand-in server, launches
 * the launcher activity and follows the screens the app opens, printing each one's visible text and
 * saving a PNG of it under target/screens. With -Duser and -Dpassword it logs in; with -Dpin it
 * answers the PIN login; with -Dscreen=KEY it taps that entry on the home hub (or the toolbar);
 * -Dinput=TEXT then types into that screen's first text field and -Dtap=LABEL taps a control (or, in
 * a stock field, the suggestion of that code).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp", shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.NoSandbox.class,
		RealTabs.Tabs.class, RealTabs.Group.class })
public class StartHost {
	private final File dir = new File("target/screens");
	private int count;
	private Dialog shown;

	@Test
	public void start() throws Exception {
		TradingServer server = TradingServer.start(0, 0, "stubs/server/data.txt");
		System.setProperty("mone.server.host", AppConfig.serverHost = "127.0.0.1");
		System.setProperty("mone.server.port", String.valueOf(AppConfig.serverPort = server.port()));
		System.setProperty("mone.api.host", AppConfig.apiHost = "127.0.0.1:" + server.httpPort());
		dir.mkdirs();
		for (File old : dir.listFiles())
			old.delete();
		// A normal permission, granted at install on a device.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
		Activity screen = follow(show(Robolectric.buildActivity(SplashActivity.class).setup().get()), 5000);
		String user = System.getProperty("user");
		if (user != null) {
			type(screen, "txtLUsername", user);
			type(screen, "txtLPassword", System.getProperty("password", ""));
			tap(screen, "btnLLogin");
			screen = follow(screen, 20000);
		}
		String key = System.getProperty("screen");
		if (key != null) {
			click(find(screen.getWindow().getDecorView(), key));
			screen = follow(screen, 10000);
			String pin = System.getProperty("pin");
			if (pin != null && screen.getClass().getSimpleName().startsWith("LoginPin")) {
				type(screen, "txtLPPin", pin);
				tap(screen, "btnLPLogin");
				screen = follow(screen, 10000);
			}
			String input = System.getProperty("input");
			if (input != null) {
				EditText field = (EditText) first(screen.getWindow().getDecorView(), EditText.class);
				field.setText(input);
				String tap = System.getProperty("tap", "");
				View control = find(screen.getWindow().getDecorView(), tap);
				if (field instanceof AutoCompleteTextView && (control == null || control == field))
					MarketScreenTest.pick((AutoCompleteTextView) field, tap);
				else
					click(control);
			}
			follow(screen, 3000);
		}
		server.stop();
	}

	/** Runs the app until it opens another screen (returned, shown) or the time is up; answers dialogs with OK. */
	private Activity follow(Activity from, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != shown && dialog.isShowing()) {
				shown = dialog;
				save("dialog", dialog.getWindow().getDecorView());
				if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null)
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
				return show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get());
			if (next != null)
				System.out.println("== opens outside the app: " + next);
			Thread.sleep(100);
		}
		save(from.getClass().getSimpleName(), from.getWindow().getDecorView());
		return from;
	}

	private Activity show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
		return activity;
	}

	private void save(String name, View root) throws Exception {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		File file = new File(dir, String.format("%02d-%s.png", ++count, name));
		System.out.println("== " + name + " (" + file + ")\n" + text);
		if (root.getWidth() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	private static View find(View view, String label) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(label))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View first(View view, Class<?> type) {
		if (type.isInstance(view) && view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static int id(Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	private static void type(Activity screen, String name, String value) {
		((EditText) screen.findViewById(id(screen, name))).setText(value);
	}

	private static void tap(Activity screen, String name) {
		click(screen.findViewById(id(screen, name)));
	}

	private static void click(View view) {
		if (view == null)
			throw new IllegalArgumentException("no such control on this screen");
		view.performClick();
	}
}
