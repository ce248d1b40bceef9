/*
 * Builds a two-tab account screen, one tab for changing the password and one for changing the PIN,
 * each tab launching its own activity through an Intent. Before super.onCreate, a LayoutInflater
 * factory is installed so every TextView inflated afterwards gets the Gotham-Medium typeface.
 * onCreate then sets the title, wires the PIN logout button, adds a toolbar and builds the tabs.
 * It can also select a tab named by the "myaccount.command" extra. The PIN button reads and clears
 * the session's PIN-login flag, and onResume refreshes the button colour from that flag.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cimb.android.itradecimb.R;

public class MyAccountActivity extends MainTabActivity {

	/**
	 * Tries the tag name as given, which works for fully qualified view classes. It then retries
	 * with the "android.widget." prefix for short framework names such as TextView. If both fail
	 * it returns null, which makes the inflater fall back to creating the view itself.
	 */
	private View createViewSafely(String name, Context context, AttributeSet attrs) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = null;
		try {
			view = li.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				view = li.createView("android.widget." + name, null, attrs);
			} catch (Exception e2) {
			}
		}

		return view;
	}

	/**
	 * The indicator is a custom cmp_tabwidget view, and the content is the given activity started
	 * through an Intent. An iconId or bgId of 0 leaves the image or background unset, since 0 is
	 * not a valid resource id.
	 */
	private TabHost.TabSpec createTab(String tag, String title, Class<?> activity,
			int iconId, int bgId) {
		Intent intent = new Intent().setClass(this, activity);

		View tabIndicator = LayoutInflater.from(getTabHost().getContext()).inflate(
				R.layout.cmp_tabwidget, null);

		LinearLayout linearLayout = (LinearLayout) tabIndicator
				.findViewById(R.id.cmpTabWidgetLayout);
		ImageView imageView = (ImageView) tabIndicator.findViewById(R.id.cmpTabWidgetImage);
		TextView textView = (TextView) tabIndicator.findViewById(R.id.cmpTabWidgetText);
		textView.setText(title);

		if (iconId != 0) {
			imageView.setImageResource(iconId);
		}

		if (bgId != 0) {
			linearLayout.setBackgroundResource(bgId);
		}

		return getTabHost().newTabSpec(tag).setIndicator(tabIndicator).setContent(intent);
	}

	/**
	 * Called for every TextView the factory creates, so the font is fetched through TypefaceCache
	 * each time.
	 */
	private void applyTypeface(TextView view) {
		Typeface font = BaseActivity.TypefaceCache.loadTypeface("fonts/Gotham-Medium.otf", getBaseContext());
		view.setTypeface(font);
	}

	/**
	 * Needs setContentView to have run first, otherwise the lookups return null.
	 */
	private void initApplication() {
		titleView = (TextView) findViewById(R.id.lblFrmTitle);

		Typeface font = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext());
		titleView.setTypeface(font);
		titleView.setTextColor(Color.WHITE);
		titleView.setText("Change Password and PIN");

		pinButton = (android.widget.Button) findViewById(R.id.btnLogoutPin);
	}

	/**
	 * Both branches call createDialog and then configure the shared dialog field before the single
	 * show call at the end. When no PIN session exists, the dialog only informs the user and
	 * changes nothing.
	 */
	private void initColors() {
		// Set On Click For btnLogout
		pinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sessionService.isPinLoggedIn()) {
					createDialog();
					// A non-cancelable dialog forces a choice of Yes or No.
					dialog.setCancelable(false);
					dialog.setTitle("Logout PIN");
					dialog.setMessage("Are You Sure Want To Logout PIN ?");
					// Set the Yes Button on the dialog
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									try {
										// The flag is cleared before the colour refresh, so the
										// button shows the logged-out state.
										sessionService.setPinLoggedIn(false);
										updatePinButtonColor();
									} catch (Exception e) {
										e.printStackTrace();
								}
							}
						});
					// Set the No Button on the dialog
					dialog.setButton2("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					createDialog();
					dialog.setTitle("Logout PIN");
					dialog.setMessage("You don't login pin yet");

					// Set the Yes Button on the dialog
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {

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
		// The toolbar goes into llRootTabDemo, offset from the top by getBottomOffset, before the
		// parent class sets up its own buttons.
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.llRootTabDemo);
		View view = LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, getBottomOffset(), 0, 0);
		view.setLayoutParams(lp);

		viewGroup.addView(view);

		super.setupTabButtons();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The factory has to be set before super.onCreate and setContentView so it applies to all
		// inflation; an inflater accepts a factory only once.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = createViewSafely(name, context, attrs);
				if (view instanceof TextView)
					applyTypeface((TextView) view);
				return view;
			}
		});

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabdemo);
		initApplication();
		initColors();
		setupTabButtons();

		// This stays null, so with no extras the preference "myaccount.stockid" is saved as null.
		String myAccoutStockcode = null;

		String command = null;

		TabHost tabHost = null;

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			savePreference("myaccount.stockid", myAccoutStockcode);
		}

		tabHost = getTabHost();

		// Tabs are indexed in the order they are added: 0 is the password tab, 1 is the PIN tab.
		tabHost.addTab(createTab("ChangePass", "", ChangePassActivity.class, 0,
				R.drawable.dwb_changepassword_selector));

		tabHost.addTab(createTab("ChangePIN", "", ChangePinActivity.class, 0,
				R.drawable.dwb_changepin_selector));

		// Both indicators are set to 50 raw pixels, not density-scaled units.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 50;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 50;

		// With no extras, or no command extra, the first tab stays selected.
		if (bundle == null) {
			return;
		}

		command = bundle.getString("myaccount.command");
		if (command == null) {
			return;
		}

		// "Portfolio" selects index 0 and "ChangePass" selects index 1; any other command leaves
		// the current tab unchanged.
		if (command.equals("Portfolio")) {
			tabHost.setCurrentTab(0);
		} else if (command.equals("ChangePass")) {
			tabHost.setCurrentTab(1);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// System.gc only requests a collection and does not force one.
		System.gc();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so a PIN logout made elsewhere is reflected in the
		// button colour.
		updatePinButtonColor();
		super.onResume();
	}
}
