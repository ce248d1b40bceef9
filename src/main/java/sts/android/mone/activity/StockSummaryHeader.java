/*
 * Tab host for the stock summary screen. onCreate installs a font-applying inflater factory,
 * inflates the layout and then sets up the shared title view. It then adds the toolbar and a
 * single tab whose content is StockSummaryActivity_Web. When launched without extras it clears the
 * stored "quotes.stockid" preference. With extras, the "quotes.command" value can select that tab.
 * The title view it assigns is the static MainTabActivity.titleView that child activities later
 * rewrite.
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

public class StockSummaryHeader extends MainTabActivity
{
	/**
	 * Resolves the tag as a full class name, then as "android.widget." plus the name; a null
	 * result lets the inflater fall back to its normal creation.
	 */
	@SuppressWarnings("unchecked")
	private View createInflatedView(String name, Context context, AttributeSet attrs)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		
		try
		{
			view = inflater.createView(name, null, attrs);
		}
		catch (Exception e)
		{
			try
			{
				view = inflater.createView("android.widget." + name, null, attrs);
			}
			catch (Exception f)
			{
				view = null;
			}
		}
		
		return view;
	}
	
	/**
	 * Builds a tab whose indicator is the inflated cmp_tabwidget carrying the label. A zero icon
	 * or bg means none, so that resource is left unset. Selecting the tab starts the given
	 * activity class through an Intent.
	 */
	@SuppressWarnings("deprecation")
	private TabHost.TabSpec createTabSpec(String identifier, String label, Class<?> activity, int icon, int bg)
	{
		Intent contentview = new Intent().setClass(this, activity);
		
		LayoutInflater inflater = LayoutInflater.from(getTabHost().getContext());
		View widget = inflater.inflate(R.layout.cmp_tabwidget, null);
		
		LinearLayout layout = (LinearLayout) widget.findViewById(R.id.cmpTabWidgetLayout);
		
		ImageView image = (ImageView) widget.findViewById(R.id.cmpTabWidgetImage);
		
		TextView text = (TextView) widget.findViewById(R.id.cmpTabWidgetText);
		text.setText(label);		
		
		if(icon != 0)
		{
			image.setImageResource(icon);
		}
		
		if(bg != 0)
		{
			layout.setBackgroundResource(bg);
		}
		
		return getTabHost().newTabSpec(identifier).setIndicator(widget).setContent(contentview);
	}
	
	/**
	 * Applied by the inflater factory to every inflated TextView in this screen.
	 */
	private void applyFont(TextView view)
	{
		Typeface tf = BaseActivity.TypefaceCache.loadTypeface("fonts/Gotham-Medium.otf", getBaseContext());
		view.setTypeface(tf);
	}
	
	/**
	 * Must run after setContentView, since it looks up lblFrmTitle. The view is stored in the
	 * shared titleView that other screens write to.
	 */
	private void initApplication()
	{
		titleView = (TextView)findViewById(R.id.lblFrmTitle);
		Typeface tf = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext());
		titleView.setTypeface(tf);
		titleView.setTextColor(viewColor);
		
		titleView.setText("Stock Summary");
	}
	
	/**
	 * Adds the toolbar, sized to its content and offset from the top by getTopOffset, before the
	 * base class sets up its tab buttons.
	 */
	@Override
	protected void setupTabButtons()
	{
		LinearLayout.LayoutParams lllp;
		
		ViewGroup parentWidget = (ViewGroup) findViewById(R.id.llRootTabDemo);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View sidebarWidget = inflater.inflate(R.layout.cmp_toolbar, null);
		
		lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lllp.setMargins(0, getTopOffset(), 0, 0);
		
		sidebarWidget.setLayoutParams(lllp);
		parentWidget.addView(sidebarWidget);
		
		super.setupTabButtons();
	}
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		getLayoutInflater().setFactory(new LayoutInflater.Factory()
		{
			@Override
			public View onCreateView(String name, final Context context, final AttributeSet attrs)
			{
				View view = createInflatedView(name, context, attrs);
				
				if(view instanceof TextView)
				{
					applyFont((TextView)view);
				}
				
				return view;
			}
		});
		
		super.onCreate(bundle);
		setContentView(R.layout.activity_stocksummary_web);
		
		// load basic items
		initApplication();
		setupTabButtons();
		
		// get parameters
		Bundle extras = getIntent().getExtras();
		
		// clear stock id when no extras are given
		if(extras == null)
		{
			// Storing null clears any stock id left from an earlier launch.
			savePreference("quotes.stockid", (String)null);
		}
		
		TabHost cost = getTabHost();
		
		// The only tab, at index 0, has an empty label and just the selector background.
		cost.addTab(createTabSpec("StockSummaryWeb", "", StockSummaryActivity_Web.class, 0, R.drawable.dwb_tab_selector));
		
		if(extras != null)
		{
			// check for screen to load
			String route = extras.getString("quotes.command");
			
			// no route given
			if(route == null)
			{
				return;
			}
			
			// Only "StockSummaryWeb" is recognised; any other route leaves the tab selection as it
			// is.
			if(route.equals("StockSummaryWeb"))
			{
				cost.setCurrentTab(0);
			}
		}
	}
}
