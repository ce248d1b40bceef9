/*
 * Hosts a three-tab quotes screen whose tabs run the running-trade, running-summary and
 * favourite-stock activities. A LayoutInflater factory installed first gives every inflated
 * TextView the Gotham font. The title, toolbar and tabs follow, and the "quotes.command" extra
 * picks the opening tab. Without extras, the saved "quotes.stockid" preference is cleared.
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

public class QuotesActivity extends MainTabActivity
{
    /**
     * Tries the tag as a fully qualified name first, then with "android.widget." prefixed, so a
     * bare "TextView" resolves on the second call. If both throw, it returns null and the inflater
     * creates the view itself.
     */
    private View createViewByName (String tagName, Context context, AttributeSet attributeSet) 
    {
    	View view = null;
    	LayoutInflater factory = LayoutInflater.from (context);
    	try 
    	{    		
			view = factory.createView (tagName, null, attributeSet);
    	} 
    	catch (Exception ex) 
    	{
    		try
    		{
    			view = factory.createView ("android.widget." + tagName, null, attributeSet);
    		} 
    		catch (Exception ex1)
    		{
    			view = null;
    		}
    	}
    	
    	return view;
    }
    
	/**
	 * Builds a tab whose content is an intent that runs targetClass inside the tab host, with the
	 * cmp_tabwidget layout as its indicator and command as its tag. An imgId or backgroundId of 0
	 * keeps the layout's default.
	 */
	private TabHost.TabSpec createTabSpec(String command, String tabTitle, Class<?> targetClass, int imgId, int backgroundId)
    {
    	Intent appIntent = new Intent().setClass(this, targetClass);
		
        LayoutInflater inflater = LayoutInflater.from(getTabHost().getContext());     
        View tabView = inflater.inflate(R.layout.cmp_tabwidget, null); 
        LinearLayout tabLayout = (LinearLayout) tabView.findViewById(R.id.cmpTabWidgetLayout);
        ImageView tabImage = (ImageView) tabView.findViewById(R.id.cmpTabWidgetImage);
        TextView tabText = (TextView) tabView.findViewById(R.id.cmpTabWidgetText);
        tabText.setText (tabTitle);
        
        if (imgId != 0)
        	tabImage.setImageResource (imgId);
        
        if (backgroundId != 0)
        	tabLayout.setBackgroundResource (backgroundId);
        
    	TabHost localTabHost = getTabHost();
        TabHost.TabSpec trackingTabTemplate = localTabHost.newTabSpec(command).setIndicator(tabView).setContent(appIntent);
        return (trackingTabTemplate);        	
    }
        
    private void applyGothamFont (TextView textView)
    {
    	Typeface typeface = BaseActivity.TypefaceCache.loadTypeface("fonts/Gotham-Medium.otf", getBaseContext());
    	textView.setTypeface (typeface);    	
    }
    
    private void initApplication()
    {
    	titleView = (TextView) findViewById (R.id.lblFrmTitle);
        Typeface typeface = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext());		
		titleView.setTypeface (typeface);
		// viewColor is inherited from the superclass.
		titleView.setTextColor (viewColor);        
		titleView.setText ("Quotes");
    } 
    
    /**
     * Adds the toolbar layout to the root view with getTopOffset() as its top margin, then lets
     * the superclass run.
     */
    @Override
    protected void setupTabButtons()
    {    	
    	ViewGroup rootLayout = (ViewGroup) findViewById (R.id.llRootTabDemo);
    	View toolbarView = LayoutInflater.from (this).inflate (R.layout.cmp_toolbar, null);
    	LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	layoutParam.setMargins (0, getTopOffset(), 0, 0);
    	toolbarView.setLayoutParams (layoutParam);
    	rootLayout.addView (toolbarView);
    	
    	super.setupTabButtons();
    }    
        
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {                
        // Installed before super.onCreate and setContentView so every view in activity_tabdemo
        // passes through it.
        getLayoutInflater().setFactory (new LayoutInflater.Factory()
        {
			public View onCreateView (String tagName, Context context, AttributeSet attributeSet)
			{
				View customView = createViewByName (tagName, context, attributeSet);
				if (customView instanceof TextView)
				{
					applyGothamFont ((TextView) customView);
				}
								
				return customView;
			}        	
        });
        
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_tabdemo);        
        initApplication();
        // Called directly here, so the toolbar is added after the title is set and before the
        // tabs.
        setupTabButtons();
                
        String tabCommand = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
        	savePreference ("quotes.stockid", (String)null);
        
        TabHost localTabHost = getTabHost();
        localTabHost.addTab (createTabSpec("LiveTrade", "Running Trade", RunningTradeActivity.class, 0, R.drawable.dwb_tab_selector));
        localTabHost.addTab (createTabSpec("LiveTradeSummary", "Running Trade Summary",  RunningSummaryActivity.class, 0, R.drawable.dwb_tab_selector));
        localTabHost.addTab (createTabSpec("FaveStock", "Running Trade Favorite Stock", FaveStockTradeActivity.class, 0, R.drawable.dwb_tab_selector));
        // "LiveTrade" selects tab 0 and "LiveTradeSummary" selects tab 1; "FaveStock" and any
        // other command match neither and leave the current tab unchanged.
        if (bundle != null)
        {
        	tabCommand = bundle.getString("quotes.command");
        	if (tabCommand == null) return;
        	
        	if (tabCommand.equals("LiveTrade"))
        		localTabHost.setCurrentTab (0);
        	else if (tabCommand.equals("LiveTradeSummary"))
        		localTabHost.setCurrentTab (1);
        }
    }
}
