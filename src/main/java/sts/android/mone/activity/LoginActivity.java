/*
 * Runs the login screen from startup to the home screen. onCreate binds the views, registers
 * listeners on the session client and login callbacks on clientManager, restores the remembered
 * user ID, prepares a Keystore key for fingerprint scans, and enters CONNECTING. A connect event
 * goes through stateHandler to LOADING_DATA, which loads stock data once and re-enables the form.
 * Submitting the form sends the credentials and starts an eleven-second timeout thread. A success
 * or timeout reply is posted to uiHandler, which shows a dialog. A fingerprint match sends the
 * stored credentials through the static authService instead.
 */
package sts.android.mone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.app.client.net.session.SessionClient;
import com.brilaria.core.api.LoginHandler;
import com.brilaria.core.api.TimeoutHandler;
import com.brilaria.gateway.OrderGateway;
import com.a.b.holders.MarkLink;
import com.a.b.holders.StyleLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.Login;
import com.trading.app.data.model.PollingController;
import com.trading.app.data.model.StockFileLoader;
import com.app.core.log.Logger;
import com.app.core.protocol.event.ChangeData;
import com.app.core.protocol.event.DataPayload;
import com.app.core.protocol.handler.ChangeHandler;
import com.app.core.protocol.handler.DataHandler;
import com.config.StockConfig;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import cimb.android.itradecimb.R;
import sts.android.mone.AppConfig;
import sts.android.mone.MainApplication;
import sts.android.mone.adapter.Credentials;

public class LoginActivity extends BaseActivity {

    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Becomes true after a success dialog has been shown and false after a failure dialog, so a
     * repeated success reply does not open a second dialog.
     */
    private boolean successShown = false;

    /**
     * Values passed to updateLoginState. READY and LOGGING_IN only change the form. CONNECTING
     * also opens the connection, and LOADING_DATA resolves to READY or CONNECTING depending on
     * whether the connection is up.
     */
    private enum LoginState {
        READY, CONNECTING, LOADING_DATA, LOGGING_IN
    }

    // UI Components
    private static EditText usernameField, passwordField;
    /**
     * These views are static so the static loginWithFingerprint can disable them.
     * reloadTradingData reassigns them, so they hold the views of the most recently created
     * instance.
     */
    private static TextView progressText;
    private static ProgressBar progressBar;
    private static Button loginButton;
    private TextView termsLink, callCenterLink, forgotUserIdLink, forgotPasswordLink;
    private CheckBox rememberCheckBox;
    private ConstraintLayout rootLayout;
    private ImageView fingerprintIcon;

    // Services
    private static OrderGateway authService;
    /**
     * Taken from app in onCreate before setupConnectionListeners registers on it. onDestroy
     * removes those listeners again.
     */
    private SessionClient serverConnection;
    private PollingController dataLoader;
    private StockFileLoader dataCache;

    // Fingerprint
    private static boolean fingerprintLogin = false;
    /**
     * Set to true by attemptLogin and cleared by either login reply callback. The timeout thread
     * reads it once, after its last sleep.
     */
    private boolean loginPending;
    /**
     * Static flag set by a rejected finger and cleared only in onDestroy. While it is true, every
     * help event from the sensor shows the registered-finger toast.
     */
    private static boolean fingerprintFailed = false;
    private static boolean fingerprintLoginStarted = false;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private FingerprintCallback fingerprintCallback;
    /**
     * Assigned by createCipher, which initialises it for encryption with the Keystore key named
     * key_name.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * Wraps the cipher and is handed to every authenticate call. It stays null until a key and
     * cipher have been built after the permission request.
     */
    private FingerprintManager.CryptoObject cryptoObject;

    // Listeners
    private ChangeHandler connectListener;
    /**
     * Counts data events from serverConnection into connectAttempts.
     */
    private DataHandler retryListener;
    private LoginHandler successCallback;
    private TimeoutHandler failureCallback;

    // Handlers
    private Handler idleHandler, stateHandler;
    /**
     * Rebuilt by each startLoginTimeout call, so a timeout thread that is still running posts to
     * the newest handler.
     */
    private Handler timeoutHandler3;

    // State
    private HashMap<String, Intent> screenIntents;
    private int loadCount;
    /**
     * Guard read and set by ConnectTask, so loadData runs at most once per activity instance even
     * if LOADING_DATA is reached again.
     */
    private boolean dataLoaded;
    /**
     * Reset to zero by connectToServer. Each data event increments it, and from the third event on
     * each one shows the connect toast.
     */
    private int connectAttempts;
    /**
     * Stays "failed" until a success reply arrives and then stays "success" for the life of this
     * instance. It drives the successShown check in uiHandler.
     */
    private String loginStatus = "failed";
    protected final int waitLimit = 100;
    /**
     * lastError keeps the latest failure reason, because the dialog's button listener reads it
     * after handleMessage has returned.
     */
    String loginUserId, loginPassword, lastError;
    String tempUserId = null, tempPassword = null;

