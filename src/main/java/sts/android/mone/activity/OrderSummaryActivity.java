/*
 * Hosts a two-tab screen whose tabs each run another activity, one for the order list and one for
 * completed trades. Before any inflation, onCreate installs a LayoutInflater factory so every
 * TextView built from XML gets the Gotham font. It then binds the title and PIN button, wires a
 * logout-PIN dialog, adds the tabs and picks one from the "ordersummary.command" extra. Without
 * extras, the saved "ordersummary.stockid" preference is cleared, and onResume refreshes the PIN
 * button colour before the superclass resumes.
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
import android.widget.TabWidget;
import android.widget.TextView;

import cimb.android.itradecimb.R;

public class OrderSummaryActivity extends MainTabActivity
{	
    /**
     * Resolves an XML tag to a view in two tries. The first uses the name as written, which only
     * works for fully qualified names such as custom views. The second adds "android.widget.", so
     * a bare "TextView" fails the first call and succeeds on the second. If both throw it returns
     * null, and the inflater then creates the view itself.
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
	 * Builds a tab whose content is an intent that launches targetClass inside the tab host, and
	 * whose indicator is the cmp_tabwidget layout. The command becomes the tab tag. An imgId or
	 * backgroundId of 0 leaves the layout's default image or background in place.
	 */
	private TabHost.TabSpec createTabSpec(String command, String tabTitle, Class<?> targetClass, int imgId, int backgroundId)
    {
    	Intent appIntent = new Intent().setClass(this, targetClass);
		
        LayoutInflater inflater = LayoutInflater.from (getTabHost().getContext());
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
        TabHost.TabSpec trackingTabTemplate = localTabHost.newTabSpec (command).setIndicator (tabView).setContent (appIntent);
        return (trackingTabTemplate);        	
    }
    
    /**
     * Adds the toolbar layout to the root view, pushed down by getTopOffset() as a top margin,
     * before the superclass version runs.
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
	
    private void applyGothamFont (TextView textView)
    {
    	Typeface typeface = BaseActivity.TypefaceCache.loadTypeface("fonts/Gotham-Medium.otf", getBaseContext());
    	textView.setTypeface (typeface);    	
    }
    
    /**
     * Binds the inherited title and PIN button fields, so it has to run after setContentView;
     * before that findViewById finds nothing and the title calls fail.
     */
    private void initApplication()
    {
    	titleView = (TextView) findViewById (R.id.lblFrmTitle);
        Typeface typeface = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext());		
		titleView.setTypeface (typeface);
		titleView.setTextColor (Color.WHITE);
		titleView.setText ("Order Summary");
		
        pinButton  = (Button) findViewById (R.id.btnLogoutPin);
    }
    
    /**
     * Expects pinButton to have been bound by initApplication first. Both branches fill the shared
     * dialog made by createDialog, and the single show call at the end displays whichever one was
     * built.
     */
    private void initColors()
    {    	
    	pinButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	if (sessionService.isPinLoggedIn())
            	{
            		createDialog();
            		// Not cancelable, so this confirmation closes only through Yes or No.
            		dialog.setCancelable(false);
            		dialog.setTitle("Logout PIN");
            		dialog.setMessage("Are You Sure Want To Logout PIN ?");
            		dialog.setButton (DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() 
            		{
            			public void onClick(DialogInterface dialog, int which) 
            			{
            				dialog.dismiss();
            				
            				try
            				{
            					// The flag is cleared before navigating; FLAG_ACTIVITY_CLEAR_TOP
            					// finishes any activities that sit above an existing
            					// Home_new_Activity in the task.
            					sessionService.setPinLoggedIn (false);
            					
            					Intent intent = new Intent (OrderSummaryActivity.this, Home_new_Activity.class);        			
            					intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
            					startActivity (intent);
            				}
            				catch (Exception ex)
            				{
            					ex.printStackTrace ();
            				}
            			}
            		});
            		// setButton2 fills the negative button slot.
            		dialog.setButton2 ("No", new DialogInterface.OnClickListener() 
            		{
            			public void onClick(DialogInterface dialog, int which) 
            			{
            				dialog.dismiss();
            			}
            		});
            	}
            	else
            	{
            		createDialog();
            		dialog.setTitle ("Logout PIN");
            		dialog.setMessage ("You don't login pin yet");
            		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() 
            		{
            			public void onClick(DialogInterface dialog, int which) 
            			{
            				dialog.dismiss();
            			}
            		});
            	}
            	
            	dialog.show();
            }
        });	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {                
        // The factory is installed before super.onCreate and setContentView so every view in
        // activity_tabdemo passes through it; a LayoutInflater accepts only one factory.
        getLayoutInflater().setFactory (new LayoutInflater.Factory()
        {
			public View onCreateView (String tagName, Context context, AttributeSet attributeSet)
			{
				View customView = createViewByName (tagName, context, attributeSet);
				if (customView 	instanceof TextView)
				{
					applyGothamFont ((TextView) customView);
				}
								
				return customView;
			}        	
        });
        
        super.onCreate (savedInstanceState);
        
        setContentView (R.layout.activity_tabdemo);
        initApplication();
        initColors();
        
        String tabCommand = null;
        Bundle bundle = getIntent().getExtras();
        
        if (bundle == null)
        	savePreference ("ordersummary.stockid", (String)null);
        
        TabHost localTabHost = getTabHost();        
        localTabHost.addTab (createTabSpec("OrderList", "", OrderListActivity.class, 0, R.drawable.dwb_orderlist_selector));
        localTabHost.addTab (createTabSpec("OrderDone", "",  TradeListActivity.class, 0, R.drawable.dwb_orderdone_selector));
        
        TabWidget tabWidget = localTabHost.getTabWidget();
        // Widths are in pixels; indices 0 and 1 exist because exactly two tabs were just added.
        tabWidget.getChildAt (0).getLayoutParams().width = 50;
        tabWidget.getChildAt (1).getLayoutParams().width = 50;
                
        // "OrderList" selects tab 0 and "OrderDone" selects tab 1; a missing or other command
        // leaves the current tab unchanged.
        if (bundle != null)
        {
        	tabCommand = bundle.getString("ordersummary.command");
        	if (tabCommand == null) return;
        	
        	if (tabCommand.equals("OrderList"))
        		localTabHost.setCurrentTab (0);
        	else if (tabCommand.equals("OrderDone"))
        		localTabHost.setCurrentTab (1);
        }
    }
    
    @Override
    protected void onResume() 
    {
		updatePinButtonColor();
		
		super.onResume();
    }
}
