package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilaria.core.api.LoginHandler;
import com.brilaria.core.api.TimeoutHandler;
import com.a.b.holders.MarkLink;
import com.a.b.holders.StyleLink;
import com.trading.app.data.model.Login;

import sts.android.mone.AppConfig;

public class SignUpActivity extends BaseActivity {

    private enum SignUpState {
        READY, CONNECTING, LOADING_DATA, LOGGING_IN
    }

    /**
     * Toast in android
     */
    Toast toast = null;

    /**
     * Version name application
     */
    String appVersion;

    /**
     * Text field for user
     * id
     */
    private EditText usernameField;

    /**
     * Text field for user
     * password
     */
    private EditText passwordField;

    /**
     * Button for submit
     */
    private Button submitButton;

    /**
     * Label status
     */
    private TextView statusLabel;

    /**
     * Progress bar
     */
    private ProgressBar progressBar;

    /**
     * Login progress flag
     */
    private boolean awaitingReply;

    /**
     * Login success handler
     */
    private LoginHandler successListener;

    /**
     * Login failure handler
     */
    private TimeoutHandler failureListener;

    /**
     * Standard setup for this activity.
     */
    private void initApplication() {
        usernameField = (EditText) findViewById(cimb.android.itradecimb.R.id.txtUsername);
        usernameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        passwordField = (EditText) findViewById(cimb.android.itradecimb.R.id.txtPassword);
        submitButton = (Button) findViewById(cimb.android.itradecimb.R.id.btnSignUpButton);
        statusLabel = (TextView) findViewById(cimb.android.itradecimb.R.id.lblLProgress);
        progressBar = (ProgressBar) findViewById(cimb.android.itradecimb.R.id.pgrLProgress);
    }

    /**
     * Updates the controls for the given state.
     */
    private void applyState(SignUpState state) {

        switch (state) {
            case READY:
                usernameField.setEnabled(true);
                passwordField.setEnabled(true);
                submitButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                statusLabel.setText("");
                break;

            case CONNECTING:
                usernameField.setEnabled(false);
                passwordField.setEnabled(false);
                submitButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                statusLabel.setText("Establishing connection...");
                break;

            case LOGGING_IN:
                usernameField.setEnabled(false);
                passwordField.setEnabled(false);
                submitButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                statusLabel.setText("Logging in...");
                break;

            default:
                break;
        }
    }

    /**
     * Sets up the submit button.
     */
    private void loadColors() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingKey = usernameField.getText().toString().toUpperCase().trim();
                pendingValue = passwordField.getText().toString().trim();

                AppConfig.lastMessageId = pendingKey;
                AppConfig.lastStatusText = pendingValue;

                sendRequest(pendingKey, pendingValue);

                if (!TextUtils.isEmpty(pendingKey) && !TextUtils.isEmpty(pendingValue)) {
                    AppConfig.demoMode = true;
                    initSessionService();
                } else {
                    Toast.makeText(SignUpActivity.this, "All input fields must be filled", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sets up the handlers for the login reply.
     */
    @SuppressLint("HandlerLeak")
    private void initClientManager() {

        tradeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle bundle = msg.getData();
                String reply = bundle.getString("L_REPLY");

                if (reply.equals("SUCCESS"))
                {
                    toast = Toast.makeText(SignUpActivity.this, "Your Valid Data Has Been Saved", Toast.LENGTH_SHORT);
                    toast.show();
                    finish();

                } else {
                    statusLabel.setText("User ID Not Valid");
                                usernameField.setEnabled(true);
                                passwordField.setEnabled(true);
                                submitButton.setEnabled(true);
                                progressBar.setVisibility(View.INVISIBLE);
                };
            }
        };
        successListener = new LoginHandler() {
            @Override
            public void handle(Object sender, StyleLink event) {
                Login login = event.getStyle();
                Message m = new Message();
                Bundle b = new Bundle();
                b.putString("L_REPLY", "SUCCESS");
                b.putString("L_REASON", login.getCity());
                m.setData(b);
                tradeHandler.sendMessage(m);
                awaitingReply = false;
            }
        };
        clientManager.addLoginHandler(successListener);

        // set failure handler.
        failureListener = new TimeoutHandler() {
            @Override
            public void handle(Object sender, MarkLink event) {

                Login login = event.getMark();

            Message m = new Message();
            Bundle b = new Bundle();

            b.putString("L_REPLY", "FAILED");
            b.putString("L_REASON", login.getPassword());

            m.setData(b);
            tradeHandler.sendMessage(m);
            awaitingReply = false;
            }
        };
        clientManager.addTimeoutHandler(failureListener);
    }

    /**
     * Sends the login request.
     */
    private void initSessionService() {

        // fetch the session ID.
        String sessionId = clientManager.getSession().getSessionId();

        // if no pending keys, return.
        if (pendingKey.equals("") && pendingValue.equals(""))
            return;

        // immediately expect a login reply.
        awaitingReply = true;

        // start the timeout watcher.
        initOrderRequester();

        // set initializing state.
        applyState(SignUpState.LOGGING_IN);

        // send login request.
        orderRequester.sendChange(pendingKey, pendingValue, sessionId, 1, appVersion);
    }


    /**
     * Resets the form when the login reply does not arrive in time.
     */
    private Handler timeoutHandler2;
    private void initOrderRequester() {

        timeoutHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // handle timeout here.
                applyState(SignUpState.READY);
            }
        };

        // launch a thread.
        Thread t = new Thread(new Runnable() {
            public void run() {

                int x = 0;
                boolean running = true;

                while (running) {

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {}

                    // if X seconds elapsed, and still waiting reply,
                    // we reset the form to the ready state.
                    if (++x > 10 && awaitingReply) {
                        running = false;

                        // post message to handler.
                        timeoutHandler2.sendEmptyMessage(0);
                    } else if (!awaitingReply) {
                        running = false;
                    }
                }
            }
        });

        t.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Standard Android on create method that gets called when the activity initialized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setTitle("Northwind Fingerprint Sign Up");
        setContentView(cimb.android.itradecimb.R.layout.activity_signupfinger);

        initApplication();
        loadColors();
        initClientManager();
        applyState(SignUpState.READY);
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("VersionName", e.getMessage());
        }
    }
}
