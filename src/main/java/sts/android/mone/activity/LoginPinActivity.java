/*
 * Collects the trading PIN, sends it with the stored user id, and reacts to the server's text
 * reply. Two listeners registered on clientManager copy the reply text into a Message under
 * "L_REPLY" and hand it to replyHandler, which runs on the main thread and moves the screen
 * between READY and LOGGING_IN. On the success text it marks the account flags as PIN-logged-in
 * and posts a step that opens the screen chosen by AppConfig.screenAfterPin, then finishes this
 * activity. onCreate builds the views before the handlers and listeners, and onDestroy removes
 * both listeners again.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.ConnectHandler;
import com.brilaria.core.api.DataEventHandler;
import com.a.b.holders.LayoutLink;
import com.a.b.holders.ThemeLink;
import com.trading.app.data.model.AccountFlags;

import sts.android.mone.AppConfig;

/**
 * Asks for the trading PIN, sends it, and on success opens the screen named by
 * AppConfig.screenAfterPin before closing itself.
 */
public class LoginPinActivity extends BaseActivity
{
    private EditText    pinField;
    private TextView    progressLabel;
    private ProgressBar progressBar;
    private Button      loginButton;
    private Button      cancelButton;
    
    /**
     * Created on the thread running onCreate, so Runnables posted to it from the worker thread in
     * the success path run on the main thread.
     */
    private Handler         uiHandler2;
    /**
     * Both listeners are kept in fields so onDestroy can remove them from clientManager.
     */
    private ConnectHandler  loginListener;
    private DataEventHandler loginReplyListener;
    private Handler         replyHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Installed before super.onCreate and setContentView so every view inflated for this
        // screen passes through it and each TextView, buttons and the PIN field included, gets the
        // medium font.
        getLayoutInflater().setFactory( new LayoutInflater.Factory() {
            
            @Override
            public View onCreateView( String name, Context context, AttributeSet attrs)
            {
                // Returning null makes the inflater fall back to its own view creation.
                View v = createNamedView(name, context, attrs);
                //set font to all texts
                if (v != null && v instanceof TextView){
                    TextView tv = (TextView) v;            
                    applyFont(tv);
                }   
                return v;
            }       

        });
        
        super.onCreate(savedInstanceState);
        setTitle( "Acme Brokers - Login PIN" );
        setContentView( R.layout.activity_loginpin );
        
        // Order matters: initApplication fills the view fields that replyHandler in loadColors and
        // the listeners in initSessionService use, and setState then touches those same views.
        initApplication();
        loadColors();
        initSessionService();
        
