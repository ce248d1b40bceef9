/*
 * Builds a contact page from the hotline layout: a layout factory applies one font to every
 * inflated TextView, then the call and email buttons are bound and given actions. Tapping call
 * starts ACTION_CALL on a fixed number; tapping email starts ACTION_SENDTO with a mailto address.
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

/**
 * Same screen as ContactUsActivity.
 */
public class ContactUsActivity2 extends BaseActivity {

    private Button					callButton;
    private Button					emailButton;
    
	/**
	 * Tries the tag name as a full class name, then with android.widget. prefixed; null from both
	 * lets the inflater create the view its own way.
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
	
	private void initApplication() {
		callButton	 	= (Button)findViewById(R.id.btnHTJkt);
		emailButton		= (Button)findViewById(R.id.btnHTEmail);
	}
	
	private void applyFont(TextView view) {
		view.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}
	
	private void loadColors() {
		
		// As in the other variant, a missing call permission, dialer or mail app is caught and
		// logged instead of crashing.
		callButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	try {
		    		// ACTION_CALL places the call directly rather than opening the dialer for
		    		// confirmation.
		    		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0215550123"));
		    		startActivity(callIntent);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		});
		
		emailButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	try {
		    		Uri uri = Uri.parse("mailto:support@broker.example");
		    		Intent sendMail = new Intent(Intent.ACTION_SENDTO,uri);
		    		startActivity(sendMail);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Installed before super.onCreate and setContentView so the layout's views pass through
	    // it; an inflater takes only one factory.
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
		// Binding comes first because loadColors dereferences both button fields.
		initApplication();		
		loadColors();
	}	
	
}
