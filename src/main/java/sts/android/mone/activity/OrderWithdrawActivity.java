/*
 * Lets the user pick one of a client's orders and send it for withdrawal. The find button opens
 * OrderListDialogActivity for the selected client, and the returned order id is looked up through
 * clientManager; the order's fields are then shown and the client spinner is locked. The send
 * button asks for confirmation, then sends the order through orderRequester and marks its author
 * "w". The order field is the shared state: an order load sets it, and initSessionService clears
 * it along with the form on reset, after showOrderStatus and on every pause.
 */
package sts.android.mone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.trading.app.data.model.BookRecord;

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;

public class OrderWithdrawActivity extends TradeActivity
{
	/**
	 * Static, so one value for all instances; onPause sets it false and the end of onResume sets
	 * it true.
	 */
	private static boolean resumed;
	private String stockId = null;
	/**
	 * The loaded order; null means none, which makes the send button do nothing and lets onResume
	 * open the picker.
	 */
	private BookRecord order;
	private Handler handler;
	/**
	 * Set while a clearOrderGrid worker is in flight, so a second call returns early.
	 */
	private boolean loading;
	/**
	 * True after the picker returned RESULT_CANCELED, which stops onResume from reopening it;
	 * onPause sets it back to false.
	 */
	private boolean canceled;
	private TextView txtOrderStatus, txtExpire, txtOrderId, txtIdxOrderId;
	
	/**
	 * Binds the inherited view and button fields to this layout, whose names do not match what
	 * they show here: tradeValueView gets the client name and changeView the Isbn value. It must
	 * run after setContentView and before initClientManager and setupClientSpinner, which use the
	 * views it binds.
	 */
	@Override
	protected void loadColors() 
	{
		tradeValueView  = (TextView) findViewById (R.id.txtOWClientName);		
		clientSpinner   = (Spinner) findViewById(R.id.cboOWClientID);
		stockCodeView   = (TextView) findViewById(R.id.txtOWStockID);
		openPriceView  = (TextView) findViewById(R.id.txtOWPrice);
		highPriceView  = (TextView) findViewById(R.id.txtOWLot);		
		bidLabelView = (TextView) findViewById(R.id.txtOWAmount);
		txtOrderStatus = (TextView) findViewById(R.id.txtOWOrdStatus);				
		changeView = (TextView) findViewById(R.id.txtOWBS);
		txtExpire  = (TextView) findViewById(R.id.txtOWExpire);		
		txtOrderId  = (TextView) findViewById(R.id.txtOWOrderID);		
		txtIdxOrderId = (TextView) findViewById(R.id.txtOWIDXOrdID);
		
		compositeBidView  = (TextView) findViewById(R.id.lblOWStockOpen);
		compositeAskView  = (TextView) findViewById(R.id.lblOWStockHigh);
		compositeHighView   = (TextView) findViewById(R.id.lblOWStockLow	);
		compositeVolumeView = (TextView) findViewById(R.id.lblOWStockClose);
		compositeLowView  = (TextView) findViewById(R.id.lblOWStockLast);
		compositeLastView   = (TextView) findViewById(R.id.lblOWStockChange);

		// orderButton opens the picker, clearButton sends the withdrawal and cancelButton resets
		// the form, as wired in initClientManager.
		orderButton  = (Button) findViewById(R.id.btnOWFind);
		clearButton  = (Button) findViewById(R.id.btnOWSendOrder);	
		cancelButton   = (Button) findViewById(R.id.btnOWReset);
		handler = new Handler();
		
		orderTable = (TableLayout) findViewById(R.id.tblOWOrderBookTable);				
		orderGrid = new TextView[15][4];
		
        for (int i = 0; i < 15; i++)
        {
            TableRow tableRow = new TableRow(this);
            for (int j = 0; j < 4; j++)
            {
                orderGrid[i][j] = new TextView(this, null, R.style.textview_bright);
                orderGrid[i][j].setPadding(3, 3, 3, 3);
                orderGrid[i][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                orderGrid[i][j].setGravity (Gravity.RIGHT);
                orderGrid[i][j].setTypeface (TypefaceCache.loadTypeface ("fonts/ClearSans-Medium", getBaseContext()));
                tableRow.addView (orderGrid[i][j]);
            }
            
            orderTable.addView(tableRow);
        }		
	}
	
	@Override
	protected void initClientManager() 
	{
    	orderButton.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick (View v) 
    		{
    			openOrderListDialog();
    		}
    	});
    	
