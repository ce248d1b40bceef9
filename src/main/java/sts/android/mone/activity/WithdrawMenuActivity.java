/*
 * Builds a two-tab withdrawal screen. A custom inflater factory gives every inflated TextView a
 * typeface. The title and PIN logout button are then wired, and a toolbar is added above the tab
 * buttons. Two tabs host WithdrawCashActivity and WithdrawalListActivity. An optional
 * "withdrawmenu.command" extra picks the starting tab, and when there are no extras at all the
 * stored stock id preference is cleared.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cimb.android.itradecimb.R;

public class WithdrawMenuActivity extends MainTabActivity {


	/**
	 * Tries the tag name as a fully qualified class first, which covers custom views. It falls
	 * back to the android.widget package for bare names such as TextView. If both attempts fail it
	 * returns null, which tells LayoutInflater to create the view itself, so that view gets no
	 * typeface.
	 */
	private View createCustomView(String name, Context context, AttributeSet attrs) {
		LayoutInflater li = LayoutInflater.from(context);
		View v = null;

		try {
			v = li.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				v = li.createView("android.widget." + name, null, attrs);
			} catch (Exception e2) {}
		}

		return v;
	}

	/**
	 * The indicator is inflated from cmp_tabwidget, and the content is an Intent that runs cls
	 * inside the tab. An icon or bg of 0 means "none" and leaves the layout's default image or
	 * background in place.
	 */
	private TabHost.TabSpec createTab(String tag, String text, Class<?> cls, int icon, int bg) {
		TabHost th = getTabHost();
		Intent it = new Intent().setClass(this, cls);
		View v = LayoutInflater.from(th.getContext()).inflate(R.layout.cmp_tabwidget, null);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.cmpTabWidgetLayout);
		ImageView io = (ImageView) v.findViewById(R.id.cmpTabWidgetImage);
		TextView tv = (TextView) v.findViewById(R.id.cmpTabWidgetText);
		tv.setText(text);
		if (icon != 0)
			io.setImageResource(icon);
		if (bg != 0)
			ll.setBackgroundResource(bg);
		return th.newTabSpec(tag).setIndicator(v).setContent(it);
	}

	private void applyTypeface(TextView textView) {
		String customTypeface = "fonts/Gotham-Medium.otf";

		textView.setTypeface(BaseActivity.TypefaceCache.loadTypeface(customTypeface, getBaseContext()));
	}

	/**
	 * Must run after setContentView because both views come from the inflated layout. It replaces
	 * the factory's Gotham font on the title with ClearSans-Bold. It must also run before
	 * initColors, which uses pinButton.
	 */
	private void initApplication() {
		titleView = (TextView) findViewById(R.id.lblFrmTitle);
		titleView.setTypeface(BaseActivity.TypefaceCache.loadTypeface(
				"fonts/ClearSans-Bold.ttf", getBaseContext()));
		titleView.setTextColor(Color.WHITE);
		titleView.setText("Withdraw Cash");
		pinButton = (Button) findViewById(R.id.btnLogoutPin);
	}

	private void initColors() {
		pinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {



				// Both branches configure the shared dialog from createDialog, and the single
				// show() at the end displays whichever one was built.
				if (sessionService.isPinLoggedIn()) {
					createDialog();
					dialog.setCancelable(false);
					dialog.setTitle("Logout PIN");
					dialog.setMessage("Are You Sure Want To Logout PIN ?");
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							try {

								// The PIN flag is cleared before navigating.
								// FLAG_ACTIVITY_CLEAR_TOP then finishes the activities above an
								// existing Home_new_Activity in the task, including this one.
								sessionService.setPinLoggedIn(false);

								Intent intent = new Intent(WithdrawMenuActivity.this, Home_new_Activity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

							} catch (Exception e) {
								e.printStackTrace();
							}


						}
					});
					dialog.setButton2("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});


				} else {
					createDialog();
					dialog.setTitle("Logout PIN");
					dialog.setMessage("You don't login pin yet");
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});


				}
				dialog.show();
			}
		});
	}

	@Override
	protected void setupTabButtons() {
		// The toolbar is inserted into the root layout before the base class sets up the tab
		// buttons, using getBottomOffset() as its top margin.
		ViewGroup vg = (ViewGroup) findViewById(R.id.llRootTabDemo);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, getBottomOffset(), 0, 0);
		v.setLayoutParams(lp);
		vg.addView(v);
		super.setupTabButtons();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		// The factory must be installed before super.onCreate and setContentView. LayoutInflater
		// accepts a factory only once, and only views inflated after that pass through it.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = createCustomView(name, context, attrs);

				if (v instanceof TextView)
					applyTypeface((TextView) v);

				return v;
			}
		});
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_tabdemo);
		initApplication();
		initColors();
		setupTabButtons();
		// Set up the TabHost and add the tab specifications
		Bundle extras = getIntent().getExtras();
		// Only a missing extras bundle resets the stock id. Any bundle, even one without a
		// command, keeps it.
		if (extras == null) savePreference("withdrawmenu.stockid", (String) null);
		TabHost th = getTabHost();
		TabHost tabHost = getTabHost();
		
		// Tabs are indexed in the order they are added, so WithdrawCash is tab 0 and
		// WithdrawalList is tab 1. The width changes and command handling below use these indices.
		tabHost.addTab(createTab("WithdrawCash", "", WithdrawCashActivity.class, 0, R.drawable.dwb_withdrawcash_selector));
		tabHost.addTab(createTab("WithdrawalList", "", WithdrawalListActivity.class, 0, R.drawable.dwb_withdrawallist_selector));
		// changing first tab
		th.getTabWidget().getChildAt(0).getLayoutParams().width = 50;

		th.getTabWidget().getChildAt(1).getLayoutParams().width = 50;
		
		// Only "Portfolio" (tab 0) and "ChangePass" (tab 1) are recognised. Any other command
		// leaves the first tab selected.
		if (extras != null) {
			String cmd = extras.getString("withdrawmenu.command");
			if (cmd == null) return;
			if (cmd.equals("Portfolio"))
				th.setCurrentTab(0);
			else if (cmd.equals("ChangePass")) th.setCurrentTab(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// keep the screen content out of screenshots and the recents list
		Window tv = getWindow();
		tv.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		System.gc();

	}

	@Override
	protected void onResume() {
		// Runs before super.onResume each time the menu becomes visible again, so the PIN button
		// colour is refreshed on every return.
		updatePinButtonColor();
		super.onResume();
	}
}
