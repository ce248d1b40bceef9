package sts.android.mone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ends the app: the home hub, sent EXIT with CLEAR_TOP, clears the screens above it and finishes.
 */
public class ExitActivity extends Activity {

	public static void exitApplication(Activity activity) {
		Intent intent = new Intent(activity, Home_new_Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitApplication(this);
		finish();
	}
}
