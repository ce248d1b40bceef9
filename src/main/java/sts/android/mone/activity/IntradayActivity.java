/*
 * Hosts a two-tab screen for top-20 stocks and top-20 brokers, with a title bar and a PIN logout
 * button. onCreate first installs an inflater factory that applies a bundled font to every
 * TextView, then inflates the layout. It sets up the title and button in initApplication, wires
 * the button in initColors, adds the toolbar through setupTabButtons, and finally adds the two
 * tabs. The starting tab comes from the "information.command" extra. The PIN button's color is
 * refreshed on each resume so it follows the session's PIN login state.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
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
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;

@SuppressLint("InflateParams")
public class IntradayActivity extends MainTabActivity{
	
    /**
     * First tries the tag name as given, for fully qualified classes, then with the
     * android.widget. prefix for short tags such as TextView. Exceptions are swallowed, and a null
     * result lets the inflater fall back to its own view creation.
     */
    private View createViewByName(String name, Context context, AttributeSet attrs) {
        LayoutInflater inf = LayoutInflater.from(context);
        View v = null;

        try {
            v = inf.createView(name, null, attrs);
            return v;
        } catch (Exception ex) {
            // just leave it
        }

        try {
            v = inf.createView("android.widget." + name, null, attrs);
        } catch (Exception ex) {
            // just leave it
        }

        return v;
    }
    
    /**
     * Builds each indicator from a new cmp_tabwidget view. Zero drawable or background ids skip
     * that resource. Tabs here pass empty text and rely on the background selector for their look.
     */
    private TabSpec newTab(String tag, String text, Class<?> cls, int drawable, int background) {
        Intent intent = new Intent().setClass(this, cls);

        LayoutInflater layoutFlater = LayoutInflater.from(this.getTabHost().getContext());
        View tabWidget = layoutFlater.inflate(R.layout.cmp_tabwidget, null);
        LinearLayout tabWidgetLayout = (LinearLayout) tabWidget.findViewById(R.id.cmpTabWidgetLayout);
        ImageView tabWidgetImage = (ImageView) tabWidget.findViewById(R.id.cmpTabWidgetImage);
        TextView tabWidgetText = (TextView) tabWidget.findViewById(R.id.cmpTabWidgetText);

        tabWidgetText.setText(text);
        if (drawable != 0) {
            tabWidgetImage.setImageResource(drawable);
        }
        if (background != 0) {
            tabWidgetLayout.setBackgroundResource(background);
        }

        return this.getTabHost().newTabSpec(tag).setIndicator(tabWidget).setContent(intent);
    }

    private void applyFont(TextView textView) {
        Typeface font = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", this.getBaseContext());
        textView.setTypeface(font);
    }

    /**
     * Assigns the titleView and pinButton fields. initColors depends on pinButton being set here
     * first, or its listener call would fail.
     */
    private void initApplication() {
        titleView = (TextView)findViewById(R.id.lblFrmTitle);
        Typeface font = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", this.getBaseContext());
        titleView.setTypeface(font);
        titleView.setTextColor(Color.WHITE);
        titleView.setText("Top 20");
      
        pinButton = (Button)findViewById(R.id.btnLogoutPin);
        
    }

    private void initColors() {
    	
    	pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// When a PIN session is active, the button asks for confirmation. "Yes" marks the
            	// PIN as logged out and recolors the button, and any failure there is only
            	// printed.
            	if (sessionService.isPinLoggedIn()) {
	
		        	IntradayActivity.this.createDialog();
		            dialog.setCancelable(false);
		            IntradayActivity.this.dialog.setTitle("Logout PIN");
		            IntradayActivity.this.dialog.setMessage("Are You Sure Want To Logout PIN ?");
		            IntradayActivity.this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
		            		new DialogInterface.OnClickListener() {
					
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    
		                    try {
		                    	sessionService.setPinLoggedIn(false);
		                    	IntradayActivity.this.updatePinButtonColor();
		                    } catch(Exception ex) {
		                    	ex.printStackTrace();
		                    }
		                }
		            });    
		            
		            IntradayActivity.this.dialog.setButton2("No", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            });
        
		            IntradayActivity.this.dialog.show();
            	} else {
            		// Without a PIN session, the button records "Bebas" as the screen to show
            		// after PIN entry, then opens the PIN login screen by key.
            		AppConfig.screenAfterPin = "Bebas";
                	IntradayActivity.this.startActivityByKey("LoginPin");
            	}
            }
        });
    	
    }
    
    @Override
    protected void setupTabButtons() {
        ViewGroup rootView = (ViewGroup) this.findViewById(R.id.llRootTabDemo);

        View toolbar = LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The toolbar's top margin comes from getBottomOffset, and it joins the root view before
        // the superclass setup runs.
        layoutParam.setMargins(0, this.getBottomOffset(), 0, 0);
        toolbar.setLayoutParams(layoutParam);
        rootView.addView(toolbar);

        super.setupTabButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        // Installed before super.onCreate and setContentView so the content layout's TextViews
        // also get the font.
        this.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = createViewByName(name, context, attrs);

                if (view instanceof TextView) {
                    applyFont((TextView) view);
                }

                return view;
            }
        });

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tabdemo);
        
        this.initApplication();
    	this.initColors();
    	
    	// Called here after the button wiring, so the toolbar is in place before the tabs are
    	// added.
    	this.setupTabButtons();

        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            this.savePreference("information.stockid", (String) null);
        }

        TabHost tabHost = this.getTabHost();
        
        tabHost.addTab(newTab("Top20Stock", "", Top20StockActivity.class, 0, R.drawable.dwb_top20stock_selector));
        tabHost.addTab(newTab("Top20Broker", "", Top20BrokerActivity.class, 0, R.drawable.dwb_top20broker_selector));
        
        // Layout params width is in pixels, so both tab indicators are fixed at 50 px whatever the
        // screen density. These children exist only after both addTab calls.
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 50;
        tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 50;
            
        
        if (extras != null) {
               String command = extras.getString("information.command");
                
               if (command == null) {
                    return;
               }
             
               // "StockDetail" selects the stock tab at index 0 and "StockSummary" the broker tab
               // at index 1. Any other command keeps the first tab.
               if (command.equals("StockDetail")) {
                    tabHost.setCurrentTab(0);
               } else if (command.equals("StockSummary")) {
                    tabHost.setCurrentTab(1);
               }
          }
    }
    
    @Override
    protected void onResume() {
    	// Recolors on every resume, which covers returning from the PIN login screen after a
    	// login.
    	updatePinButtonColor();
    	super.onResume();
    }
}
