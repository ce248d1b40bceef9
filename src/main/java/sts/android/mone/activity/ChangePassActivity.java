/*
 * Lets the logged-in user change their password. The user id comes from the login manager, the
 * three password fields are read when OK or Enter in the confirmation field is pressed, and a
 * three-field message is sent through the order requester. A password listener registered on the
 * client manager forwards each reply as a Message to a Handler, which shows a result dialog. A
 * reply containing the success text replaces the stored password in AppConfig, and onDestroy
 * removes the listener.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaria.core.api.LogHandler;
import com.trading.app.data.model.Token;
import com.a.b.holders.CoverLink;

import cimb.android.itradecimb.R;

import sts.android.mone.AppConfig;

public class ChangePassActivity extends BaseActivity {
	
	
	private TextView userIdField;
	private EditText currentPassField, newPassField, confirmPassField;
	private Button okButton, cancelButton;
	/**
	 * Filled by initClientManager and read later by the reply handler and its dialog button, so
	 * they hold the values of the last submitted request.
	 */
	String userId, currentPassword = null, newPassword = null, confirmPassword = null;
	private Handler resultHandler;
	private LogHandler statusListener;
	/**
	 * Tries the name as given, then with the android.widget prefix. It returns null if both fail,
	 * so the inflater falls back to its own creation.
	 */
	private View createCustomView(String name, Context viewContext, AttributeSet attrs) {
		final LayoutInflater inflater = LayoutInflater.from(viewContext);
		View result = null;
		try {
			result = inflater.createView(name, null, attrs);
		} catch (Exception e) {
			
			try {
				result = inflater.createView("android.widget." + name, null, attrs);
			} catch (Exception e1) {
				
			}
		}
		return result;
	}
	
	private void initApplication() {
		userIdField 		= (EditText) findViewById(R.id.txtCPassUserID);
		currentPassField	= (EditText) findViewById(R.id.txtCPassCurrentPassword);
		newPassField		= (EditText) findViewById(R.id.txtCPassNewPassword);
		confirmPassField	= (EditText) findViewById(R.id.txtCPassConfirmNewPass);
		okButton 			= (Button) findViewById(R.id.btnCPassOK);
		cancelButton		= (Button) findViewById(R.id.btnCPassCancel);
		// The id is upper-cased here, and initClientManager upper-cases it again when reading the
		// field back, so the id that is sent is always upper case.
		userIdField.setText(loginManager.getUserId().toString().toUpperCase());
	}
	
	private void applyFont(TextView view) {
		Typeface tf = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
		view.setTypeface(tf);
	}
	
	/**
	 * Wires all the listeners. OK and Enter both submit through initClientManager, Cancel acts
	 * like Back, a long press selects all text, and touching a password field clears it.
	 */
	private void loadColors() {
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initClientManager();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		currentPassField.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the default long-press handling does
				// not also run.
				if(!currentPassField.getText().equals(null)){
					currentPassField.selectAll();
				}
				return true;
			}

		});
		
		newPassField.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(!newPassField.getText().equals(null)){
					newPassField.selectAll();
				}
				return true;
			}

		});
		
		confirmPassField.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(!confirmPassField.getText().equals(null)){
					confirmPassField.selectAll();
				}
				return true;
			}

		});
		
		confirmPassField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter submits, so one press sends at most one request.
				// An empty confirmation is ignored, and returning false lets the field still
				// process the key.
				if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) ){

					if (!confirmPassField.getText().toString().equals("")){
						initClientManager();					
					}
				}
				return false;
			}
		});
		
		currentPassField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clears the field on every touch event, including moves and release, and returns
				// false so normal focus and cursor handling still happen.
				if(!currentPassField.getText().toString().equals(null)){
					currentPassField.setText("");
				}
				return false;
			}

		});
		
		newPassField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!newPassField.getText().toString().equals(null)){
					newPassField.setText("");
				}
				return false;
			}

		});
		
		confirmPassField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!confirmPassField.getText().toString().equals(null)){
					confirmPassField.setText("");
				}
				return false;
			}

		});
	}
	
	/**
	 * Passwords are trimmed, so leading or trailing spaces are never sent; the change is sent
	 * only when new and confirmation match.
	 */
	private void initClientManager() {
		// Example: a new password of " abc1 " and a confirmation of "abc1" both trim to "abc1" and
		// match. By contrast, "abc1" against "abc2" sets the error on the confirmation field and
		// nothing is sent.
		userId = userIdField.getText().toString().toUpperCase();
		currentPassword = currentPassField.getText().toString().trim();
		newPassword	= newPassField.getText().toString().trim();
		confirmPassword = confirmPassField.getText().toString().trim();
		if (!newPassword.equals(confirmPassword)) {
			confirmPassField.setError("New password and confirmation do not match");
			return;
		}
		
		// The code is set from the currently stored password. That stored value only changes
		// later, when a reply reports success.
		loginManager.setCode(AppConfig.password);
		orderRequester.sendThreeFieldMessage(userId, currentPassword, newPassword);
		// The fields are cleared right after sending, while the member fields keep the values for
		// the reply handler.
		initOrderRequester();
	}
	
	@SuppressLint("HandlerLeak")
	private void initSessionService() {
		try {

			
			// A Handler made without a looper binds to the thread running onCreate, which is the
			// main thread, so the dialog is built on the UI thread whichever thread delivers the
			// reply.
			resultHandler = new Handler() {
				@Override
				public void handleMessage(Message msg){
					createDialog();
					Bundle b = msg.getData();
					errorDialog.setTitle("Change Password");
					errorDialog.setMessage(b.getString("CHG_PASS"));
					errorDialog.setCancelable(false);
					// The success check is a substring match on the reply text. Only a reply
					// containing that exact spelling updates the stored password; any other reply
					// is just shown.
					if(b.getString("CHG_PASS").contains("Successfull"))
						AppConfig.password = newPassword;
					// Whatever the reply was, the OK button passes the user id and new password to
					// sendRequest, then closes the dialog.
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pendingKey = userId;
							pendingValue = newPassword;
							sendRequest(pendingKey, pendingValue);
							dialog.dismiss();
						}
					});
					errorDialog.show();
				}
			};
			
			statusListener = new LogHandler() {
				@Override
				public void handle(Object sender, CoverLink result) {
					// Copies the reply value into a Bundle under the same key the handler reads,
					// and hands it over as a Message instead of touching views from this callback.
					Token token = result.getCover();
					Bundle b = new Bundle();
					Message msg = new Message();
					b.putSerializable("CHG_PASS", token.getValue());
					msg.setData(b);
					resultHandler.sendMessage(msg);
				}

			};
			
			// Added once per creation. onDestroy removes this same listener so that a destroyed
			// screen no longer receives replies.
			clientManager.addPasswordListener(statusListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initOrderRequester() {

		currentPassField.setText("");

		newPassField.setText("");
		
		confirmPassField.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs ) {
				View resultView = createCustomView(name, context, attrs);
				if (resultView instanceof TextView) {
					applyFont((TextView) resultView);
				}
				return resultView;
			}
		});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		
		initApplication();
		loadColors();
		initSessionService();
	}

	@Override
	protected void onDestroy() {
		if (statusListener != null) {
			clientManager.removePasswordListener(statusListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
