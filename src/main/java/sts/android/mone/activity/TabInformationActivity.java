/*
 * Hosts a three-tab information screen whose tabs are InfoPageActivity, SpecialNotasiActivity and
 * IdxWatchlistActivity, each started from an Intent. Before anything is inflated, onCreate
 * installs an inflater factory that gives every created TextView the medium font. It then sets up
 * the title bar, the pin button listener and the toolbar, and builds the tabs. An optional
 * "favorite.command" extra picks the starting tab. The pin button either confirms a PIN logout or
 * starts the PIN login screen, and onResume repaints the button to match the session.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;

public class TabInformationActivity extends MainTabActivity {
	
	/**
	 * The factory is set before super.onCreate and setContentView so that every view inflated from
	 * the layout passes through it. LayoutInflater accepts only one setFactory call, so this call
	 * must stay the first one made on this inflater.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		// Apply the custom font to every TextView inflated by this activity
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// createView can return null when neither class name resolves. Returning null lets
				// LayoutInflater build the view itself, in which case no font is applied.
				View v  = createView(name, context, attrs);
				if (v instanceof TextView) {
					applyFont((TextView)v);
				}
				return v;
			}
	    });
		
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_tabdemo);
	
		initApplication();
		initColors();
		setupTabButtons();
		
		Bundle extras = getIntent().getExtras();		
		// Without extras the screen was opened with no command, so the stored favourite stock id
		// is reset to null.
		if(extras == null){
			savePreference("favorite.stockid",(String)null);
		}
		
		TabHost mTabHost = getTabHost();
		
	    TabHost.TabSpec InfoPageSpec = newTab("InfoPage",
	                        "",     
	                        InfoPageActivity.class, 0, R.drawable.dwb_info_page);
	    mTabHost.addTab(InfoPageSpec);
	
	    TabHost.TabSpec SpecialNotasiSpec = newTab("SpecialNotasi",
	                        "",     
	                        SpecialNotasiActivity.class, 0, R.drawable.dwb_special_notation);
	    mTabHost.addTab(SpecialNotasiSpec);
	    
	    TabHost.TabSpec IdxWatchlistSpec = newTab("IdxWatchlist",
                "",     
                IdxWatchlistActivity.class, 0, R.drawable.dwb_idx_watchlist);
	
		mTabHost.addTab(IdxWatchlistSpec);
		
		// Each of the three tab indicators is forced to a width of 10. The indices must match the
		// three addTab calls above, or getChildAt returns null.
		mTabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 10;
		mTabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 10;
		mTabHost.getTabWidget().getChildAt(2).getLayoutParams().width = 10;
	        	
    	// "FaveStock" selects tab 0 (InfoPage) and "FaveSector" selects tab 1 (SpecialNotasi). A
    	// missing or unknown command leaves the TabHost on its default first tab, so the early
    	// return only ends onCreate.
    	if(extras != null) {
    		String jump = extras.getString("favorite.command");
            
            if(jump==null) return;

            if(jump.equals("FaveStock")) {
                mTabHost.setCurrentTab(0);
            } else if (jump.equals("FaveSector")) {
                mTabHost.setCurrentTab(1);
            }
    	}
    	
	}
	
	@Override
	protected void setupTabButtons() {
		// Inflates the toolbar into the root layout with a top margin of getBottomOffset(), then
		// lets the superclass finish its own tab button setup.
		ViewGroup parent = (ViewGroup) findViewById(R.id.llRootTabDemo);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View liMenuNews = inflater.inflate(R.layout.cmp_toolbar, null);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, getBottomOffset(), 0, 0);
		liMenuNews.setLayoutParams(param); 
		parent.addView(liMenuNews);
	
		super.setupTabButtons();
	}
	
	/**
	 * Builds a tab whose indicator is an inflated cmp_tabwidget view and whose content launches
	 * cls. The title argument is used as an image resource id and img as the background resource,
	 * with 0 meaning "leave the layout default". Every caller here passes title 0 and an empty
	 * label, so only the background drawable distinguishes the tabs.
	 */
	private TabHost.TabSpec newTab(String tabName, String tabLabel,
			Class<?> cls, int title, int img) {
		
        Intent intent = new Intent().setClass(this, cls);
	        
            TabHost.TabSpec tabSpec = null;
            
            LayoutInflater inflater = LayoutInflater.from(getTabHost().getContext());
			View layout = inflater.inflate(R.layout.cmp_tabwidget, null);
			
			LinearLayout tabWidgetLayout = (LinearLayout) layout.findViewById(R.id.cmpTabWidgetLayout);
			ImageView tabWidgetImage = (ImageView) layout.findViewById(R.id.cmpTabWidgetImage);
			TextView tabWidgetText = (TextView) layout.findViewById(R.id.cmpTabWidgetText);	

			tabWidgetText.setText(tabLabel);
			if(title!=0) tabWidgetImage.setImageResource(title);
			if(img!=0) tabWidgetLayout.setBackgroundResource(img);
			
			tabSpec = getTabHost().newTabSpec(tabName).setIndicator(layout).setContent(intent);
				
            return tabSpec;
			
	}
	
	/**
	 * First tries the tag name as written, which resolves fully qualified custom views. If that
	 * throws, it retries with the "android.widget." prefix for bare framework tags such as
	 * "TextView". If both attempts throw, the exceptions are swallowed and null is returned.
	 */
	private View createView(String name, Context context, AttributeSet attrs) {

		LayoutInflater inflater = LayoutInflater.from(context);

		View v = null;

		try {

			v = inflater.createView(name, null, attrs);

		} catch (Exception e) {

			// Retry with the framework widget package prefix
			try {

				v = inflater.createView("android.widget." + name, null, attrs);

			} catch (Exception e2) {

			}

		}

		return v;

	}
	
	private void applyFont(TextView textView) {

		// The typeface comes from the shared TypefaceCache, so inflating many TextViews does not
		// load the font file repeatedly.
		textView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));

	}
	
	private void initApplication() { 
		titleView = (TextView) findViewById(R.id.lblFrmTitle);
		
		// titleView and pinButton are assigned here, so initApplication has to run before
		// initColors, which attaches a listener to pinButton.
		titleView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
		titleView.setTextColor(Color.WHITE);
		titleView.setText("Information");
		pinButton = (Button) findViewById(R.id.btnLogoutPin);
	}
	
	/**
	 * When a PIN session is active, the listener shows a non-cancelable confirmation dialog. "Yes"
	 * clears the PIN login flag and repaints the button, and "No" only dismisses the dialog.
	 * Otherwise it records "Bebas" in AppConfig.screenAfterPin and opens the "LoginPin" screen.
	 */
	private void initColors() {
		
		pinButton.setOnClickListener(new View.OnClickListener() {
        
        public void onClick(View view) {
        	if (sessionService.isPinLoggedIn() == true) {
	        	createDialog();
	    		dialog.setCancelable(false);
	    		dialog.setTitle("Logout PIN");
	    		dialog.setMessage("Are You Sure Want To Logout PIN ?");
	    		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	            dialog.dismiss();
	    	            try {
	    	            	sessionService.setPinLoggedIn(false);
	    	            	updatePinButtonColor();
	    	            } catch (Exception ex) {
	    	        		ex.printStackTrace();
	    	        	}
	    	        }
	    	    });
	    		
	    		dialog.setButton2("No", new DialogInterface.OnClickListener() {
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
	 * Runs each time the screen returns to the foreground, for example after the LoginPin screen
	 * closes, so the button colour follows any change in PIN login state.
	 */
	protected void onResume() {
		updatePinButtonColor();
		super.onResume();
	}
}
