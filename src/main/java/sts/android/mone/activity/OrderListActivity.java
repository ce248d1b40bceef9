/*
 * Shows one client's orders in a table, lets the user switch client, view reject notes, and amend
 * or withdraw open orders through a context menu. On create, it builds the views and loads the
 * sorted client names into the spinner. It then registers two refresh listeners with clientManager
 * and requests the selected client's orders with orderRequester. Each refresh callback is posted
 * to a Handler, which rebuilds the table from clientManager.getOrders(), filtered to the spinner's
 * client. The selected position is kept in AppConfig.clientPosition and restored on resume.
 * Long-clicking a row copies its client order id and client into AppConfig for the order screen
 * opened from the context menu.
 */
package sts.android.mone.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.AlarmHandler;
import com.a.b.holders.IndexLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sts.android.mone.AppConfig;

public class OrderListActivity extends BaseActivity {

    /**
     * Code of the client whose orders were last requested; taken from the spinner's selected item.
     */
    private String currentClient;
    /**
     * Client settings from clientManager.getClients(), filled only on the first restore pass;
     * restoreClientSelection uses its size as the number of spinner positions to try.
     */
    private HashMap<String, TradeSettings> clientMap;
    private ProgressDialog progressDialog;
    /**
     * Set from the weight of the last "R" row placed in the table while populating.
     */
    private String rejectedOrderId = "";
    public Spinner clientSpinner;
    private TableLayout orderTable;

    private TableRow headerRow;

    private Button refreshButton;

    /**
     * Runs on the thread that created it, so table rebuilds triggered by orderListener happen
     * there whatever thread calls handle().
     */
    private Handler orderHandler;
    private AlarmHandler orderListener;
    /**
     * Shared by every order row; both row listeners are built in initRowListeners before any
     * refresh can populate rows.
     */
    private View.OnClickListener rowClickListener;
    private View.OnLongClickListener rowLongClickListener;
    /**
     * Pair with reloadHandler/reloadListener: a second refresh listener whose rebuild also zeroes
     * the totals; both pairs are removed in onDestroy.
     */
    private Handler reloadHandler;
    private AlarmHandler reloadListener;

    private void initClientSpinnerListener() {
        // Picking a client requests that client's orders and saves the position for
        // restoreClientSelection.
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // An empty spinner entry is ignored, so no request is sent for a blank client.
                if (clientSpinner.getSelectedItem().toString().equals("")) {
                    return;
                }
                currentClient = (String) parent.getItemAtPosition(position);
                refreshOrders();
                AppConfig.clientPosition = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sends an order-list request for the spinner's client; the reply arrives later through the
     * refresh listeners, not as a return value.
     */
    private void refreshOrders() {
        AccountFlags flags;
        int challengeFlag;
        // Returns without a request when the spinner has no item yet or the item is blank.
        if (clientSpinner.getSelectedItem() == null) {
            return;
        }
        if (clientSpinner.getSelectedItem().toString().equals("")) {
            return;
        }
        currentClient = clientSpinner.getSelectedItem().toString();
        flags = clientManager.getAccountFlags();

        // The first true flag wins, in the order locked, enabled, active: an account that is both
        // locked and enabled sends 1, one with no flag set sends 4.
        if (flags.isLocked()) {
            challengeFlag = 1;
        } else if (flags.isEnabled()) {
            challengeFlag = 2;
        } else if (flags.isActive()) {
            challengeFlag = 3;
        } else {
            challengeFlag = 4;
        }

        orderRequester.sendOrderAction(AppConfig.userId, challengeFlag, currentClient);
    }

    private void registerReloadListener() {
        // Posting an empty message moves the rebuild onto this Handler's thread; the message
        // carries no data, and reloadOrders reads the orders and client afresh.
        reloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                reloadOrders();
            }
        };

        reloadListener = new AlarmHandler() {
            public void handle(Object sid, IndexLink index) {
                reloadHandler.sendEmptyMessage(0);

            }
        };