    	cancelButton.setOnClickListener (new View.OnClickListener()
    	{
    		@Override
    		public void onClick (View v) 
    		{
    			initSessionService();				
    		}
    	});
    	
    	clearButton.setOnClickListener (new View.OnClickListener()
    	{
    		@Override
    		public void onClick (View v) 
    		{
    			// The keyboard is toggled even when no order is loaded; in that case the click
    			// ends here without a dialog.
    			toggleKeyboard();
    			if (order == null)
    				return;
    			
    			// Summarises the order for confirmation: the subtitle as stock id, height and
    			// width through threeDecimalFormat, and the edition as board id.
    			StringBuffer alertText = new StringBuffer()
				.append ("Stock ID\t\t:\t").append(order.getSubtitle()).append("\n")
				.append ("Order Price\t:\t").append(threeDecimalFormat.format(order.getHeight())).append("\n")
				.append ("Order Lot\t\t:\t").append(threeDecimalFormat.format(order.getWidth())).append("\n")
				.append ("Board ID\t\t:\t").append(order.getEdition());

    			createDialog();
        		errorDialog.setCancelable(false);
        		errorDialog.setTitle("Withdraw Confirmation");
        		errorDialog.setMessage (alertText.toString());
        		errorDialog.setButton (DialogInterface.BUTTON_POSITIVE, "Withdraw", new DialogInterface.OnClickListener() 
        		{
        			public void onClick (DialogInterface dialog, int which) 
        			{
        	            // Sends with the current loginManager, then sets the author locally to
        	            // "w". The author is what the status field shows, and "w" is in the
        	            // picker's status filter, so the order can still be listed.
        	            orderRequester.sendPosition (order, loginManager);
        	            order.setAuthor("w");
        			}
        		});
        		errorDialog.setButton (DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int which) 
        			{
        	            dialog.dismiss();
        			}
        		});        		
        		errorDialog.show();        		
    		}
    	});
	}

    /** This method is like a factory to create a view base on given tag. */	
    private View createViewByName (String tagName, Context context, AttributeSet attributeSet) 
    {
    	// With a null prefix createView needs a full class name, so bare names fail here and are
    	// retried below with "android.widget."; a null result tells the inflater to build the view
    	// itself.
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
    
    private void applyMediumFont (TextView textView)
    {
    	Typeface typeface = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
    	textView.setTypeface (typeface);    	
    }

    /**
     * After the superclass shows the status, the form is reset so the next withdrawal starts from
     * an empty screen with an unlocked client spinner.
     */
    @Override
    protected void showOrderStatus (BookRecord orderRecord)
    {
        super.showOrderStatus (orderRecord);
        initSessionService();
    }
    
    @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) 
    {
    	try
    	{
	    	// Request code 0 is the one openOrderListDialog uses. When AppConfig.rememberMe is
	    	// set, the id comes from AppConfig.sessionId rather than the intent's action string.
	    	if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null)
	    	{	
                clientSpinner.setEnabled(false);
                String stockCode = (AppConfig.rememberMe ? AppConfig.sessionId : data.getAction());

                order = clientManager.getOrderByClientOrderId (stockCode);
                // Returning here leaves order null, and canceled stays false after onPause, so the
                // next onResume opens the picker again.
                if (order == null)
                {
                    return;
                }

                stockCodeView.setText (order.getSubtitle());
                openPriceView.setText (threeDecimalFormat.format (order.getHeight()));
                highPriceView.setText (integerFormat.format (order.getWidth()));
                bidLabelView.setText (threeDecimalFormat.format (order.getMargin()));
                
                txtOrderStatus.setText (order.getAuthor());
                changeView.setText (order.getIsbn());
                txtExpire.setText ("" + order.getBinding());
                
                // Weight and length are formatted as integers for the two order id fields.
                txtOrderId.setText (integerFormat.format (order.getWeight()));
                txtIdxOrderId.setText (integerFormat.format (order.getLength()));
                
                // The subtitle is kept in stockId and selectedStockCode and passed to addFavorite;
                // initSessionService later passes the same subtitle to unsubscribeStock.
                stockId = order.getSubtitle();
                selectedStockCode = stockId;
                
                if (!selectedStockCode.equals (order.getSubtitle()))
                    this.deleteFavorite (selectedStockCode);

                this.addFavorite (stockId);
                canceled = false;
	    	}
	    	else if (resultCode == Activity.RESULT_CANCELED)
	    	{
	    		canceled = true;
	    	}
    	}
    	catch (Exception ex)
    	{}
	}
    	
    @Override
    public void onConfigurationChanged (Configuration newConfig) 
    {
    	super.onConfigurationChanged (newConfig);
    }
    	
	/**
	 * The font factory goes in before super.onCreate so every TextView in activity_orderwithdraw
	 * gets ClearSans Medium. After setContentView, loadColors has to come first, because the
	 * listener setup that follows uses the views it binds.
	 */
	@Override
    protected void onCreate (Bundle savedInstanceState) 
	{
        getLayoutInflater().setFactory (new LayoutInflater.Factory()
        {
			public View onCreateView (String tagName, Context context, AttributeSet attributeSet)
			{
				View customView = createViewByName (tagName, context, attributeSet);
				if (customView instanceof TextView)
				{
					applyMediumFont ((TextView) customView);
				}
								
				return customView;
			}        	
        });
        
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_orderwithdraw);

        loadColors();
        setupClientSpinner();
        
        initClientManager();
        initPortfolioRequester();
        this.reloadTradingData();
        this.resetCompositeState();
        this.populateStockAdapter();
        this.populateClientSpinner();
    }

    private void setupClientSpinner()
    {
        clientSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int pos, long id)
            {
                String item = clientSpinner.getSelectedItem().toString();
                if (item.equals(""))
                    return;
                        
                String clientId  = (String) parent.getItemAtPosition (pos);
                String clientName = clientManager.getClient (clientId).getClientName();
            
                tradeValueView.setText (clientName);
                // The selected position is kept in AppConfig.clientPosition, and onResume reapplies it
                // to the spinner.
                AppConfig.clientPosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) 
            {
            }
        });
    }
    	
    /**
     * Clearing rememberMe makes the next instance read the order id from the picker's intent
     * rather than from AppConfig.sessionId.
     */
    @Override
    protected void onDestroy() 
    {
    	AppConfig.rememberMe = false;
    	this.subscribeComposite();
    	
    	super.onDestroy();
    }

    /**
     * Resets canceled and the form on every pause. Launching the picker also pauses this screen.
     * When the picker returns, onActivityResult runs before onResume and either loads order or
     * sets canceled, so onResume leaves the picker closed. After a plain return from the
     * background, order is null and the picker opens again.
     */
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	
    	canceled = false;
        resumed = false;
        
        initSessionService();
		// FLAG_SECURE marks the window secure, which keeps its content out of screenshots and the
		// recent-apps preview.
		this.getWindow().setFlags (WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
    
    private void resetCompositeState()
    {
        favoriteRequester.sendWithEcho ("COMPOSITE", false);
        favoriteRequester.sendNegative ("COMPOSITE");
    }
    	
    /**
     * Passes the spinner's selected client through AppConfig.selectedClient, and the accepted
     * status codes as a semicolon-separated list. If nothing is selected, toString throws, the
     * catch logs it and no picker opens.
     */
    private void openOrderListDialog()
    {
    	try
    	{
	        Intent i = new Intent(this, OrderListDialogActivity.class);
	        AppConfig.selectedClient = clientSpinner.getSelectedItem().toString();
	        i.putExtra ("ORDER_STATUS_FILTER", "A;a;W;w;M;R;o");
	        OrderWithdrawActivity.this.startActivityForResult (i, 0);
    	}
    	catch (Exception ex) 
    	{
    		ex.printStackTrace();
    	}
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();

    	// Reapplies the position stored by the spinner listener.
    	clientSpinner.setSelection (AppConfig.clientPosition);

        // With no order and no cancel, rememberMe loads the order named by AppConfig.sessionId
        // through clearOrderGrid; otherwise the picker opens.
        if (!this.canceled && order == null)
        {
            if (AppConfig.rememberMe)
            {
                this.clearOrderGrid();
            }
            else
                this.openOrderListDialog();
        }

        resumed = true;
    }

    /**
     * Loads the order whose id is AppConfig.sessionId and fills the form, the same way
     * onActivityResult does. The worker thread only posts to handler, which was created on the
     * main thread in loadColors, so all view updates run on the main thread.
     */
    private void clearOrderGrid()
    {
        try
        {
	        if (loading)
	        	return;
        	        	        	    
            Thread thread = new Thread(new Runnable() 
            {
	            public void run()
	            {
	                handler.post (new Runnable() 
	                { 
	                	public void run() 
				        {		
	                		try
	                		{
			                	clientSpinner.setEnabled(false);
		                		String sessionId = AppConfig.sessionId;
		                		order = clientManager.getOrderByClientOrderId (sessionId);
		                        if (order == null)
		                            return;
		
		                        stockCodeView.setText (order.getSubtitle());
				                openPriceView.setText (threeDecimalFormat.format (order.getHeight()));
				                highPriceView.setText (integerFormat.format (order.getWidth()));
				                bidLabelView.setText (threeDecimalFormat.format (order.getMargin()));
				                
				                txtOrderStatus.setText (order.getAuthor());
				                changeView.setText (order.getIsbn());
				                txtExpire.setText ("" + order.getBinding());
				                
				                txtOrderId.setText (integerFormat.format (order.getWeight()));
				                txtIdxOrderId.setText (integerFormat.format (order.getLength()));
		                        
		                        stockId = order.getSubtitle();
		                        selectedStockCode = stockId;
		                        if (!selectedStockCode.equals (order.getSubtitle()))
		                            deleteFavorite (selectedStockCode);
		
		                        addFavorite (stockId);
	                		}
	                		catch (Exception ex)
	                		{
	                			ex.printStackTrace();
	                		}
				        }
	                });
	                
	                // Cleared once the Runnable is posted, not after it has run.
	                loading = false;
                }
            });
            
            thread.start();
    		loading = true;            		    	
        }
        catch (Exception ex)
        {
        }    
    }

    /**
     * Resets the form: it unsubscribes the loaded stock, drops order, blanks every field and
     * unlocks the client spinner, then the superclass runs. It is called by the reset button, by
     * showOrderStatus and by onPause.
     */
    @Override
    protected void initSessionService()
    {
        if (order != null)
        {
            this.unsubscribeStock(order.getSubtitle());
        }

        order = null;
        stockCodeView.setText("");
        openPriceView.setText("");
        highPriceView.setText("");
        bidLabelView.setText("");
        txtOrderStatus.setText("");
        changeView.setText("");
        txtExpire.setText("");
        txtOrderId.setText("");
        txtIdxOrderId.setText("");

        clientSpinner.setEnabled(true);                

        super.initSessionService();
    }
}
