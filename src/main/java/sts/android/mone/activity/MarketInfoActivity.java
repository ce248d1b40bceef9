/*
 * Shows a two-tab screen, market news and an info page, each tab hosting its own activity, under a
 * title bar and a toolbar. The intent extra "marketinfo.command" picks the opening tab, and a
 * start without extras clears the saved stock id. A PIN button either confirms and clears the
 * session's PIN login or, when not logged in, opens the LoginPin screen; its color is refreshed on
 * every resume.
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

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;

public class MarketInfoActivity extends MainTabActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
    {
		// Set before super.onCreate so each TextView inflated through this activity's inflater
		// gets the medium font; a null from createNamedView leaves creation to the inflater.
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {
			
			@Override
			public View onCreateView( String name, Context context, AttributeSet attrs)
			{
				View v = createNamedView(name, context, attrs);
				//set font to all texts
				if (v != null && v instanceof TextView){
					TextView tv = (TextView) v;            
					applyFont(tv);
				}   
				return v;
			}      
		});
    	
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_tabdemo );
        
        // initApplication comes before initColors, which attaches its listener to the pinButton
        // found there.
        initApplication();
        initColors();
        
        setupTabButtons();

        TabHost tabHost = getTabHost();
        
        Bundle intentBundle = getIntent().getExtras();
	    // Runs before the tabs are added, so a plain start drops any stock id saved earlier.
	    if( intentBundle == null )
        	savePreference( "marketinfo.stockid", ( String )null );
	    
	    tabHost.addTab( newTabSpec2( "MarketNews", "", NewsActivity.class, 0, R.drawable.dwb_tabmarketnews_selector ) );
	    tabHost.addTab( newTabSpec2( "InfoPage", "", InfoPageActivity.class, 0, R.drawable.dwb_infopage_selector ) );
	    
	    // Widths are in pixels and can only be set once both tabs exist, since getChildAt indexes
	    // the added indicators.
	    tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 50;
	    tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 50;
	    
        // MarketNews selects tab 0 and InfoPage tab 1; a missing or other command leaves the first
        // added tab showing.
        if( intentBundle != null ){
        	String command = intentBundle.getString( "marketinfo.command" );
        	if( command == null )
        		return;
        	
        	if( command.equals( "MarketNews" ) )
        		tabHost.setCurrentTab( 0 );
        	else if( command.equals( "InfoPage" ) )
        		tabHost.setCurrentTab( 1 );
        }
    }
	
	private View createNamedView(String name, Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from( context );

		View v = null;
		try {
			//create by name
			v = inflater.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				//try with android.widget.{name}
				v = inflater.createView("android.widget." + name, null, attrs);
			} catch (Exception e1) {}
		}

		return v;
	}
	
	/**
	 * Inflates a custom indicator, sets the caption, and applies image and background only when
	 * their ids are non-zero; both callers pass an empty caption and image 0, so only the
	 * background selector shows.
	 */
	private TabHost.TabSpec newTabSpec2( final String aKey, final String aCaption, final Class< ? > aClass, final int aImageID, final int aBackgroundID ){
		Intent intent = new Intent().setClass( this, aClass );

		TabHost tabHost = getTabHost();
		LayoutInflater mInflater = LayoutInflater.from( tabHost.getContext() );
		View tabIndicator = mInflater.inflate( R.layout.cmp_tabwidget, null );
		
		LinearLayout lyoutOuter = ( LinearLayout )tabIndicator.findViewById( R.id.cmpTabWidgetLayout );
		ImageView image = ( ImageView )tabIndicator.findViewById( R.id.cmpTabWidgetImage );
		TextView lbl = ( TextView )tabIndicator.findViewById( R.id.cmpTabWidgetText );
		lbl.setText( aCaption );
		if( aImageID != 0 ) image.setImageResource( aImageID );
		if( aBackgroundID != 0 ) lyoutOuter.setBackgroundResource( aBackgroundID );
		
		return getTabHost().newTabSpec( aKey ).setIndicator( tabIndicator ).setContent( intent );
	}
	
	private void applyFont(TextView v){
		Typeface clearSansBold = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", this.getBaseContext());

	    v.setTypeface(clearSansBold);
	}
    
    /**
     * Fills the inherited titleView and pinButton fields; initColors relies on pinButton being set
     * here.
     */
    private void initApplication()
    {
    	titleView	= ( TextView )findViewById( R.id.lblFrmTitle );
    	titleView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", this.getBaseContext()));
    	titleView.setTextColor( Color.WHITE );
    	titleView.setText( "Information" );
    	
    	pinButton = ( Button )findViewById( R.id.btnLogoutPin );
    }
    
    /**
     * Despite its name, only attaches the PIN button's click listener.
     */
    private void initColors(){
    	pinButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
					// When logged in, asks for confirmation: Yes clears the session flag and
					// recolors the button, No only closes the dialog.
					if( sessionService.isPinLoggedIn() ) {
						 
					   createDialog();
					   dialog.setCancelable( false );
					   dialog.setTitle( "Logout PIN" );
					   dialog.setMessage( "Are You Sure Want To Logout PIN ?" );
					   // -1 is DialogInterface.BUTTON_POSITIVE; setButton2 below sets the negative
					   // button.
					   dialog.setButton( -1, "Yes", new DialogInterface.OnClickListener() {
					    	 
					    	 @Override
					    	 public void onClick( DialogInterface dialog, int which ) {
					    		 dialog.dismiss();
					    		 try{ 
						    			 sessionService.setPinLoggedIn( false );
						    			 updatePinButtonColor();
					    		 }catch(Exception e){
						    		 e.printStackTrace();
					    		 }
					         }
					     });

					     dialog.setButton2( "No", new DialogInterface.OnClickListener() {
					    	 
					    	 @Override
					    	 public void onClick( DialogInterface dialog, int which ) {
					    		 dialog.dismiss();
					         }
					     });
					     
					     dialog.show();
				     
					}else{
						// Sets the shared screenAfterPin to "Bebas" before opening the screen
						// registered as LoginPin.
						AppConfig.screenAfterPin = "Bebas";
						startActivityByKey( "LoginPin" );
					}
			}
		});	   
    }
    
    @Override
    protected void setupTabButtons(){
    	// Adds the toolbar to the root layout with a top margin from getBottomOffset() before the
    	// base class sets up its tab buttons.
    	ViewGroup rootTab = (ViewGroup) findViewById( R.id.llRootTabDemo );
    	View layout = LayoutInflater.from( this ).inflate( R.layout.cmp_toolbar, null );
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
	    layoutParams.setMargins( 0, getBottomOffset(), 0, 0 );
	    layout.setLayoutParams( layoutParams );
    	rootTab.addView( layout );
    	
    	super.setupTabButtons();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();

        // Requests a garbage collection each time the screen leaves the foreground.
        System.gc();
    }
    
    @Override
    protected void onResume()
    {
    	// Refreshed on every resume so a PIN login or logout done on another screen shows when
    	// returning here.
    	updatePinButtonColor();
    	
        super.onResume();
    }
}
