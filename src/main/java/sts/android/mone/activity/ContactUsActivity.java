/*
 * Contact screen: inflates the hotline layout through a factory that puts one font on each
 * TextView, buttons included since Button extends TextView, then gives two buttons their actions.
 * The call button starts a direct phone call to a fixed number and the email button opens a mail
 * composer for a fixed address.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cimb.android.itradecimb.R;

public class ContactUsActivity extends BaseActivity {

    private Button					callButton;
    private Button					emailButton;
    
	/**
	 * Full class name first, then with android.widget. prefixed; null from both hands creation
	 * back to the inflater.
	 */
	private View createFactoryView(String name, Context context, AttributeSet attrs) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = null;
		try {
			view = li.createView(name, null, attrs);
		}
		catch (Exception e) {
			try {
				view = li.createView("android.widget." + name, null, attrs);
			}
			catch (Exception e2) {
				view = null;
			}
		}
		return view;
	}
	
	/**
	 * Must run before loadColors, which attaches listeners to the buttons bound here.
	 */
	private void initApplication() {
		callButton	 	= (Button)findViewById(R.id.btnHTJkt);
		emailButton		= (Button)findViewById(R.id.btnHTEmail);
	}
	
	private void applyFont(TextView view) {
		view.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}
	
	private void loadColors() {
		
		callButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	try {
		    		// ACTION_CALL dials at once and needs the CALL_PHONE permission; without it
		    		// startActivity throws, and that is caught here.
		    		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0215550123"));
			    	startActivity(callIntent);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
		    	
		    }
		});
		
		emailButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	try {
		    		Uri uri = Uri.parse("mailto:support@broker.example");
		            // ACTION_SENDTO with a mailto URI targets only mail apps; if none is installed
		            // the thrown exception is caught.
		            Intent sendMail = new Intent(Intent.ACTION_SENDTO,uri);
					startActivity(sendMail);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
		    }
		});
	}
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = createFactoryView(name, context, attrs);
				if (v instanceof TextView) {
					applyFont((TextView)v);
				}
				
				return v;
			}
		});
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotline);
		initApplication();		
		loadColors();
	}	
	
}
