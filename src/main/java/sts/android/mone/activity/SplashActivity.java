/*
 * Shows the splash layout with a cached medium font applied to every inflated TextView, greets the
 * user with a toast, then waits two seconds on a background thread before finishing and starting
 * LoginActivity. Pressing back raises the shared errorDialog to ask whether to exit. Choosing Yes
 * finishes the activity, so when the waiting thread checks isFinishing it opens nothing.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cimb.android.itradecimb.R;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {
	private HashMap<String, Intent> activityMap;


	/**
	 * Tries the tag name as given first, which works for fully qualified class names. Bare names
	 * such as TextView fail there and are retried under the android.widget prefix. Returns null
	 * when both fail, which leaves creation to the inflater's default path.
	 */
	private View createViewCompat( final String name, final Context context, final AttributeSet attrs ) {
		LayoutInflater inflater = LayoutInflater.from( context );
		View view = null;

		try {
			return inflater.createView( name, null, attrs );
		}
		catch ( Exception e ) {
		}

		try {
			view = inflater.createView( "android.widget." + name, null, attrs );
		}
		catch ( Exception e ) {
		}

		return view;
	}

	private void initApplication() {
		Thread background = new Thread() {
			@Override
			public void run() {
				try {
					synchronized ( this ) {
						// Waits on the thread object itself, which nothing notifies, so this is a
						// plain two-second delay. An interrupt ends it early and the code carries
						// on.
						wait( 2000 );
					}
				}
				catch ( InterruptedException ex ) {
				}
				// Opens nothing once the user has chosen to exit during the wait.
				if ( isFinishing() ) {
					return;
				}
				
				// Calling finish before startActivity takes the splash off the back stack, so back
				// from the login screen does not return here.
				finish();

				Intent intent = new Intent( SplashActivity.this, LoginActivity.class );
				startActivity( intent );
			}
		};

		background.start();
		
		try {
			Context localContext = this;  
			
			Toast.makeText(localContext, "Welcome to Bluefern Trader", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void applyFont( final TextView view ) {
		Typeface tf = TypefaceCache.loadTypeface( "fonts/ClearSans-Medium.ttf",	getBaseContext() );
		view.setTypeface( tf );
	}

	@Override
	protected void openActivity( final String activityId ) {
		Intent intent = activityMap.get( activityId );
		startActivity( intent );		
	}

	@Override
	public void onBackPressed() {
		createDialog();
		errorDialog.setTitle(R.string.app_exitalert_title);
		errorDialog.setMessage( getString(R.string.app_exitalert_msg)); 
		// Not cancelable, so only Yes or No closes the dialog.
		errorDialog.setCancelable(false);
		
        errorDialog.setButton( DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {        	
			@Override
			public void onClick( DialogInterface dialog, int which ) {        		
				finish();
				ExitActivity.exitApplication(SplashActivity.this);
			}
        } );

        errorDialog.setButton( DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {        	
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				dialog.dismiss();
			}
        } );

        errorDialog.show();
	}
	
	/**
	 * Handles configuration changes
	 */
	@Override
	public void onConfigurationChanged( final Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState  ) {
		// The factory has to be set before super.onCreate and setContentView, because
		// LayoutInflater accepts a factory only once and views inflated earlier would miss the
		// font.
		getLayoutInflater().setFactory( new  LayoutInflater.Factory() {
			@Override
			public  View  onCreateView( final String name, final Context context, final AttributeSet  attrs) {
				View view = createViewCompat( name, context, attrs );
				if ( view instanceof TextView ) {
					TextView textView = (TextView) view;
					applyFont( textView );
				}
				
				return view;
			}
		});
		
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_splash );

		initApplication();
	}
	
	@Override
	protected void onDestroy( ) {

		super.onDestroy();
	}
	
}
