/*
 * Builds a four-tab screen for company profile, corporate action, miscellaneous and news, where
 * each tab hosts its own activity through an intent. Before any layout is inflated, a layout
 * inflater factory is installed so that every TextView it creates gets a medium font. Then the
 * title, the toolbar and the tabs are set up in that order. Launch extras decide two things: with
 * no extras the saved stock id preference is cleared, and a command extra can select the first or
 * second tab.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.Intent;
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

@SuppressWarnings("deprecation")
public class CacpActivity extends MainTabActivity{
	
	/**
	 * Creates a view by class name, first exactly as given, which works for fully qualified names,
	 * then with the android.widget prefix for short framework names such as TextView. If both
	 * attempts throw, it returns null, and the inflater then creates the view itself.
	 */
	private View createCustomView(String name, Context viewContext, AttributeSet attrs) {
		final LayoutInflater inflater = LayoutInflater.from(viewContext);
		View result = null;
		try {
			result = inflater.createView(name, null, attrs);
		} catch (Exception e) {
			
			try {
				result = inflater.createView("android.widget." + name, null, attrs);
			} catch (Exception e1) {
				
			}
		}
		return result;
	}

	/**
	 * Builds a tab spec whose indicator is a custom inflated view and whose content is an intent
	 * for the given activity class. A zero icon or background resource means nothing is set, so
	 * the layout's defaults stay.
	 */
	private TabHost.TabSpec newTab(String tagSpec, String indicatorSpec, Class<?> activityClass, int indicatorIcon, int bgDrawable) {
		//get various values
		Intent tabContentIntent = new Intent().setClass(this, activityClass);
		LayoutInflater layoutInflater = LayoutInflater.from(getTabHost().getContext());
		View tabCustomView = layoutInflater.inflate(R.layout.cmp_tabwidget, null);
		LinearLayout tabWidgetLayout = (LinearLayout) tabCustomView.findViewById(R.id.cmpTabWidgetLayout);
		ImageView tabWidgetImage = (ImageView) tabCustomView.findViewById(R.id.cmpTabWidgetImage);
		TextView tabWidgetText = (TextView) tabCustomView.findViewById(R.id.cmpTabWidgetText);
		//setting up the tab
		tabWidgetText.setText(indicatorSpec);
		if (indicatorIcon != 0) {
			tabWidgetImage.setImageResource(indicatorIcon);
		}
		if (bgDrawable != 0) {
			tabWidgetLayout.setBackgroundResource(bgDrawable);
		}
		return getTabHost().newTabSpec(tagSpec).setIndicator(tabCustomView).setContent(tabContentIntent);
	}
	
	private void applyFont(TextView view) {
		// Called for each TextView the factory creates, so every one gets this typeface before it
		// is placed in the layout.
		Typeface tf = BaseActivity.TypefaceCache.loadTypeface("fonts/Gotham-Medium.otf", getBaseContext());
		view.setTypeface(tf);
	}
	
	/**
	 * Must run after setContentView because it looks up the title view in the inflated layout. It
	 * overrides the factory's medium font on the title with a black weight and sets inherited
	 * fields.
	 */
	private void initApplication() {
		titleView = (TextView) findViewById(R.id.lblFrmTitle);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Gotham-Black.otf");
		titleView.setTypeface(typeface);
		titleView.setTextColor(greenColor);
		titleView.setText("CACP & News");
	}
	
	@Override
	protected void setupTabButtons() {
		ViewGroup rl = (ViewGroup) findViewById(R.id.llRootTabDemo);
		View v2 = (View) LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The toolbar is pushed down by the base class's top offset and appended to the root
		// before the base class sets up its own tab buttons.
		params2.setMargins(0, getTopOffset(), 0, 0);
		v2.setLayoutParams(params2);
		rl.addView(v2);
		super.setupTabButtons();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before setContentView, since a factory only affects views inflated after it
		// is installed.
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs ) {
				View resultView = createCustomView(name, context, attrs);
				if (resultView instanceof TextView) {
					applyFont((TextView) resultView);
				}
				return resultView;
			}
		});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabdemo);
		initApplication();
		setupTabButtons();
		Bundle args = getIntent().getExtras();
		// A launch with no extras saves null under the stock id key, clearing any value left from
		// an earlier launch. When extras are present, the stored value is left as it is.
		if (args == null) {
			savePreference("cacp.stockid", (String)null);
		}
		TabHost tabHost = getTabHost();
		tabHost.addTab(newTab("WebProfile", "Company Profile", CompanyProActivity.class, 0, R.drawable.dwb_tab_selector));
		tabHost.addTab(newTab("Corporate", "Corporate Action", CorporateActionActivity.class, 0, R.drawable.dwb_tab_selector));
		tabHost.addTab(newTab("Miscellaneous", "Miscellaneous", MiscellaneousActivity.class, 0, R.drawable.dwb_tab_selector));
		tabHost.addTab(newTab("News", "News", NewsActivity.class, 0, R.drawable.dwb_tab_selector));
		// Tab indexes follow the order of the addTab calls above: "WebProfile" selects 0 and
		// "Corporate" selects 1. A missing or any other command returns early and leaves the
		// default tab. Reordering the addTab calls changes which tab each command opens.
		if (args != null) {
			int nextTab = 0;
			String tabName = args.getString("cacp.command");
			if (tabName == null) return;
			if (tabName.equals("WebProfile")) {
				nextTab = 0;
			} else if (tabName.equals("Corporate")) {
				nextTab = 1;
			} else {
				return;
			}
			tabHost.setCurrentTab(nextTab);
		}
	}	
}
