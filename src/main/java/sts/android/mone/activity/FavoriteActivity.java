/*
 * Hosts a two-tab screen whose tabs launch separate activities as their content, one for favorite
 * stocks and one for favorite sectors, under a title bar with a PIN logout button. onCreate
 * installs a layout factory first, so every TextView inflated afterwards gets the medium font. It
 * then wires the title, the PIN button and the toolbar before adding the tabs. Launch extras pick
 * the opening tab through the "favorite.command" key, and without any extras the saved
 * "favorite.stockid" preference is cleared.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import sts.android.mone.AppConfig;

public class FavoriteActivity extends MainTabActivity {

	/**
	 * Tries the tag name as given, which works for fully qualified class names, then with the
	 * "android.widget." prefix for plain widget tags such as "TextView". Returns null when both
	 * fail, and LayoutInflater then creates the view itself.
	 */
	private View createViewByName(String name, Context context,
			AttributeSet attrs) {
		View view;
		try {
			LayoutInflater factory = LayoutInflater.from(context);
			view = factory.createView(name, null, attrs);
		} catch (Exception ex) {
			try {
				LayoutInflater factory = LayoutInflater.from(context);
				view = factory.createView("android.widget." + name, null, attrs);
			} catch (Exception ex1) {
				view = null;
			}
		}
		return view;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Tabbed Activities
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	private TabHost.TabSpec createTab(String tag, String name, Class<?> intent,
			int icon, int background) {
		// The tab's content is the activity started by this intent; the indicator view is inflated
		// with the tab host's context.
		Intent objIntent = new Intent().setClass(this, intent);

		View tabView = LayoutInflater
				.from(getTabHost().getContext())
				.inflate(
						cimb.android.itradecimb.R.layout.cmp_tabwidget, null);

		LinearLayout objLayout = (LinearLayout) tabView
				.findViewById(cimb.android.itradecimb.R.id.cmpTabWidgetLayout);
		ImageView objImage = (ImageView) tabView
				.findViewById(cimb.android.itradecimb.R.id.cmpTabWidgetImage);
		TextView objText = (TextView) tabView
				.findViewById(cimb.android.itradecimb.R.id.cmpTabWidgetText);

		objText.setText(name);
		// A zero resource id skips the icon or background and keeps the layout's default; both
		// tabs in onCreate pass 0 for the icon and use a selector background.
		if (icon != 0)
			objImage.setImageResource(icon);
		if (background != 0)
			objLayout.setBackgroundResource(background);

		return (getTabHost().newTabSpec(tag).setIndicator(tabView)
				.setContent(objIntent));
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Form Elements
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void applyFont(TextView objTextView) {
		Typeface typeFace = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
		objTextView.setTypeface(typeFace);
	}

	/**
	 * Must run after setContentView, since both views are looked up in the inflated layout; the
	 * bold font set here replaces the medium font the factory applied to the title.
	 */
	private void initApplication() {
		titleView = (TextView) findViewById(cimb.android.itradecimb.R.id.lblFrmTitle);
		Typeface typeFace = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext());
		titleView.setTypeface(typeFace);
		titleView.setTextColor(Color.WHITE);
		titleView.setText("Favorite Stock and Sector");

		pinButton = (Button) findViewById(cimb.android.itradecimb.R.id.btnLogoutPin);
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Watchers
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	private void initColors() {
		// When a PIN session exists, a confirmation dialog is shown and Yes ends the session and
		// recolors the button; otherwise the PIN login screen is opened by key.
		pinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(sessionService.isPinLoggedIn()){
					createDialog();
					// Not cancelable, so the dialog closes only through Yes or No.
					dialog.setCancelable(false);
					dialog.setTitle("Logout PIN");
					dialog.setMessage("Are You Sure Want To Logout PIN ?");
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.dismiss();
	                    	try {
	                    		// Wrapped in try so a failure while logging out is only printed
	                    		// and does not escape the click handler.
	                    		sessionService.setPinLoggedIn(false);
	                    		updatePinButtonColor();
	                    	} catch (Exception ex) {
	                    		ex.printStackTrace();
	                    	}
	                    }
					});
					dialog.setButton2("No", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.dismiss();
	                    }
					});
					dialog.show();
                } else {
                	AppConfig.screenAfterPin = "Bebas";
                	startActivityByKey("LoginPin");
                }
			}
		});
	}

	/**
	 * The toolbar is pushed down by the superclass's bottom offset and added to the root before
	 * the superclass sets up its own tab buttons.
	 */
	@Override
	protected void setupTabButtons() {
		ViewGroup objMenuSource = (ViewGroup) findViewById(cimb.android.itradecimb.R.id.llRootTabDemo);

		LayoutInflater objInflater = LayoutInflater.from(this);
		View objMenuItem = objInflater.inflate(
				cimb.android.itradecimb.R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams objParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
			objParams.setMargins(0, super.getBottomOffset(), 0, 0);
		objMenuItem.setLayoutParams(objParams);
		objMenuSource.addView(objMenuItem);

		super.setupTabButtons();
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Standard Overrides
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView: a LayoutInflater accepts a factory
		// only once, and only views inflated afterwards pass through it.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				View view = createViewByName(name, context, attrs);
				if (view instanceof TextView) {
					applyFont(((TextView) view));
				}
				return view;
			}
		});

		super.onCreate(savedInstanceState);
		setContentView(cimb.android.itradecimb.R.layout.activity_tabdemo);

		// Order matters: initColors needs the pinButton found by initApplication, and
		// setupTabButtons needs the root layout from setContentView.
		initApplication();
		initColors();
		setupTabButtons();

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			savePreference("favorite.stockid", (String) null);
		}

		TabHost objHost = getTabHost();
		objHost.addTab(this.createTab("FaveStock", "", WatchlistActivity.class, 0,
				cimb.android.itradecimb.R.drawable.dwb_favoritestock_selector));
		objHost.addTab(this.createTab("FaveSector", "", FaveStockSectorActivity.class, 0,
				cimb.android.itradecimb.R.drawable.dwb_favoritesector_selector));

		// Both indicators are forced to 10 pixels wide through their layout params; the child
		// indices follow the order of the addTab calls.
		objHost.getTabWidget().getChildAt(0).getLayoutParams().width = 10;
		objHost.getTabWidget().getChildAt(1).getLayoutParams().width = 10;

		if (extras != null) {
			String strCommand = extras.getString("favorite.command");
			// Extras without a command, or with an unrecognised one, keep the first tab selected.
			if (strCommand == null)
				return;

			if (strCommand.equals("FaveStock"))
				objHost.setCurrentTab(0);
			else if (strCommand.equals("FaveSector"))
				objHost.setCurrentTab(1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onResume() {
		// Recoloring before super.onResume makes a PIN login or logout done on another screen show
		// when this screen returns.
		updatePinButtonColor();
		super.onResume();
	}
}
