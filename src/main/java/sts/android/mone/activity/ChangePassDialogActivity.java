/*
 * Shows a change-password form, pre-fills it from shared configuration and the login manager, and
 * sends the user ID with the current and new passwords through the order requester once the new
 * and confirm values match. The reply arrives at a password listener registered on the client
 * manager. The listener copies the token value into a Message for a Handler, which shows a modal
 * result dialog. A success text stores the new password and closes the screen. onCreate also
 * starts a five-second timer that resends the user ID and client tag, and onDestroy unregisters
 * the listener and cancels that timer.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.LogHandler;
import com.a.b.holders.CoverLink;
import com.trading.app.data.model.Token;
import com.app.core.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

import sts.android.mone.AppConfig;

public class ChangePassDialogActivity extends BaseActivity {

	/**
	 * userId and newPassword are captured by initClientManager and read later by the result
	 * dialog's OK handler, so they always hold the values of the latest submission.
	 */
	String sessionUserId, userId, defaultPassword;
	String currentPassword = null;
	String newPassword = null;
	String confirmPassword = null;
	/**
	 * Created in initOrderRequester and cancelled in onDestroy.
	 */
	Timer expiryTimer;

	private EditText currentPassField, newPassField, confirmPassField;
	private TextView userIdView;
	private Button okButton, cancelButton, retainButton;
	private LogHandler resultListener;
	private Handler resultHandler;
	/**
	 * Kept in a field so the dialog button listener, which runs after handleMessage returns, can
	 * test the result text.
	 */
	private String expiryMessage;

	/**
	 * Tries the tag name as given, which works for fully qualified custom views, then with the
	 * android.widget prefix for plain names such as TextView. If both fail it returns null, and
	 * the inflater then creates the view itself.
	 */
	private View createCustomView(String name, Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;

		try {
			view = inflater.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				view = inflater.createView("android.widget." + name, null, attrs);
			} catch (Exception ex) {

			}
		}

		return view;


	}

	/**
	 * Must run after setContentView, because every view here comes from findViewById. The user ID
	 * shows AppConfig.userId, or lastMessageId when that is empty.
	 */
	private void initApplication() {
		retainButton = (Button) findViewById(R.id.btnCPassRetain);
		this.userIdView = (EditText) findViewById(R.id.txtCPassUserID);
		// The AllCaps filter upper-cases whatever is typed into the user ID.
		this.userIdView.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		currentPassField = (EditText) findViewById(R.id.txtCPassCurrentPassword);
		newPassField = (EditText) findViewById(R.id.txtCPassNewPassword);
		confirmPassField = (EditText) findViewById(R.id.txtCPassConfirmNewPass);
		okButton = (Button) findViewById(R.id.btnCPassOK);
		cancelButton = (Button) findViewById(R.id.btnCPassCancel);

		this.userIdView.setText(AppConfig.userId.equals("") ? AppConfig.lastMessageId : AppConfig.userId);
		sessionUserId = loginManager.getCode();
		loginManager.setCode(loginManager.getCode());
		currentPassField.setText(loginManager.getCode());
	}

	private void applyFont(TextView textView) {
		Typeface font = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
		textView.setTypeface(font);
	}

	/**
	 * Needs initApplication to have run first, since every listener here is attached to a field it
	 * assigns.
	 */
	private void loadColors() {
		retainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fills all three fields with the stored password, taken from AppConfig.password
				// or from lastStatusText when that is empty. New and confirm are then equal, so OK
				// re-submits the same password.
				defaultPassword = (AppConfig.password.equals("") ? AppConfig.lastStatusText : AppConfig.password);
				currentPassField.setText(defaultPassword);
				newPassField.setText(defaultPassword);
				confirmPassField.setText(defaultPassword);
			}
		});


		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				initClientManager();     // CHANGE PASSWORD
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

				if (!currentPassField.getText().equals(null)) {

					currentPassField.selectAll();
				}
				return true;
			}
		});

		newPassField.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (!newPassField.getText().equals(null)) {

					newPassField.selectAll();
				}
				return true;
			}
		});

		confirmPassField.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (!confirmPassField.getText().equals(null)) {

					confirmPassField.selectAll();
				}

				return true;
			}
		});
		confirmPassField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Reacts only on key-down, so one Enter press submits once, and an empty confirm
				// field is ignored. Returning false lets the key event continue to default
				// handling.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

					String data = confirmPassField.getText().toString();

					if (!data.equals("")) {

						initClientManager();
					}
				}
				return false;
			}
		});
		// Any touch clears the field, and returning false keeps normal focus and cursor handling.
		currentPassField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motion) {

				if (!currentPassField.getText().toString().equals(null)) {

					currentPassField.setText("");
				}
				return false;
			}
		});
		newPassField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motion) {

				if (!newPassField.getText().toString().equals(null)) {

					newPassField.setText("");
				}
				return false;
			}
		});
		confirmPassField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motion) {

				if (!confirmPassField.getText().toString().equals(null)) {

					confirmPassField.setText("");
				}
				return false;
			}
		});

	}

	/**
	 * The user ID is upper-cased and the passwords are trimmed before comparing, so a new value
	 * "abc " and a confirm value "abc" count as equal. On a mismatch, an error is set on the
	 * confirm field and nothing is sent.
	 */
	private void initClientManager() {
		loginManager.setCode((AppConfig.password.equals("") ? AppConfig.lastStatusText : AppConfig.password));
		userId = this.userIdView.getText().toString().toUpperCase();
		currentPassword = this.currentPassField.getText().toString().trim();
		newPassword = this.newPassField.getText().toString().trim();
		confirmPassword = this.confirmPassField.getText().toString().trim();
		if (!newPassword.equals(confirmPassword)) {
			confirmPassField.setError("Passwords do not match");
			return;
		}
		orderRequester.sendThreeFieldMessage(userId, currentPassword, newPassword);
	}

	@SuppressLint("HandlerLeak")
	private void initSessionService() {
		try {

			// Created on the main thread during onCreate, so handleMessage and the dialog it
			// builds run on that thread's looper.
			resultHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					Bundle res = msg.getData();
					createDialog();
					errorDialog.setTitle("Change Password Expired");
					errorDialog.setMessage(res.getString("CHG_PASS"));
					expiryMessage = res.getString("CHG_PASS");
					errorDialog.setCancelable(false);
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// A result text containing the success word makes the code send the
							// user ID and new password through sendRequest, store the new password
							// in AppConfig, and leave the screen. Any other text only dismisses
							// the dialog so the user can retry.
							if (expiryMessage.contains("Successfull")) {
								pendingKey = userId;
								pendingValue = newPassword;
								sendRequest(pendingKey, pendingValue);
								AppConfig.password = newPassword;
								onBackPressed();


							} else {
								dialog.dismiss();
							}
						}

					});

					errorDialog.show();
				}
			};

			// Wraps the token value under the CHG_PASS key and hands it to resultHandler, which is
			// assigned above so it is set before this listener can fire.
			resultListener = new LogHandler() {
				@Override
				public void handle(Object arg0, CoverLink arg1) {
					Token tkn = arg1.getCover();
					Bundle tempVar = new Bundle();
					tempVar.putSerializable("CHG_PASS", tkn.getValue());
					Message m = new Message();
					m.setData(tempVar);
					resultHandler.sendMessage(m);
				}
			};
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Removed again in onDestroy.
		clientManager.addPasswordListener(resultListener);
	}

	private void initOrderRequester() {
		expiryTimer = new Timer();
		// The delay of 0 makes the first run immediate, and later runs follow every 5000 ms on the
		// Timer's own thread.
		expiryTimer.scheduleAtFixedRate(new SessionPollTask(), 0, 5000);
	}

	// Refreshes the session every 5 seconds
	class SessionPollTask extends TimerTask {

		/**
		 * Each tick resends the user and client pair. The client count only decides whether the
		 * second log line is written.
		 */
		public void run() {
			Logger.log("onCreate Activate Timer");
			initPortfolioRequester();
			if (clientManager.getClients().size() > 0) {
				return;
			}

			Logger.log("onCreate Activate Timer Client");
		}

	}

	private void initPortfolioRequester() {
		// Writes the fallback back into AppConfig.userId, so once lastMessageId has been used,
		// later reads see it directly.
		AppConfig.userId = AppConfig.userId.equals("") ? AppConfig.lastMessageId : AppConfig.userId;
		orderRequester.sendMessagePair(AppConfig.userId, AppConfig.clientTag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before setContentView inflates the layout, so every TextView in it receives the
		// font.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = createCustomView(name, context, attrs);

				if (view instanceof TextView) {
					applyFont((TextView) view);
				}

				return view;
			}
		});

		super.onCreate(savedInstanceState);

		setTitle("Example Trade - Change Pass");
		setContentView(R.layout.dlg_chgpassword);
		// The order matters: views first, then the result listener, then the click handlers that
		// use the views, and finally the polling timer.
		initApplication();
		initSessionService();
		loadColors();
		initOrderRequester();

	}

	@Override
	protected void onDestroy() {
		// Undoes the registration and timer from onCreate, so neither outlives the screen.
		if (resultListener != null)
			clientManager.removePasswordListener(resultListener);
		if (expiryTimer != null)
			expiryTimer.cancel();

		super.onDestroy();
	}
}
