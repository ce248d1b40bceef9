/*
 * Shows a change-PIN form and sends the user ID, current PIN and new PIN through
 * orderRequester.sendTransfer when the new and confirm values match. Replies reach a PIN listener
 * on the client manager, which bundles the token value under CHG_PIN and passes it to a Handler
 * that shows a modal dialog. AppConfig.debugMode acts as a gate. It is cleared before each send
 * and set when a success text is seen, and while it is set any further replies are dropped.
 * Pressing Ok in the dialog clears all three PIN fields.
 */
package sts.android.mone.activity;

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
import android.widget.Toast;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.LogHandler;
import com.a.b.holders.CoverLink;
import com.trading.app.data.model.Token;

import sts.android.mone.AppConfig;

public class ChangePinActivity extends BaseActivity {

	private EditText currentPinField, newPinField, confirmPinField;
	private TextView userIdView;
	private Button okButton, cancelButton;
	private LogHandler resultListener;
	private Handler resultHandler;

	/**
	 * Tries the tag name as given, then with the android.widget prefix. It returns null when both
	 * fail, so the inflater falls back to its default creation.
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
	 * Any exception from the lookups or from loginManager.getUserId() is swallowed, and in that
	 * case the user ID label stays unset.
	 */
	private void initApplication() {
		try {
			userIdView = (TextView) findViewById(R.id.txtCPinUserID);
			currentPinField = (EditText) findViewById(R.id.txtCPinCurrentPin);
			newPinField = (EditText) findViewById(R.id.txtCPinNewPin);
			confirmPinField = (EditText) findViewById(R.id.txtCPinConfirmNewPin);
			okButton = (Button) findViewById(R.id.btnCPinOK);
			cancelButton = (Button) findViewById(R.id.btnCPinCancel);

			userIdView.setText(loginManager.getUserId().toString());

		} catch (Exception ex) {
		}
	}

	private void applyFont(TextView textView) {
		Typeface font = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
		textView.setTypeface(font);
	}

	/**
	 * Both the OK button and Enter in the confirm field submit through initSessionService.
	 */
	private void loadColors() {


		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				initSessionService();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		currentPinField.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (!currentPinField.getText().equals(null)) {

					currentPinField.selectAll();
				}
				return true;
			}
		});

		newPinField.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (!newPinField.getText().equals(null)) {

					newPinField.selectAll();
				}
				return true;
			}
		});

		confirmPinField.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (!confirmPinField.getText().equals(null)) {

					confirmPinField.selectAll();
				}

				return true;
			}
		});
		confirmPinField.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Reacts only on key-down with a non-empty confirm value. Returning false lets
				// normal key handling continue.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

					String data = confirmPinField.getText().toString();

					if (!data.equals("")) {

						initSessionService();
					}
				}
				return false;
			}
		});
		// Every touch event clears the field, and returning false keeps default focus handling.
		currentPinField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motion) {

				if (!currentPinField.getText().toString().equals(null)) {

					currentPinField.setText("");
				}
				return false;
			}
		});
		newPinField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motion) {

				if (!newPinField.getText().toString().equals(null)) {

					newPinField.setText("");
				}
				return false;
			}
		});
		confirmPinField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motion) {

				if (!confirmPinField.getText().toString().equals(null)) {

					confirmPinField.setText("");
				}
				return false;
			}
		});
	}

	private void initClientManager() {
		try {
			// Built during onCreate, so messages are handled on the main thread, where the dialog
			// can be shown.
			resultHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// After a success sets the flag, later replies are dropped without a dialog
					// until the next submission clears it again.
					if (AppConfig.debugMode)
						return;

					createDialog();
					Bundle res = msg.getData();
					errorDialog.setTitle("Change Pin");
					errorDialog.setMessage(res.getString("CHG_PIN"));
					errorDialog.setCancelable(false);

					// The match ignores case, so both "SUCCESSFULL" and "successfull" anywhere in
					// the reply set the gate.
					if (res.getString("CHG_PIN").toUpperCase().contains("Successfull".toUpperCase()))
						AppConfig.debugMode = true;

					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							// Clears the PIN fields whatever the reply said.
							initOrderRequester();

						}

					});

					errorDialog.show();
				}
			};

			// Stores the token value under CHG_PIN, the same key handleMessage reads.
			resultListener = new LogHandler() {
				@Override
				public void handle(Object sender, CoverLink args) {
					Token tkn = args.getCover();
					Bundle tempVar = new Bundle();
					tempVar.putSerializable("CHG_PIN", tkn.getValue());
					Message m = new Message();
					m.setData(tempVar);
					resultHandler.sendMessage(m);
				}
			};
			// Removed again in onDestroy.
			clientManager.addPinListener(resultListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The PIN values are sent untrimmed; nothing is sent when the confirm value differs from the new PIN.
	 */
	private void initSessionService() {
		String userId = this.userIdView.getText().toString().toUpperCase();
		String currentPin = this.currentPinField.getText().toString();
		String newPin = this.newPinField.getText().toString();
		String confirmPin = this.confirmPinField.getText().toString();

		if (!newPin.equals(confirmPin)) {
			Toast.makeText(this, "New PIN and confirm PIN do not match", Toast.LENGTH_SHORT).show();
			return;
		}

		// The login manager's PIN is set from AppConfig.orderStatus before the request goes out.
		loginManager.setPin(AppConfig.orderStatus);
		// Cleared here so that the reply to this request is shown.
		AppConfig.debugMode = false;
		orderRequester.sendTransfer(userId, currentPin, newPin);
	}

	private void initOrderRequester() {
		this.currentPinField.setText("");
		this.newPinField.setText("");
		this.confirmPinField.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before setContentView inflates the layout, so each TextView in it gets the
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

		setContentView(R.layout.activity_changepin);


		// Views are looked up first, because loadColors attaches listeners to them and
		// initClientManager registers for replies.
		initApplication();
		loadColors();
		initClientManager();


	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered only if initClientManager built it.
		if (resultListener != null)
			clientManager.removePinListener(resultListener);

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