        clientManager.addRefreshListener(reloadListener);
    }

    /**
     * Not cancelable, so the dialog stays until orderHandler dismisses it when an order refresh
     * arrives.
     */
    private void showLoading() {
        progressDialog.setMessage("Loading...!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * First tries the tag name as given, which works for fully qualified custom views. Then it
     * tries the name with "android.widget." prefixed, so a plain "TextView" resolves. If both
     * fail, it returns null, and the inflater then falls back to its own view creation.
     */
    private View createView(String name, Context context, AttributeSet attrs) {

        LayoutInflater li = LayoutInflater.from(context);
        View v = null;

        try {

            v = li.createView(name, null, attrs);

        } catch (Exception e) {
            try {

                v = li.createView("android.widget." + name, null, attrs);
            } catch (Exception e1) {
                // Capture and ignore the exception

            }
        }

        return v;
    }

    /**
     * Must run before any other setup step, since the listeners and loaders read these fields.
     */
    private void initViews() {
        orderTable = (TableLayout) findViewById(R.id.tblOLOrderList);
        headerRow = (TableRow) findViewById(R.id.trOLOrderListHeader);
        refreshButton = (Button) findViewById(R.id.btnOLRefresh);
        clientSpinner = (Spinner) findViewById(R.id.cboOLClient);
        messageView = (TextView) findViewById(R.id.lblFrmTitle);

        messageView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
        messageView.setTextColor(Color.WHITE);
        messageView.setText("Order List");
        pinButton = (Button) findViewById(R.id.btnLogoutPin);

        LinearLayout llwebnews = (LinearLayout) findViewById(R.id.llwebnews);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) llwebnews.getLayoutParams();
        // Bottom margin of the news area is set to getSidebarWidth() through the existing layout
        // params, so it takes effect without reassigning them.
        lp.setMargins(0, 0, 0, getSidebarWidth());

        // Created here but shown only by showLoading.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Rebuilds the whole table from the given list: clears it, re-adds the header, then adds one
     * row per record whose title equals clientID and whose Isbn is not "8".
     */
    private void populateOrders(ArrayList<? extends BookRecord> OrderList, String clientID) {
        orderTable.removeAllViewsInLayout();
        orderTable.addView(headerRow);
        StatusRecord stock;
        // Each record sets the shared lotSize before its quantities are formatted. The values come
        // from the stock's power, or 100 when the stock is unknown, has zero power, or is CASH-WD.
        int totalRecord = OrderList.size();
        TableRow row;
        for (int i = 0; i < totalRecord; i++) {
            try {
                BookRecord record = OrderList.get(i);

                stock = clientManager.getStock(record.getSubtitle());

                if (!record.getSubtitle().equals("CASH-WD")) {
                    if (stock != null && stock.getPower() != 0) {

                        lotSize = stock.getPower();
                    } else {
                        lotSize = 100;
                    }
                } else {
                    lotSize = 100;
                }

                // Records of other clients are skipped, so the list may hold every client's
                // orders.
                if (clientID.equals(record.getTitle())) {
                    if (!record.getIsbn().equals("8")) {
                        row = (TableRow) getLayoutInflater().inflate(R.layout.cmp_orderlist, null);
                        ((TextView) (row.findViewWithTag("OL_CLIENT_ORDER_ID"))).setText(record.getImagePath());
                        ((TextView) (row.findViewWithTag("OL_TIME"))).setText(record.getDescription());
                        ((TextView) (row.findViewWithTag("OL_STOCK_ID"))).setText(record.getSubtitle());
                        ((TextView) (row.findViewWithTag("OL_BUYSELL"))).setText(record.getIsbn());
                        TextView ol_status = ((TextView) (row.findViewWithTag("OL_STATUS")));
                        // Only "R" rows are underlined, and rowClickListener opens reject notes
                        // only for them. Only "O" rows are registered for the context menu that
                        // offers amend and withdraw.
                        if (record.getAuthor().equals("R")) {
                            ol_status.setText(record.getAuthor());
                            rejectedOrderId = String.valueOf(record.getWeight());
                            ol_status.setPaintFlags(ol_status.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        } else if (record.getAuthor().equals("O")) {
                            registerForContextMenu(row);
                            ol_status.setText(record.getAuthor());
                        } else {
                            ol_status.setText(record.getAuthor());
                        }
                        ((TextView) (row.findViewWithTag("OL_PRICE"))).setText(wholeNumberFormat.format(record.getHeight()));
                        ((TextView) (row.findViewWithTag("OL_ORDER"))).setText(wholeNumberFormat.format(record.getDepth() / lotSize));
                        ((TextView) (row.findViewWithTag("OL_DONE"))).setText(wholeNumberFormat.format(record.getDiscount() / lotSize));
                        ((TextView) (row.findViewWithTag("OL_OUTSTD"))).setText(wholeNumberFormat.format((record.getDepth() / lotSize) - (record.getDiscount() / lotSize)));
                        ((TextView) (row.findViewWithTag("ORDER_ID"))).setText(integerFormat.format(record.getWeight()));
                        ((TextView) (row.findViewWithTag("LAST"))).setText(record.getReviewNote().substring(10, 19).trim());

                        // Any exception while filling a row drops that row silently. For example,
                        // a review note shorter than 19 characters makes the LAST substring throw,
                        // and the row is never added.
                        row.setOnClickListener(rowClickListener);
                        row.setOnLongClickListener(rowLongClickListener);
                        orderTable.addView(row);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applied by the layout factory to every TextView and subclass, Buttons included, as it is
     * inflated.
     */
    private void applyFont(TextView view) {
        view.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
    }

    /**
     * On the first pass after loading, the spinner is stepped through the clients to find the
     * position of AppConfig.userId; that position is then always reselected.
     */
    private void restoreClientSelection() {
        // The first pass steps the spinner through each position and records the last one whose
        // text equals AppConfig.userId. Because the spinner is sorted by name, positions are
        // alphabetical. With one client or none, it returns early, leaving isLoading set and the
        // selection untouched.
        if (AppConfig.isLoading) {
            try {
                clientMap = clientManager.getClients();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (clientMap.size() <= 1) {
                return;
            }
            for (int i = 0; i < clientMap.size(); i++) {
                clientSpinner.setSelection(i);
                if (clientSpinner.getSelectedItem().toString().equals(AppConfig.userId)) {
                    AppConfig.clientPosition = clientSpinner.getSelectedItemPosition();
                }
            }
            AppConfig.isLoading = false;
        }
        // Reselecting the stored position may fire the spinner listener, which requests that
        // client's orders again.
        clientSpinner.setSelection(AppConfig.clientPosition);
    }

    /**
     * Fills the spinner with client names sorted alphabetically, so a spinner position means the
     * same client only while the client set is unchanged.
     */
    private void loadClients() {

        // Skipped when the spinner view was not found.
        if (clientSpinner == null)
            return;

        List<String> clientCodeList = new ArrayList<String>();

        for (TradeSettings ts : clientManager.getClients().values()) {
            clientCodeList.add(ts.getName());
        }

        Collections.sort(clientCodeList);

        ArrayAdapter<String> clientAdapter = new ArrayAdapter<String>(this, R.layout.cmp_spinneritem, clientCodeList);
        clientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clientSpinner.setPromptId(R.string.order_clientidprompt);
        clientSpinner.setAdapter(clientAdapter);
    }

    /**
     * Refresh re-sends the order request for the spinner's client. The PIN button shows a logout
     * confirmation when a PIN session exists, or a notice otherwise.
     */
    private void initButtons() {
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshOrders();
            }
        });
        pinButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (loginManager.isPinLoggedIn()) {
                    createDialog();
                    errorDialog.setCancelable(false);
                    errorDialog.setTitle("Logout PIN");
                    errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    try {
                                        // Clearing the PIN session and starting the home screen
                                        // with FLAG_ACTIVITY_CLEAR_TOP removes the activities
                                        // above it, this one included, from the task.
                                        loginManager.setPinLoggedIn(false);
                                        Intent i = new Intent(OrderListActivity.this, Home_new_Activity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                    errorDialog.setButton2("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    createDialog();
                    errorDialog.setTitle("Logout PIN");
                    errorDialog.setMessage("You don't login pin yet");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }
                    );

                }
                errorDialog.show();
            }
        });

    }

    /**
     * Zeroes the running totals before reloadOrders rebuilds the table.
     */
    private void resetTotals() {
        totalOrder = 0;
        totalDone = 0;
        totalOutstanding = 0;
        totalValue = 0;
    }

    /**
     * Rebuilds from a copy of clientManager.getOrders() so the list iterated in populateOrders is
     * not the manager's own.
     */
    private void reloadOrders() {
        if (clientSpinner.getSelectedItem() == null) {
            return;
        }
        String clientCode = clientSpinner.getSelectedItem().toString();
        ArrayList<BookRecord> rows = new ArrayList<BookRecord>(clientManager.getOrders());
        if (!clientCode.equals("") && clientCode != null) {
            resetTotals();
            populateOrders(rows, clientCode);
        }
    }

    /**
     * Short click opens reject notes for "R" rows. Long click stores the row's ids before the
     * context menu appears.
     */
    private void initRowListeners() {
        rowClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                TextView ol_status = ((TextView) (v.findViewWithTag("OL_STATUS")));

                TextView order_id = ((TextView) (v.findViewWithTag("ORDER_ID")));
                // The order is looked up by the ORDER_ID text, which populateOrders wrote with
                // integerFormat, so findOrder receives that formatted string.
                BookRecord selectedRow = clientManager.findOrder(order_id.getText().toString());
                if (ol_status.getText().toString().equals("R")) {

                    AlertDialog.Builder alertbox = new AlertDialog.Builder(
                            OrderListActivity.this);
                    AlertDialog dialog = alertbox.create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Order Reject Notes");
                    dialog.setMessage(selectedRow.getSummary());

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }

            }
        };

        rowLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView ol_client_order_id = ((TextView) (v.findViewWithTag("OL_CLIENT_ORDER_ID")));
                // The client order id and client go into AppConfig for the order screen that amend
                // or withdraw opens.
                AppConfig.sessionId = ol_client_order_id.getText().toString();
                AppConfig.selectedClient = clientSpinner.getSelectedItem().toString();
                // Returning false leaves the long click unconsumed, so Android still shows the
                // context menu on rows registered for it.
                return false;
            }
        };
    }

    private void registerOrderListener() {

        // Handles order refreshes. It closes the loading dialog before the blank-client checks, so
        // the dialog closes even when no table is built.
        orderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<BookRecord> rows = new ArrayList<BookRecord>(clientManager.getOrders());

                if (!progressDialog.equals(null)) {
                    progressDialog.dismiss();
                }

                if (clientSpinner.getSelectedItem() == null) {
                    return;
                }

                if (clientSpinner.getSelectedItem().toString().equals("")) {
                    return;
                }

                String clientid = clientSpinner.getSelectedItem().toString();
                populateOrders(rows, clientid);
            }
        };

        orderListener = new AlarmHandler() {
            public void handle(Object sid, IndexLink index) {
                orderHandler.sendEmptyMessage(0);
            }
        };
        clientManager.addRefreshListener(orderListener);
    }

    @Override
    protected void setupMenuButtons() {
        // Inflates the shared toolbar into the root layout with a top margin from
        // getSidebarOffset(), then sets each toolbar icon; the order-list icon uses its focused
        // image.
        ViewGroup root = (ViewGroup) findViewById(R.id.llRootOrderList);

        View child = LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getSidebarOffset(), 0, 0);
        child.setLayoutParams(lp);
        root.addView(child);

        Button btnTBQuotesIcon = (Button) findViewById(R.id.btnTBQuotes);
        btnTBQuotesIcon.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_orderlist_focus));

        Button btnOrderBook = (Button) findViewById(R.id.btnTBOrderBook);
        btnOrderBook.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_orderbook));
        Button btnHome = (Button) findViewById(R.id.btnTBHome);
        btnHome.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_home));
        Button btnOrder = (Button) findViewById(R.id.btnTBOrder);
        btnOrder.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_order));
        Button btnPortfolio = (Button) findViewById(R.id.btnTBMyAccount);
        btnPortfolio.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.img_icon_myaccount));

        // Called last, after the toolbar buttons exist in the view tree.
        super.setupMenuButtons();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both options set rememberMe and screenAfterPin before the PIN check, so LoginPin can
        // continue to the chosen action. Without a PIN session, LoginPin opens and false is
        // returned; otherwise the Order screen starts with the command in the bundle.
        Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            case R.id.optAmend:
                AppConfig.rememberMe = true;
                AppConfig.screenAfterPin = "OrderAmend";
                bundle.putString("order.command", "AMEND");
                if (!loginManager.isPinLoggedIn()) {
                    openActivity("LoginPin");
                    return false;
                }
                startActivityWithExtras("Order", bundle);
                return true;
            case R.id.optWithdraw:
                AppConfig.rememberMe = true;
                AppConfig.screenAfterPin = "OrderWithdraw";
                bundle.putString("order.command", "WITHDRAW");
                if (!loginManager.isPinLoggedIn()) {
                    openActivity("LoginPin");
                    return false;
                }
                startActivityWithExtras("Order", bundle);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The factory is installed before setContentView, so every view in this layout is created
        // through createView and TextViews get the font.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {

            public View onCreateView(String name, Context context,
                                     AttributeSet attrs) {

                View v = createView(name, context, attrs);

                if (v instanceof TextView) {
                    applyFont((TextView) v);
                }

                return v;

            }
        });

        super.onCreate(savedInstanceState);

        // Order matters here. Views come first, then clients before the spinner listener, and both
        // refresh listeners before the first request so its reply is not missed. The loading
        // dialog is shown last and closed by orderHandler; if refreshOrders returns early for lack
        // of a client, it stays until a later order refresh.
        setContentView(R.layout.activity_orderlist);
        initViews();
        setupMenuButtons();
        loadClients();
        registerOrderListener();
        initButtons();
        initClientSpinnerListener();
        registerReloadListener();
        initRowListeners();
        refreshOrders();
        showLoading();
    }

    /**
     * Only rows registered in populateOrders, those with status "O", reach this menu.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose your option");

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.floatingorder_menu, menu);

    }

    @Override
    protected void onDestroy() {
        // Both refresh listeners are removed here, so clientManager no longer calls this
        // activity's handlers once it is destroyed.
        if (orderListener != null) {
            clientManager.removeRefreshListener(orderListener);
        }

        if (reloadListener != null) {
            clientManager.removeRefreshListener(reloadListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FLAG_SECURE is added on pause and never cleared, so from then on the window's content is
        // kept out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        // Requests orders for the current selection, then restores the saved client position,
        // which may trigger a second request through the spinner listener.
        refreshOrders();
        updatePinButtonColor();
        restoreClientSelection();
        super.onResume();
    }

    // Divisor for the shown quantities; 100 when the stock gives none
    double lotSize = 0;
    /**
     * Running totals, zeroed by resetTotals before each reload.
     */
    private double totalOrder = 0;
    private double totalDone = 0;
    private double totalOutstanding = 0;
    private double totalValue = 0;
}