        setState( LoginState.READY );
    }
    
    /**
     * Tries the tag as a full class name first, which suits custom views such as a.b.MyView, then
     * with the android.widget. prefix, so "Button" becomes "android.widget.Button". Any exception
     * from either attempt is dropped and null is returned, for example for a tag like "View" that
     * lives in android.view.
     */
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
    
    private void initApplication()
    {
        pinField        = (EditText) findViewById( R.id.txtLPPin );
        progressLabel   = (TextView) findViewById( R.id.lblLPProgress );
        progressBar     = (ProgressBar) findViewById( R.id.pgrLPProgress );
        loginButton     = (Button) findViewById( R.id.btnLPLogin );
        cancelButton    = (Button) findViewById( R.id.btnLPCancel );
        
        uiHandler2         = new Handler();
    }
    
    /**
     * LOGGING_IN disables the field and both buttons so no second PIN is sent while a reply is
     * pending; READY enables them, hides the progress bar and blanks the label. labelState is only
     * an alias of progressLabel.
     */
    private void setState( LoginState aState )
    {
        TextView labelState = null;
        switch( aState )
        {
            case READY:
                pinField.setEnabled( true );
                loginButton.setEnabled( true );
                cancelButton.setEnabled( true );
                progressBar.setVisibility( View.INVISIBLE );
                labelState = progressLabel;
                labelState.setText( "" );
                break;
            case LOGGING_IN:
                pinField.setEnabled( false );
                loginButton.setEnabled( false );
                cancelButton.setEnabled( false );
                progressBar.setVisibility( View.VISIBLE );
                labelState = progressLabel;
                labelState.setText( "Logging in..." );
                break;
            default: break;
        }
    }
    
    private enum LoginState
    {
        READY,
        LOGGING_IN
    }
    
    private void applyFont(TextView v){
        v.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", this.getBaseContext()));
    }
    
    /**
     * Despite its name, builds replyHandler, the one place where reply text is acted on, and
     * registers the two clientManager listeners that feed it.
     */
    private void loadColors(){
    	
    	replyHandler = new Handler() {
	    	  
			 @Override
			 public void handleMessage( Message msg ){
				
				// Read per message because initClientManager resets these shared flags before each
				// attempt.
				final AccountFlags af = clientManager.getAccountFlags();
				
				Bundle bdg = msg.getData();
					   String path = bdg.getString( "L_REPLY" );
					   
					   // Only two reply texts, compared ignoring case, change anything; any other
					   // text leaves the screen in LOGGING_IN.
					   if( path.equalsIgnoreCase( "Login PIN Success." ) ){
						   
						   // Guards against the success text arriving more than once, for example
						   // through both listeners: the first copy sets the flag and navigates, a
						   // later one sees true and returns before opening a second screen.
						   if( af.isPinLoggedIn() ){
							   return;
						   }else{
							   af.setPinLoggedIn( true );
						   }
						   
						   // Copies the entered PIN text into the static AppConfig.orderStatus,
						   // which outlives this activity.
						   AppConfig.orderStatus = pinField.getText().toString();
						   
						   // The thread only posts a Runnable to uiHandler2, so the 350 ms sleep
						   // and the navigation below both run on the main thread, queued after
						   // this handler returns and after finish() has been requested.
						   Thread RunDelay = new Thread (new Runnable() {
								
								@Override
								public void run() {
									uiHandler2.post(new Runnable() {
										
										@Override
										public void run() {
											try {
												Thread.sleep(350);
											} catch (InterruptedException e) {
												e.printStackTrace(); 
											}
												
											// Every comparison upper-cases both sides, so
											// "orderbuy" matches "OrderBuy". "OrderSummary" takes
											// the else branch and opens that screen without
											// extras; a value matching no branch opens nothing,
											// yet the activity still finishes.
											if(!AppConfig.screenAfterPin.toUpperCase().equals("OrderSummary".toUpperCase())){
												
												if(AppConfig.screenAfterPin.toUpperCase().equals("OrderSummaryList".toUpperCase())){
													// OrderSummaryList and OrderSummaryDone both open
													// OrderSummary and differ only in the
													// "ordersummary.command" extra, OrderList or
													// OrderDone.
													Bundle bd = new Bundle(); bd.putString( "ordersummary.command", "OrderList" );
													startActivityWithExtras( "OrderSummary", bd );
													
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("OrderSummaryDone".toUpperCase())){
			 										Bundle bd = new Bundle(); bd.putString( "ordersummary.command", "OrderDone" );
			 										startActivityWithExtras( "OrderSummary", bd );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("MyAccount".toUpperCase())){
			 										openActivity( "MyAccount" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("Order".toUpperCase())){
			 										openActivity( "Order" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("OrderBuy".toUpperCase())){
			 										openActivity( "OrderBuy" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("OrderSell".toUpperCase())){
			 										openActivity( "OrderSell" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("OrderAmend".toUpperCase())){
			 										openActivity( "OrderAmend" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("OrderWithdraw".toUpperCase())){
			 										openActivity( "OrderWithdraw" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("OrderList".toUpperCase())){
			 										openActivity( "OrderList" );
			 										
												}else if( (AppConfig.screenAfterPin.toUpperCase().equals("TradeList".toUpperCase()))
														   ||(AppConfig.screenAfterPin.toUpperCase().equals("OrderDone".toUpperCase()))){
			 										openActivity( "TradeList" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("Portfolio".toUpperCase())){
			 										openActivity( "Portfolio" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("ChgPass".toUpperCase())){
			 										// The short names ChgPass and ChgPIN map to the keys
			 										// ChangePass and ChangePIN.
			 										openActivity( "ChangePass" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("ChgPIN".toUpperCase())){
			 										openActivity( "ChangePIN" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("ClientInstruction".toUpperCase())){
			 										openActivity( "ClientInstruction" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("WithdrawCash".toUpperCase())){
			 										openActivity( "WithdrawCash" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("NewWebReporting".toUpperCase())){
			 										openActivity( "NewWebReporting" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("WebReporting".toUpperCase())){
			 										openActivity( "WebReporting" );
			 										
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("HomeBuy".toUpperCase())){
			 										// HomeBuy and HomeSell reuse the Order screen with
			 										// an "order.command" extra of BUY or SELL.
			 										Bundle bd = new Bundle();
			 										bd.putString( "order.command", "BUY" );
			 										startActivityWithExtras( "Order", bd );
												}else if(AppConfig.screenAfterPin.toUpperCase().equals("HomeSell".toUpperCase())){
			 										Bundle bd = new Bundle();
			 										bd.putString( "order.command", "SELL" );
			 										startActivityWithExtras( "Order", bd );
												}
											}else{

												openActivity( "OrderSummary" );
				 								
											}
										}
									});
								}
							});
						 
						  RunDelay.start();
					      // Called right after start(), so this screen closes whether or not the
					      // posted step finds a target.
					      finish();
					      
					}   else if( path.equalsIgnoreCase( "Wrong PIN, Login Failed!" ) ){
						   
						   // READY clears the label, so the error text has to be set after it.
						   setState( LoginState.READY );
						   progressLabel.setText( "Invalid PIN" );
						   
					}
			}
	 };
    	
    	// Forwards the layout text of each connect event to replyHandler, so the reply is handled
    	// on the thread replyHandler was created on.
    	loginListener = new ConnectHandler() {
    		
    		@Override
			public void handle( Object aSender, LayoutLink aLink )
    		{
    			Message msg = new Message();
    			Bundle bdg = new Bundle();
    			bdg.putString( "L_REPLY", aLink.getLayout().getText() );	
    			msg.setData( bdg );
    			
    			replyHandler.sendMessage( msg );
    		}
    	};
        
        clientManager.addConnectHandler( loginListener );
        
        // Same forwarding for data events, using the theme text; either path can carry the login
        // reply.
        loginReplyListener =  new DataEventHandler() {
            
            @Override
            public void handle( Object aSender, ThemeLink aLink )
            {
            	Message msg = new Message();
    			Bundle bdg = new Bundle();
    			bdg.putString( "L_REPLY", aLink.getTheme().getText() );	
    			msg.setData( bdg );
    			
    			replyHandler.sendMessage( msg );
            }   
        };
                
    	clientManager.addDataHandler( loginReplyListener );
    }
    
    /**
     * Despite its name, submits the PIN: trims it, switches to LOGGING_IN, and clears pinLoggedIn
     * before sending so the guard in replyHandler lets the next success reply through.
     */
    private void initClientManager()
    {
        String PIN = pinField.getText().toString().trim();
        final AccountFlags af = clientManager.getAccountFlags();

        setState( LoginState.LOGGING_IN );
        af.setPinLoggedIn( false);
        
        orderRequester.sendCredentials( AppConfig.userId, PIN );
    }
    
    /**
     * Enter submits only when the field has text, while the login button submits even an empty
     * PIN.
     */
    private void initSessionService()
    {
        loginButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View aView )
            {
                initClientManager();
            }
        });
        
        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View aView ){
            	
            	finish();
            }
        });
        
        pinField.setOnKeyListener( new View.OnKeyListener() {
            
            @Override
            public boolean onKey( View aView, int aKeyCode, KeyEvent aEvent )
            {
                // Only ACTION_DOWN counts, so one Enter press sends once rather than again on
                // key-up; returning false lets the key still reach the field.
                if( ( aKeyCode == KeyEvent.KEYCODE_ENTER ) && ( aEvent.getAction() == KeyEvent.ACTION_DOWN ) && ( !pinField.getText().toString().equals( "" ) ) )
                   initClientManager();
                
                return false;
            }
        });
        
        // Returning true consumes the long press after selecting the whole PIN.
        pinField.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick( View aView )
            {
                if( !pinField.getText().equals( null ) )
                    pinField.selectAll();
                
                return true;
            }
        });
        
        // A single tap empties the field, so a new PIN is typed from blank.
        pinField.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick( View aView )
            {
                if( pinField.getText() != null )
                    pinField.setText( "" );
            }
        });
    }
    

	/**
	 * Looks the Intent up by key in intentsByName, adds the extras to that Intent and starts it.
	 */
	@Override
	protected void startActivityWithExtras( String key, Bundle extras ){
		Intent intent = intentsByName.get( key );
		intent.putExtras( extras );
		this.startActivity( intent );
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}
    
    /**
     * Removes both listeners so clientManager stops delivering replies to this destroyed screen.
     */
    @Override
    protected void onDestroy()
    {
        if( loginListener != null )
        	clientManager.removeConnectHandler( loginListener );
        if( loginReplyListener != null )
        	clientManager.removeDataHandler( loginReplyListener );
        
        super.onDestroy();
    }

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}
	
}