    /**
     * Builds the handler that turns login replies into dialogs and registers the success and
     * timeout callbacks with clientManager. The callbacks only put strings into a Bundle and post
     * it, so all dialog and view work happens in handleMessage. Any exception thrown during this
     * setup is caught and dropped.
     */
    @SuppressLint("HandlerLeak")
    private void initMessageListeners() {
        try {
            // A Handler built with no Looper argument binds to the thread running onCreate. That
            // makes handleMessage run on the main thread, where touching views and dialogs is
            // allowed.
            uiHandler = new Handler() {
                @Override
                public void handleMessage(Message incomingMessage) {
                    Bundle messageData = incomingMessage.getData();
                    // Only successCallback posts "SUCCESS". failureCallback posts "FAILED", which
                    // takes the else branch.
                    if (messageData.getString("L_REPLY").equals("SUCCESS")) {
                        // Captured once per reply and closed over by the OK listener below, which
                        // passes it to the account query and the two-field message. The format is
                        // two-digit month, day and year separated by slashes.
                        String currentDate = new SimpleDateFormat("MM/dd/yy").format(new Date());

                        // In demo mode, credentials built from the last message id and status text
                        // are serialised to JSON, saved into the session store, read back and
                        // parsed into sessionRequest. The user ID and password lines below then
                        // take their values from that object.
                        if (AppConfig.demoMode) {
                            String oauthToken = ((MainApplication) getApplication()).getClient().toJson(new Credentials(AppConfig.lastMessageId, AppConfig.lastStatusText));
                            cachedRequest = ((MainApplication) getApplication()).getSessionStore();
                            cachedRequest.save(oauthToken);
                            lastRequestKey = cachedRequest.load();
                            sessionRequest = googleTracker.fromJson(lastRequestKey, Credentials.class);
                        }

                        // Uses sessionRequest's user ID when the field is empty or when
                        // sessionRequest is set; otherwise it uses the field. Either way the ID is
                        // upper-cased. Example: field "ab12" with sessionRequest null gives
                        // "AB12".
                        AppConfig.userId = (usernameField.getText().toString().equals("") || usernameField.getText() == null || sessionRequest != null) ? sessionRequest.getUserId().toUpperCase() : usernameField.getText().toString().toUpperCase();
                        // Same choice as the user ID line, but the password is kept exactly as
                        // typed or stored, with no case change.
                        AppConfig.password = (passwordField.getText().toString().equals("") || passwordField.getText() == null || sessionRequest != null) ? sessionRequest.getPassword() : passwordField.getText().toString();
                        AppConfig.queryParams = AppConfig.lastMessage;
                        AppConfig.autoRefreshEnabled = true;
                        // With the checkbox cleared, an empty string is written to sts.userid, so
                        // the next loadSavedUserId leaves the username field blank.
                        saveUserId((rememberCheckBox.isChecked()) ? AppConfig.userId : "");
                        saveRememberState((rememberCheckBox.isChecked()) ? "true" : "false");
                        loginStatus = "success";
                        saveClientId(AppConfig.userId);

                        // When the account flags are not strict and are visible, unlocked,
                        // inactive and disabled, five further flags are cleared before the bind
                        // request goes out.
                        AccountFlags serverAccounts = clientManager.getAccountFlags();
                        if (!serverAccounts.getStrict())
                            if (serverAccounts.isVisible() && !serverAccounts.isLocked() && !serverAccounts.isActive() && !serverAccounts.isEnabled()) {
                                serverAccounts.setReviewed(false);
                                serverAccounts.setArchived(false);
                                serverAccounts.setMarked(false);
                                serverAccounts.setPending(false);
                                serverAccounts.setHidden(false);
                            }

                        AppConfig.queryParams = AppConfig.lastMessage;
                        // The bind is sent when the reply arrives. The quote, account, login and
                        // number requests wait until the user presses OK on the dialog.
                        portfolioRequester.sendBind(AppConfig.userId, AppConfig.clientTag);
                        createDialog();
                        errorDialog.setTitle("Login Succeed");
                        errorDialog.setMessage(messageData.getString("L_REASON"));
                        // Pressing OK sends the follow-up requests and opens HomeNew. finish()
                        // then drops the login screen, so Back from home does not return here.
                        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AccountFlags serverAccounts = clientManager.getAccountFlags();
                                orderRequester.sendQuoteRequest(AppConfig.userId);
                                orderRequester.sendAccountQuery(currentDate, serverAccounts, AppConfig.userId, "");
                                orderRequester.sendTwoFieldMessage(currentDate, AppConfig.userId);
                                portfolioRequester.sendLogin(AppConfig.userId);
                                orderRequester.sendNumber(0);
                                openActivity("HomeNew");
                                finish();
                            }
                        });

                    } else {
                        // The failure dialog has an OK button that may branch to another screen
                        // and a Cancel button that only resets the form.
                        createDialog();
                        errorDialog.setTitle("Login Failed");
                        errorDialog.setMessage(messageData.getString("L_REASON"));
                        lastError = messageData.getString("L_REASON");
                        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The form is re-enabled before branching, so it is usable again
                                // whichever branch runs.
                                updateLoginState(LoginState.READY);

                                // Upper-casing both sides makes these substring checks ignore
                                // case. A version message opens the store listing, and an
                                // expired-password message sends the message pair, copies the
                                // typed values into AppConfig and opens the change-password
                                // dialog.
                                if (lastError.toUpperCase().contains("You Must Download The Latest Version".toUpperCase()))
                                    initFavoriteRequester();
                                else if (lastError.toUpperCase().contains("Password Already Expired".toUpperCase())) {
                                    showSessionExpired();
                                    AppConfig.password = passwordField.getText().toString();
                                    AppConfig.userId = usernameField.getText().toString();
                                    openActivity("ChangeDialogPass");
                                } else if (fingerprintLogin && lastError.contains("Wrong Password") || (fingerprintLogin && lastError.toUpperCase().contains("Blocked".toUpperCase()))) {
                                    Intent nextIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                                    startActivity(nextIntent);
                                }
                            }
                        });

                        // Cancel only re-enables the form. It leaves lastError and AppConfig
                        // untouched.
                        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                updateLoginState(LoginState.READY);
                            }
                        });
                    }

                    // Skips showing the dialog when a success dialog has already been shown, so a
                    // repeated success reply opens nothing new.
                    if (successShown && loginStatus == "success")
                        return;

                    errorDialog.show();
                    if (loginStatus == "success") {
                        successShown = true;
                    } else {
                        successShown = false;
                    }
                }
            };

            // The success callback copies the reason text from the reply's Login object into the
            // Bundle under L_REASON and hands it to uiHandler. No views are touched on the
            // callback's own thread.
            successCallback = new LoginHandler() {
                @Override
                public void handle(Object source, StyleLink data) {
                    Login contact = data.getStyle();
                    Message msg = new Message();
                    Bundle bundleData = new Bundle();

                    bundleData.putString("L_REPLY", "SUCCESS");
                    bundleData.putString("L_REASON", contact.getCity());
                    msg.setData(bundleData);
                    uiHandler.sendMessage(msg);

                    // Clearing the flag stops the timeout thread from resetting the form after a
                    // reply has already arrived.
                    loginPending = false;

                }
            };

            // Paired with removeLoginHandler in onDestroy, so clientManager stops calling into a
            // destroyed activity.
            clientManager.addLoginHandler(successCallback);

            // For a timeout, the text shown as the failure reason is read from the reply Login's
            // password field.
            failureCallback = new TimeoutHandler() {
                @Override
                public void handle(Object source, MarkLink data) {
                    Login login = data.getMark();
                    Message msg = new Message();
                    Bundle bundleData = new Bundle();

                    bundleData.putString("L_REPLY", "FAILED");
                    bundleData.putString("L_REASON", login.getPassword());
                    msg.setData(bundleData);

                    uiHandler.sendMessage(msg);
                    loginPending = false;
                }
            };

            // Paired with removeTimeoutHandler in onDestroy.
            clientManager.addTimeoutHandler(failureCallback);

        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the current user ID and client tag through sendMessagePair. The failure dialog calls
     * it just before opening the change-password screen.
     */
    private void showSessionExpired() {
        orderRequester.sendMessagePair(AppConfig.userId, AppConfig.clientTag);
    }

    /**
     * Attaches the click, key, long-click and touch handlers to the bound views. It runs from
     * onCreate and again from the mnuLogOk menu item; each setOn call replaces the view's single
     * listener, so repeating it does not stack handlers.
     */
    private void setupListeners() {
        forgotUserIdLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with an https URI hands the help page to whatever browser handles
                // it.
                Uri uri = Uri.parse("https://portal.example/help/ForgetUserID.aspx");
                i.setData(uri);
                startActivity(i);
            }
        });

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("https://portal.example/help/ForgetPassword.aspx");
                i.setData(uri);
                startActivity(i);
            }
        });

        // Asks for confirmation first and only opens the dialer when Yes is pressed.
        callCenterLink.setOnClickListener(new View.OnClickListener() {

            // Making Call to Customer Service
            @Override
            public void onClick(View view) {
                createDialog();
                errorDialog.setCancelable(false);
                errorDialog.setTitle("Customer Service");
                errorDialog.setMessage("Are You Sure Want to Make a Call ?");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callCustomerService();

                    }
                });
                // setButton2 is the older AlertDialog call for the negative button. Here it only
                // closes the dialog.
                errorDialog.setButton2("No, Thank You", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                errorDialog.show();
            }
        });

        // Each tap restarts the fingerprint scan with the current cryptoObject. Below API 23 only
        // the toast appears.
        fingerprintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(LoginActivity.this, "Please tap the device fingerprint", Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fingerprintCallback.authenticate(fingerprintManager, cryptoObject);
                }
            }
        });

        // Enter moves focus to the password only when a user ID is present. Returning false leaves
        // the key event to the field's default handling.
        usernameField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    if (!usernameField.getText().toString().equals("")) {
                        toggleKeyboard();
                        passwordField.requestFocus();
                    }
                }
                return false;
            }
        });

        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter submits only when a password is present. An empty password leaves the form
                // as it is.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (!passwordField.getText().toString().equals("")) {
                        toggleKeyboard();
                        attemptLogin();
                    }
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard();
                attemptLogin();
            }
        });

        // Returning true consumes the long press, so only select-all runs and the default
        // long-press handling does not.
        usernameField.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!usernameField.getText().equals(null)) {
                    usernameField.selectAll();
                }

                return true;
            }
        });

        passwordField.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!passwordField.getText().equals(null)) {
                    passwordField.selectAll();
                }
                return true;
            }
        });

        // onTouch fires for every MotionEvent of a touch, so the field is cleared on the down
        // event and again on each move and up. Returning false lets focus and the cursor still be
        // handled normally.
        usernameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!usernameField.getText().toString().equals(null)) {
                    usernameField.setText("");
                }
                return false;
            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!passwordField.getText().toString().equals(null)) {
                    passwordField.setText("");
                }
                return false;
            }
        });

        // Opens the Disclaimer screen registered in registerActivities.
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity("Disclaimer");
            }
        });
    }

    /**
     * Reads and trims both fields, copies the account label into clientTag and, unless both fields
     * are empty, sends a login. The request passes the number 2 and the app version name that
     * onCreate stored in AppConfig.lastMessage. Example: "  ab c " becomes "ab c", because inner
     * spaces survive the trim.
     */
    private void attemptLogin() {
        // The toast is only a warning; there is no return, so the login continues with the trimmed
        // values.
        if (passwordField.getText().toString().contains(" ")) {
            Toast.makeText(LoginActivity.this, "Space is not allowed", Toast.LENGTH_SHORT).show();
        }

        loginUserId = usernameField.getText().toString().trim();
        loginPassword = passwordField.getText().toString().trim();
        AppConfig.clientTag = clientManager.getAccountFlags().getLabel();

        // Login is skipped only when both fields are empty. A single empty field is still sent.
        if ((loginUserId.equals("")) && loginPassword.equals(""))
            return;

        loginPending = true;
        // The pending flag and timeout are set before the request goes out, so a fast reply
        // clearing loginPending is seen by the thread's later check.
        startLoginTimeout();
        updateLoginState(LoginState.LOGGING_IN);
        orderRequester.sendChange(loginUserId, loginPassword, AppConfig.clientTag, 2, AppConfig.lastMessage);
    }

    // Resets the form when no login reply has arrived after about ten seconds
    @SuppressLint("HandlerLeak")
    private void startLoginTimeout() {
        // Created on the caller's thread, which is the main thread, so the reset message runs
        // updateLoginState where view changes are allowed.
        timeoutHandler3 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                updateLoginState(LoginState.READY);
            }
        };

        // i grows after each one-second sleep and first exceeds 10 at i = 11, so the check runs
        // after about eleven seconds. loginPending is read once then, and the thread ends whatever
        // the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;

                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignored) {
                    }

                    i++;
                    if (i > 10) {
                        if (loginPending) {
                            timeoutHandler3.sendEmptyMessage(0);
                        }
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * quoteHandler shows the connect toast on the main thread, because retryListener may run
     * elsewhere. The connect listener reports state 0 through stateHandler. That handler is
     * created after this method, but before onCreate reaches CONNECTING, so it exists by the time
     * any connect event can arrive.
     */
    @SuppressLint("HandlerLeak")
    private void setupConnectionListeners() {
        quoteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(LoginActivity.this, "Try To Connect Server", Toast.LENGTH_SHORT).show();
            }
        };

        connectListener = new ChangeHandler() {
            @Override
            public void handle(Object sender, ChangeData data) {
                Message msg = new Message();
                Bundle msgData = new Bundle();

                msgData.putInt("S_STATE", 0);
                msg.setData(msgData);
                stateHandler.sendMessage(msg);
            }
        };

        serverConnection.addConnectListener(connectListener);

        retryListener = new DataHandler() {
            @Override
            public void handle(Object source, DataPayload payload) {
                // Example: the third data event makes connectAttempts 3, and 3 > 2 shows the
                // toast; every later event shows it again until connectToServer resets the count.
                connectAttempts++;

                if (connectAttempts > 2)
                    quoteHandler.sendEmptyMessage(0);
            }
        };

        serverConnection.addDataListener(retryListener);
    }

    /**
     * Resets the toast counter, then passes the configured host and port to the session client
     * both as stored address and channel and to open.
     */
    private void connectToServer() {
        connectAttempts = 0;
        String hostname = AppConfig.serverHost;

        Logger.info("CONNECTING SERVER: " + hostname + ":" + AppConfig.serverPort);
        serverConnection.setAddress(hostname);
        serverConnection.setChannel(AppConfig.serverPort);
        serverConnection.open(hostname, AppConfig.serverPort);
    }

    /**
     * Sends a ping, the number 0 and the default stock request on a new thread. ConnectTask calls
     * it from doInBackground, so this thread starts from the task's worker thread.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                orderRequester.sendPing();
                orderRequester.sendNumber(0);
                dataLoader.sendRequest(StockConfig.defaultRequest, 0);
            }
        }).start();
    }

    /**
     * Only state 0 is acted on, moving the screen to LOADING_DATA. Bundle.getInt returns 0 when
     * the key is missing, so any message without S_STATE also counts as a connect.
     */
    @SuppressLint("HandlerLeak")
    private void setupStateHandler() {
        stateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle msgData = msg.getData();
                int nextState = msgData.getInt("S_STATE");

                if (nextState == 0) {
                    updateLoginState(LoginState.LOADING_DATA);
                }
            }
        };
    }

    /**
     * Reads sts.userid in 1024-byte chunks. new String(buffer) decodes the whole buffer, and trim
     * removes the trailing NUL characters because they are below space. Example: a file holding
     * "AB12" yields "AB12" plus 1020 NULs, which trims to "AB12". A missing file is logged and the
     * field keeps its text.
     */
    private void loadSavedUserId() {
        try {
            byte[] buffer = new byte[1024];
            StringBuilder sb = new StringBuilder();
            FileInputStream fis = openFileInput("sts.userid");

            while (fis.read(buffer) != -1) {
                sb.append(new String(buffer));
            }

            fis.close();
            if (!sb.toString().trim().equals("")) {
                String savedUserId = sb.toString().trim();
                usernameField.setText(savedUserId.toString().trim());
            }

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Reads sts.status the same way and checks the box only when the trimmed text is exactly
     * "true". A missing file is logged and leaves the box unchanged.
     */
    private void loadRememberState() {
        try {
            byte[] buffer = new byte[1024];
            StringBuilder sb = new StringBuilder();
            FileInputStream fis = openFileInput("sts.status");

            while (fis.read(buffer) != -1) {
                sb.append(new String(buffer));
            }

            fis.close();
            if (sb.toString().trim().equals("true"))
                rememberCheckBox.setChecked(true);
            else
                rememberCheckBox.setChecked(false);

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Static so the static FingerprintCallback can call it. It parses the stored JSON credentials,
     * copies them into AppConfig, disables the form as LOGGING_IN does, and sends the login
     * through authService. Unlike attemptLogin, it neither sets loginPending nor starts the
     * timeout thread.
     */
    private static void loginWithFingerprint() {
        fingerprintLoginStarted = true;

        sessionRequest = googleTracker.fromJson(lastRequestKey, Credentials.class);
        AppConfig.lastAccount = sessionRequest.getUserId().toUpperCase();
        AppConfig.lastDate = sessionRequest.getPassword();

        String username = sessionRequest.getUserId().toUpperCase();
        String password = sessionRequest.getPassword();

        if (username.equals("") && password.equals(""))
            return;

        usernameField.setEnabled(false);
        passwordField.setEnabled(false);
        loginButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText("Logging in...");

        authService.sendChange(username, password, AppConfig.devicePrefix, 2, AppConfig.lastMessage);

    }

    /**
     * Without fingerprint permission, it requests it with code 300, builds the key, cipher and
     * cryptoObject at once, and returns before the device checks; onRequestPermissionsResult
     * repeats the checks when the permission is granted. With permission, the hardware, enrolment
     * and screen-lock checks each only show a toast.
     */
    private void initFingerprint() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 300);

            try {
                createKey();
                Cipher cipher = createCipher();
                if (cipher != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // The manager is only fetched on API 23 and above, so on older devices this returns early.
        if (fingerprintManager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(this, "Fingerprint is not supported in this device", Toast.LENGTH_LONG).show();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(this, "Fingerprint not yet configured", Toast.LENGTH_LONG).show();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!keyguardManager.isKeyguardSecure()) {
                Toast.makeText(this, "Screen lock is not secure and enable", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Gets the AndroidKeyStore and an AES generator from it. On API 23 and above, the generator is
     * set up for alias key_name with CBC and PKCS7 padding and user authentication required.
     * Generating again under the same alias replaces the stored key.
     */
    private void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(new KeyGenParameterSpec.Builder("key_name", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            }
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        keyGenerator.generateKey();
    }

    /**
     * Builds an AES/CBC/PKCS7Padding cipher and loads the keystore, which must happen before
     * getKey. It then initialises the cipher for encryption with key_name. Any checked failure is
     * rethrown as a RuntimeException. The key requires user authentication, so the cipher is meant
     * to be unlocked through the CryptoObject of a fingerprint scan.
     */
    private Cipher createCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("key_name", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnrecoverableKeyException | CertificateException | IOException | KeyStoreException | InvalidKeyException e) {
            throw new RuntimeException("Failed to instantiate Cipher class");
        }

        return cipher;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
     * permission is involved. A failure to start it is printed.
     */
    private void callCustomerService() {
        try {
            Intent i = new Intent(Intent.ACTION_DIAL);
            Uri uri = Uri.parse("tel:02100000000");
            i.setData(uri);
            startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the layout factory. It first tries the name as written, which works for fully
     * qualified class names, then retries with android.widget. prefixed for short names such as
     * TextView. It returns null if both fail, and a factory returning null makes LayoutInflater
     * build the view itself.
     */
    private View createView(String name, Context context, AttributeSet attrs) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;

        try {
            view = inflater.createView(name, null, attrs);

        } catch (Exception e) {
            try {
                view = inflater.createView("android.widget." + name, null, attrs);
            } catch (Exception ex) {
                view = null;
            }
        }

        return view;
    }

    /**
     * When permission is missing and a rationale should be shown, a snackbar leads to this app's
     * settings page. When it is missing with no rationale, it requests with code 1. When already
     * granted, it still requests with code 2, which onRequestPermissionsResult does not handle.
     */
    private void requestStoragePermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(rootLayout, "This app needs storage permission", Snackbar.LENGTH_INDEFINITE).setAction("Grant Permission", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * CONNECTING disables the form and calls connectToServer; the later connect event leads to
     * LOADING_DATA. LOADING_DATA loads stocks and starts ConnectTask when connected, then recurses
     * once into READY, or into CONNECTING when disconnected. READY and CONNECTING never recurse,
     * so the depth stays at one.
     */
    private void updateLoginState(LoginState nextState) {
        switch (nextState) {
            case READY:
                usernameField.setEnabled(true);
                passwordField.setEnabled(true);
                loginButton.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setText("");
                break;

            case CONNECTING:
                usernameField.setEnabled(false);
                passwordField.setEnabled(false);
                loginButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setText("Establishing connection...");
                connectToServer();
                break;

            case LOADING_DATA:
                if (serverConnection.isConnected()) {
                    dataCache.loadStocks();
                    (new ConnectTask()).execute(new String[0]);
                    // The form is re-enabled right after the task starts. The login does not wait
                    // for the background data request to finish.
                    nextState = LoginState.READY;

                } else
                    nextState = LoginState.CONNECTING;

                updateLoginState(nextState);
                break;

            case LOGGING_IN:
                usernameField.setEnabled(false);
                passwordField.setEnabled(false);
                loginButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setText("Logging in...");
                break;
        }
    }

    /**
     * Static nested class, so it reaches the activity only through the static members it uses.
     * Each authenticate call checks the fingerprint permission and starts a scan with a new
     * CancellationSignal that is not kept, flags 0 and a null handler.
     */
    public static class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

        private Context context;
        /**
         * Tag used for all Log.d output from this class.
         */
        private static final String logTag = "LoginActivity$b";

        public FingerprintCallback(Context context) {
            this.context = context;
        }

        public void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A null handler makes the framework deliver the callbacks on the main thread,
                    // which lets them show toasts and start activities.
                    fingerprintManager.authenticate(cryptoObject, new CancellationSignal(), 0, this, null);
                }
            } catch (SecurityException se) {
                Log.d(logTag, "An error occurred:\n" + se.getMessage());
            } catch (Exception ex) {
                Log.d(logTag, "An error occurred\n" + ex.getMessage());
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            Log.d(logTag, "Error message " + errMsgId + ": " + errString);
        }

        @Override
        public void onAuthenticationFailed() {
            // Recording the rejection here lets onAuthenticationHelp warn about an unregistered
            // finger on later help events.
            fingerprintFailed = true;
            super.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            if (fingerprintFailed) {
                Toast.makeText(context, "login failed, please use registered finger", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            if (sessionRequest == null) {
                Toast.makeText(context, "You must register before login with fingerprint", Toast.LENGTH_LONG).show();
            }

            // Re-parses the stored JSON each time, so sessionRequest reflects what the session
            // store held when reloadTradingData read it. A non-null result marks this as a
            // fingerprint login and starts loginWithFingerprint; otherwise the user is sent to
            // SignUpActivity.
            sessionRequest = googleTracker.fromJson(lastRequestKey, Credentials.class);

            if (sessionRequest != null) {
                Toast.makeText(context, context.getString(R.string.auth_successful), Toast.LENGTH_LONG).show();
                fingerprintLogin = true;
                LoginActivity.loginWithFingerprint();

            } else {
                Toast.makeText(context, "You must register before login with fingerprint", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(context, SignUpActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Called from the layout factory for every inflated TextView, which includes Buttons,
     * EditTexts and CheckBoxes as subclasses. It gives each one the typeface returned by
     * BaseActivity.TypefaceCache.
     */
    private void applyFont(TextView text) {
        Typeface myTypeface = BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
        text.setTypeface(myTypeface);
    }

    /**
     * MODE_PRIVATE overwrites the file, so writing an empty string clears any remembered ID. Write
     * errors are logged and otherwise ignored.
     */
    private void saveUserId(String textToSave) {
        try {
            FileOutputStream fos = openFileOutput("sts.userid", MODE_PRIVATE);
            fos.write(("" + textToSave).getBytes("UTF-8"));
            fos.close();

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Writes the given text to sts.status whether or not the box is checked, because both branches
     * produce the same string.
     */
    private void saveRememberState(String textToSave) {
        try {
            StringBuilder sb = null;
            if (rememberCheckBox.isChecked()) {
                sb = new StringBuilder(textToSave);
            }

            FileOutputStream fos = openFileOutput("sts.status", MODE_PRIVATE);
            fos.write((sb != null ? sb.toString() : textToSave).getBytes("UTF-8"));
            fos.close();

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Copies orderRequester into the static authService for loginWithFingerprint. onCreate runs
     * this before onResume can start a scan.
     */
    private void initPortfolioRequester() {
        authService = orderRequester;
    }

    /**
     * Opens this app's store listing through the market scheme, using the package name onCreate
     * stored in AppConfig.lastStatus. It falls back to the web page when no app handles that
     * scheme.
     */
    private void initFavoriteRequester() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.lastStatus)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppConfig.lastStatus)));
        }
    }

    /**
     * Binds every view used by setupListeners and updateLoginState, so it must run before them.
     * The AllCaps filter makes typed user IDs upper case. It also builds the data loader and stock
     * cache, reads the saved session key and gets the fingerprint and keyguard services.
     */
    private void reloadTradingData() {
        usernameField = (EditText) findViewById(R.id.txtLUsername);
        usernameField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        passwordField = (EditText) findViewById(R.id.txtLPassword);

        callCenterLink = (TextView) findViewById(R.id.lblLGCallCenter);
        rememberCheckBox = (CheckBox) findViewById(R.id.chkUserId);

        progressText = (TextView) findViewById(R.id.lblLProgress);
        progressBar = (ProgressBar) findViewById(R.id.pgrLProgress);

        loginButton = (Button) findViewById(R.id.btnLLogin);

        rootLayout = (ConstraintLayout) findViewById(R.id.llRootLogin);

        forgotUserIdLink = (TextView) findViewById(R.id.lblForgotUserId);
        forgotPasswordLink = (TextView) findViewById(R.id.lblForgotPass);

        termsLink = (TextView) findViewById(R.id.lblTerms);
        termsLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotUserIdLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        dataLoader = new PollingController(orderRequester, clientManager);
        dataCache = new StockFileLoader(clientManager);

        loadCount = 0;
        idleHandler = new Handler();
        AppConfig.devicePrefix = clientManager.getAccountFlags().getLabel();
        fingerprintIcon = (ImageView) findViewById(R.id.imgFinger);
        googleTracker = ((MainApplication) getApplication()).getClient();
        cachedRequest = ((MainApplication) getApplication()).getSessionStore();

        lastRequestKey = cachedRequest.load();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintCallback = new LoginActivity.FingerprintCallback(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        }

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Starts the Intent registered under the given name in registerActivities.
     */
    @Override
    protected void openActivity(String nextActivity) {
        startActivity(screenIntents.get(nextActivity));
    }

    /**
     * Registers the three names openActivity accepts: ChangeDialogPass, HomeNew and Disclaimer.
     */
    @Override
    protected void registerActivities() {
        screenIntents = new HashMap<>();
        screenIntents.put("ChangeDialogPass", new Intent().setClass(this, ChangePassDialogActivity.class));
        screenIntents.put("HomeNew", new Intent().setClass(this, Home_new_Activity.class));
        screenIntents.put("Disclaimer", new Intent().setClass(this, DisclaimerActivity.class));
    }

    /**
     * Back opens an exit confirmation instead of closing the screen. setCancelable(false) means
     * only Yes or No can dismiss it.
     */
    @Override
    public void onBackPressed() {
        createDialog();
        errorDialog.setTitle(R.string.app_exitalert_title);
        errorDialog.setMessage(getString(R.string.app_exitalert_msg));

        errorDialog.setCancelable(false);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                ExitActivity.exitApplication(LoginActivity.this);
            }
        });

        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        errorDialog.show();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The factory is set before super.onCreate and setContentView so every view inflated for
        // this screen goes through createView and applyFont. LayoutInflater accepts only one
        // factory per inflater.
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.setFactory(new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {

                View view = createView(name, context, attrs);

                if (view instanceof TextView)
                    applyFont((TextView) view);

                return view;
            }
        });
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_login2);

        // serverConnection must be set before setupConnectionListeners registers on it.
        serverConnection = app.getSessionClient();
        reloadTradingData();
        initPortfolioRequester();
        registerActivities();

        setupListeners();
        setupConnectionListeners();
        setupStateHandler();
        // All handlers and callbacks are in place before updateLoginState(CONNECTING) opens the
        // connection, so no early event arrives without a receiver.
        initMessageListeners();

        loadSavedUserId();
        loadRememberState();
        initFingerprint();
        // CONNECTING disables the form, so attemptLogin cannot run before the version name below
        // has been stored for the login request.
        updateLoginState(LoginState.CONNECTING);

        try {
            // The version name is sent with every login, and the package name builds the store
            // link used when the server asks for a newer version.
            AppConfig.lastMessage = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppConfig.lastStatus = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.v("VersionName", e.getMessage());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission(LoginActivity.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.loginactivity_menu, menu);
        return true;
    }

    /**
     * The session client and clientManager are not owned by this screen, so the four listeners are
     * removed here to stop callbacks into a finished activity. The static fingerprintFailed is
     * also reset, so a new instance starts without the warning.
     */
    @Override
    protected void onDestroy() {
        fingerprintFailed = false;

        if (connectListener != null)
            serverConnection.removeConnectListener(connectListener);

        if (retryListener != null)
            serverConnection.removeDataListener(retryListener);

        if (successCallback != null)
            clientManager.removeLoginHandler(successCallback);

        if (failureCallback != null)
            clientManager.removeTimeoutHandler(failureCallback);

        super.onDestroy();
    }

    /**
     * mnuHAClose finishes and exits the application. mnuLogOk reattaches the form listeners.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.mnuHAClose:
                finish();
                ExitActivity.exitApplication(LoginActivity.this);
                return true;

            case R.id.mnuLogOk:
                setupListeners();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Code 300 is the fingerprint request: a grant reruns the device checks and rebuilds the key,
     * cipher and cryptoObject, replacing the key made before the request. Code 1 is storage: a
     * grant asks again with code 2, and a denial shows the settings snackbar or asks again with
     * code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 300) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initFingerprint();
                createKey();
                Cipher cipher = createCipher();

                if (cipher != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    }

            } else {
                Toast.makeText(this, R.string.permission_refused, Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

            } else {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(rootLayout, "This app needs storage permission", Snackbar.LENGTH_INDEFINITE).setAction("Grant Permission", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getPackageName());
                            i.setData(uri);
                            startActivity(i);
                        }
                    }).show();

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        }
    }

    /**
     * Starts a fingerprint scan on each resume, before super.onResume. Exceptions are printed, and
     * below API 23 nothing is started.
     */
    @Override
    protected void onResume() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintCallback.authenticate(fingerprintManager, cryptoObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Raw AsyncTask started from LOADING_DATA. doInBackground runs loadData on a worker thread the
     * first time only, guarded by dataLoaded. The result is always null, and finishConnect passes
     * it to AsyncTask's own onPostExecute.
     */
    public class ConnectTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return connectInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object obj) {
            finishConnect((String) obj);
        }

        protected String connectInBackground(String... args) {
            if (!dataLoaded) {
                loadData();
            }

            // Set on the worker thread after the first run, so later tasks started by a reconnect
            // skip loadData.
            dataLoaded = true;
            return null;
        }

        protected void finishConnect(String xmlDataParam) {
            super.onPostExecute(xmlDataParam);
        }
    }
}
