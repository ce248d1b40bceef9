/*
 * Shows a stock's trade summary as a web page. The user types or picks a stock, and the first four
 * characters of the input become the stock parameter of a page URL, which loads into a
 * JavaScript-enabled WebView. The code of the last picked stock is kept in AppConfig.lastStockCode
 * so onResume can refill the input and reload the page. onCreate binds views in loadColors before
 * the listener methods run. The suggestion list is sorted and, for the RG-SYARIAH account type,
 * limited to ISSI stocks.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trading.app.data.model.StatusRecord;
import com.app.core.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sts.android.mone.AppConfig;
import sts.android.mone.adapter.WatchlistAdapter;

public class StockSummaryActivity_Web extends BaseActivity
{
	private WebView webView;
    private AutoCompleteTextView stockInput;
    private Button loadButton;
    private static final FrameLayout.LayoutParams fullWidthParams = new FrameLayout.LayoutParams(-1, -2, 80);

    public StockSummaryActivity_Web()
    {
    }

	/**
	 * Called by the inflater factory; when both attempts fail it returns null, which makes the
	 * inflater fall back to its default view creation.
	 */
	private View createView(String s, Context context, AttributeSet attributeset)
    {
        LayoutInflater layoutinflater = LayoutInflater.from(context);
        View view;
        try
        {
            view = layoutinflater.createView(s, null, attributeset);
        }
        catch (Exception exception)
        {
            // Unqualified tag names are retried in the android.widget package
            try
            {
                view = layoutinflater.createView((new StringBuilder("android.widget.")).append(s).toString(), null, attributeset);
            }
            catch (Exception exception1)
            {
                view = null;
            }
        }
        return view;
    }

    /**
     * The factory applies this to every inflated TextView, including buttons and the input field.
     */
    private void applyFont(TextView textview)
    {
        textview.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium", getBaseContext()));
    }

    /**
     * Binds the input, load button, title and PIN button that the listener setup depends on, and
     * styles the title with viewColor.
     */
    private void loadColors()
    {
        stockInput = (AutoCompleteTextView)findViewById(cimb.android.itradecimb.R.id.txtSSStock);
        messageView = (TextView)findViewById(cimb.android.itradecimb.R.id.lblFrmTitle);
        loadButton = (Button)findViewById(cimb.android.itradecimb.R.id.btnSSLoad);
        messageView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
        messageView.setTextColor(viewColor);
        messageView.setText("Trade Summary");
        pinButton = (Button)findViewById(cimb.android.itradecimb.R.id.btnLogoutPin);
    }

    /**
     * Sets the load, input and PIN listeners; each load goes through initOrderRequester, which
     * reads the first four characters of the input.
     */
    private void initClientManager()
    {    	
        loadButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
            	// At least four characters are required because the URL takes the first four.
            	if(!stockInput.getText().toString().equals("") && stockInput.getText().toString().length() >= 4) {
	            	toggleKeyboard();
	                initOrderRequester();
            	}
            }

        });
        
        stockInput.setOnLongClickListener(new android.view.View.OnLongClickListener() {

            public boolean onLongClick(View view)
            {
                if (!stockInput.getText().equals(null))
                {
                    stockInput.selectAll();
                }
                return true;
            }

        });
        // Tapping the field empties it so a new code can be typed; the page already shown stays.
        stockInput.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if (stockInput.getText() != null)
                {
                    stockInput.setText("");
                }
            }

        });
        stockInput.setOnKeyListener(new android.view.View.OnKeyListener() {

        	public boolean onKey(View view, int i, KeyEvent keyevent) {
				// 66 is Enter and 61 is Tab; there is no length check here, so shorter text
				// reaches initOrderRequester, where nothing loads.
				if((i == 66 || i == 61) && !stockInput.getText().toString().equals("")){
					toggleKeyboard();
					initOrderRequester();
				}
				
				// Returns false so the key still reaches the field.
				return false;
			}
        	
		});
        
        pinButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                // With an active PIN session the button asks to confirm logout; otherwise it sets
                // AppConfig.screenAfterPin and opens the PIN login.
                if (loginManager.isPinLoggedIn())
                {
                    createDialog();
                    // Not cancelable, so the dialog closes only through Yes or No; -1 below is the
                    // positive button slot.
                    errorDialog.setCancelable(false);
                    errorDialog.setTitle("Logout PIN");
                    errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
                    errorDialog.setButton(-1, "Yes", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialoginterface, int i)
                        {
                            dialoginterface.dismiss();
                            try
                            {
                                loginManager.setPinLoggedIn(false);
                                updatePinButtonColor();
                                return;
                            }
                            catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }

                    });
                    errorDialog.setButton2("No", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialoginterface, int i)
                        {
                            dialoginterface.dismiss();
                        }

                    });
                    errorDialog.show();
                } else
                {
                    AppConfig.screenAfterPin = "Bebas";
                    openActivity("LoginPin");
                }
                return;
            }

        });
    }

	/**
	 * Picking a suggestion loads its page and stores the first four characters for onResume to
	 * restore.
	 */
	private void initSessionService() {
		try {
            stockInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView adapterview, View view, int i, long l)
                {
                	initOrderRequester();
                	AppConfig.lastStockCode = stockInput.getText().toString().substring(0, 4);
                }

            });
        }
		catch(Exception e) {
			Logger.error(e.getMessage(), e);
		}		
	}
	
	/**
	 * Builds the page URL from the first four characters, so "XYZW Example Corp" gives stock=XYZW,
	 * passes it through AppConfig.apiUrl and loads it; input under four characters throws inside
	 * the try and nothing loads.
	 */
	private void initOrderRequester() {
		try {
			StringBuffer strurl = new StringBuffer("http://203.0.113.11:8800/frmTotalTradeByPrice?stock=");
	        strurl.append(stockInput.getText().toString().substring(0, 4));
	        Logger.info(strurl.toString());
			webView.loadUrl(AppConfig.apiUrl(strurl.toString()));
		} catch(Exception e) {}
	}
	
	/**
	 * Builds the suggestion list from the stock names, keeping only stocks whose category contains
	 * ISSI for the RG-SYARIAH account type; skipped when the input view is missing.
	 */
	protected void initApplication()
    {
        if (stockInput == null)
        {
            return;
        }
        List list = new ArrayList<String>();
        Iterator iterator = clientManager.getStocks().values().iterator();
        if (iterator != null)
            while (iterator.hasNext()) 
            {
        		StatusRecord stockRecord = (StatusRecord)iterator.next();
                if(AppConfig.accountType.equals("RG-SYARIAH") && !stockRecord.getCategory().contains("ISSI"))
                    continue;
                else               
                	list.add(stockRecord.getName());
            }

        // Sorted in lexicographic String order, so suggestions appear by name.
        Collections.sort(list);
        
        WatchlistAdapter stocklistadapter = new WatchlistAdapter(this, cimb.android.itradecimb.R.layout.cmp_stocklistitem, list);
        stockInput.setAdapter(stocklistadapter);
    }

	@Override
	protected void setupMenuButtons()
    {
        ViewGroup ll = (ViewGroup)findViewById(cimb.android.itradecimb.R.id.llRootStockSummary);
        View toolbarView = LayoutInflater.from(this).inflate(cimb.android.itradecimb.R.layout.cmp_toolbar, null);
        // -1 width makes the toolbar fill the root's width, pushed down by the sidebar offset.
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        layoutparams.setMargins(0, getSidebarOffset(), 0, 0);
        toolbarView.setLayoutParams(layoutparams);
        ll.addView(toolbarView);
        super.setupMenuButtons();
    }
	
    @Override
    protected void onCreate(Bundle bundle)
    {
        // Installed before setContentView so every view in the layout passes through it.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {

            public View onCreateView(String s, Context context, AttributeSet attributeset)
            {
                View view = StockSummaryActivity_Web.this.createView(s, context, attributeset);

                if(view instanceof TextView)
                    applyFont((TextView)view);
                
                return view;
            }

        });
        super.onCreate(bundle);
        setContentView(cimb.android.itradecimb.R.layout.activity_stocksummary_web);
        webView = (WebView)findViewById(cimb.android.itradecimb.R.id.webview);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.BLACK);
		// loadColors must run first because the listener and adapter setup that follows reads the
		// views it binds.
		loadColors();
		setupMenuButtons();
		initClientManager();
        initSessionService();
        initApplication();
    }

    @Override
    protected void onResume() 
    {
    	updatePinButtonColor();
    	// With a stored code, the stock's name fills the input and the page reloads from its first
    	// four characters; otherwise the input is cleared.
    	if(AppConfig.lastStockCode != "" && AppConfig.lastStockCode != null) {
	        StatusRecord rs = clientManager.getStock(AppConfig.lastStockCode);
	        stockInput.setText(rs.getName());
	        initOrderRequester();
        }
        else					        	
        	stockInput.setText("");        

    	super.onResume();
    }
}
