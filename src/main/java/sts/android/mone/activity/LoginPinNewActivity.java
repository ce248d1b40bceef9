/*
 * Asks for the trading PIN, sends it with the stored user id, and closes once the server reports
 * success, without opening any follow-up screen. Replies from two clientManager listeners are
 * forwarded as "L_REPLY" text to replyHandler on the main thread, which either finishes or shows
 * the invalid-PIN state. A forget-PIN button signs the user id and password with RequestSigner and
 * opens a browser page carrying the nonce and signature, at most once per activity instance.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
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
import sts.android.mone.RequestSigner;

/**
 * Screen state lives in the view fields and forgetPinOpened; the listeners are added in onCreate
 * and removed in onDestroy.
 */
public class LoginPinNewActivity extends BaseActivity
{
    private EditText    pinField;
    private TextView    progressLabel;
    private ProgressBar progressBar;
    private Button      loginButton;
    private Button      cancelButton;
    private Button      forgetPinButton;
    
    private Handler         uiHandler3;
    private ConnectHandler  loginListener;
    private DataEventHandler loginReplyListener;
    private Handler         replyHandler;
    
    /**
     * Set once the forget-PIN page has been opened, so later taps on that button do nothing for
     * the life of this instance.
     */
    private boolean forgetPinOpened = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate and setContentView so each inflated TextView, buttons and the
        // PIN field included, gets the medium font.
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
        
        super.onCreate(savedInstanceState);
        setTitle( "Acme Brokers - Login PIN" );
        setContentView( R.layout.activity_loginpin_new );
        
        // initApplication must run first, because the handlers and listeners set up next read the
        // view fields it fills.
        initApplication();
        loadColors();
        initSessionService();
        
        setState( LoginNewState.READY );
    }
    
    /**
     * Resolves a tag as written, then as android.widget.<name>; when both fail it returns null so
     * the inflater uses its default creation.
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
        pinField        	= (EditText) findViewById( R.id.txtLPPin );
        progressLabel   	= (TextView) findViewById( R.id.lblLPProgress );
        progressBar     	= (ProgressBar) findViewById( R.id.pgrLPProgress );
        loginButton     	= (Button) findViewById( R.id.btnLPLogin );
        cancelButton    	= (Button) findViewById( R.id.btnLPCancel );
        forgetPinButton    	= (Button) findViewById( R.id.btnLPForgetPin );
        
        uiHandler3          = new Handler();
    }
    
    /**
     * LOGGING_IN locks the field and the login and cancel buttons while a reply is pending; the
     * forget-PIN button is left enabled in both states.
     */
    private void setState( LoginNewState aState )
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
    
    private enum LoginNewState
    {
        READY,
        LOGGING_IN
    }
    
    private void applyFont(TextView v){
        v.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", this.getBaseContext()));
    }
    
    /**
     * Despite its name, builds replyHandler and registers both clientManager listeners; it reads
     * pinField and progressLabel, so the views must already be found.
     */
    private void loadColors(){
    	
    	replyHandler = new Handler() {
	    	  
			 @Override
			 public void handleMessage( Message msg ){
				
				final AccountFlags af = clientManager.getAccountFlags();
				
				Bundle bdg = msg.getData();
					   String path = bdg.getString( "L_REPLY" );
					   
					   if( path.equalsIgnoreCase( "Login PIN Success." ) ){
						   
						   // pinLoggedIn, cleared before each send, lets only the first success
						   // reply through, so a duplicate reply cannot overwrite the stored PIN
						   // or call finish again.
						   if( af.isPinLoggedIn() ){
							   return;
						   }else{
							   af.setPinLoggedIn( true );
						   }
						   
						   // Stores the PIN text in the static AppConfig.orderStatus before this
						   // screen closes.
						   AppConfig.orderStatus = pinField.getText().toString();
						   finish();						 
					}   else if( path.equalsIgnoreCase( "Wrong PIN, Login Failed!" ) ){
						   
						   // The error text is written after READY because READY blanks the label;
						   // any other reply text is ignored and the screen stays in LOGGING_IN.
						   setState( LoginNewState.READY );
						   progressLabel.setText( "Invalid PIN" );
						   
					}
			}
	 };
    	
    	// Both listeners wrap the reply text in a Message under "L_REPLY" so all handling happens
    	// on replyHandler's thread.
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
     * Submits the trimmed PIN; resetting pinLoggedIn to false first is what lets the next success
     * reply past the guard in replyHandler.
     */
    private void initClientManager()
    {
        String PIN = pinField.getText().toString().trim();
        final AccountFlags af = clientManager.getAccountFlags();

        setState( LoginNewState.LOGGING_IN );
        af.setPinLoggedIn( false);
        
        orderRequester.sendCredentials( AppConfig.userId, PIN );
    }
    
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
                
        // Any exception from signing or starting the browser is swallowed; because forgetPinOpened
        // is set only after startActivity returns, a failed attempt can be retried with another
        // tap.
        forgetPinButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View aView )
            {
            	try{
            		
            	 RequestSigner requestSigner = new RequestSigner();
        	     if( !forgetPinOpened ){
        	    	// The nonce and secondary signature read into the query string below come from
        	    	// this call, so it has to run first.
        	    	requestSigner.signSecondary( AppConfig.userId, AppConfig.password );
        	    	String uri = "https://webreport.example/S21PlusHint/MailForgotPIN.aspx?uid="+ AppConfig.userId +"&ep="+ requestSigner.getNonce()+"&dg="+ requestSigner.getSecondarySignature();
        	    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( uri) );
        	    	startActivity(browserIntent);
        	    	forgetPinOpened = true;
        	     }
            	}catch(Exception e){}
            }
        });
        
        pinField.setOnKeyListener( new View.OnKeyListener() {
            
            @Override
            public boolean onKey( View aView, int aKeyCode, KeyEvent aEvent )
            {
                // Enter on key-down submits only a non-empty field; returning false leaves the key
                // to normal handling.
                if( ( aKeyCode == KeyEvent.KEYCODE_ENTER ) && ( aEvent.getAction() == KeyEvent.ACTION_DOWN ) && ( !pinField.getText().toString().equals( "" ) ) )
                   initClientManager();
                
                return false;
            }
        });
        
        pinField.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick( View aView )
            {
                // Selects the whole PIN and consumes the long press.
                if( !pinField.getText().equals( null ) )
                    pinField.selectAll();
                
                return true;
            }
        });
        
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
	 * Fetches the Intent registered under key, attaches the extras and starts it.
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
    
    @Override
    protected void onDestroy()
    {
    	// Clears the forget-PIN flag and removes both listeners so clientManager stops calling
    	// into this destroyed screen.
    	forgetPinOpened = false;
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
