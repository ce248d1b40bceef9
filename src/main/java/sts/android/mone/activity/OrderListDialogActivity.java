/*
 * Lists the orders of the client in AppConfig.selectedClient and returns the one the user taps to
 * the calling activity. Statuses named in the ORDER_STATUS_FILTER intent extra, separated by ";",
 * are left out. On create, it asks orderRequester for orders under the account name; each refresh
 * callback from clientManager is posted to a Handler that filters clientManager.getOrders() and
 * rebuilds the table. Tapping a row finishes with RESULT_OK, carrying the row's client order id as
 * the result Intent's action; back finishes with RESULT_CANCELED.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.AlarmHandler;
import com.a.b.holders.IndexLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.StatusRecord;

import java.util.ArrayList;

import sts.android.mone.AppConfig;
import com.a.b.c.f.list.TypedList;

public class OrderListDialogActivity extends BaseActivity {

    private TableLayout orderTable;
    private TableRow headerRow;
    private View.OnClickListener rowClickListener;
    private Handler orderHandler;
    private AlarmHandler orderListener;
    /**
     * Statuses to exclude, split from the intent extra; it is empty, never null, once
     * loadStatusFilter has run.
     */
    private TypedList<String> statusFilter;
    private Handler reloadHandler;
    private AlarmHandler reloadListener;

    ArrayList<BookRecord> orderRows = new ArrayList<BookRecord>();

    // Divisor for the shown quantities; 100 when the stock gives none
    double lotSize = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tries the tag name as given, then with "android.widget." prefixed, and returns null when
     * both fail so the inflater uses its default creation.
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

    private void initViews() {
        orderTable = (TableLayout) findViewById(R.id.tblOLOrderListDlg);
        headerRow = (TableRow) findViewById(R.id.trOLOrderListHeader);
    }

    /**
     * Expects the list already filtered by client and status. It adds a row for each record except
     * those whose Isbn is "8", and a record that throws while filling is skipped.
     */
    private void populateOrders(TypedList<? extends BookRecord> list) {

        orderTable.removeAllViewsInLayout();
        orderTable.addView(headerRow);
        StatusRecord stock;
        int totalRecord = list.size();
        for (int i = 0; i < totalRecord; i++) {

            try {
                BookRecord record = list.get(i);

                stock = clientManager.getStock(record.getSubtitle());

                // Quantities are divided by the stock's power, or by 100 for CASH-WD and for
                // unknown or zero-power stocks: an order depth of 1500 with lot size 100 shows 15.
                if (!record.getSubtitle().equals("CASH-WD")) {
                    stock = clientManager.getStock(record.getSubtitle());
                    if (stock != null && stock.getPower() != 0) {

                        lotSize = stock.getPower();
                    } else {
                        lotSize = 100;
                    }
                } else {
                    lotSize = 100;
                }

                if (!record.getIsbn().equals("8")) {
                    TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.cmp_orderlistdialog, null);
                    ((TextView) (row.findViewWithTag("OL_CLIENT_ORDER_ID"))).setText(record.getImagePath());
                    ((TextView) (row.findViewWithTag("OL_STOCK_ID"))).setText(record.getSubtitle());
                    ((TextView) (row.findViewWithTag("OL_BUYSELL"))).setText(record.getIsbn());
                    ((TextView) (row.findViewWithTag("OL_PRICE"))).setText(wholeNumberFormat.format(record.getHeight()));
                    ((TextView) (row.findViewWithTag("OL_ORDER"))).setText(wholeNumberFormat.format(record.getDepth() / lotSize));
                    ((TextView) (row.findViewWithTag("OL_DONE"))).setText(wholeNumberFormat.format(record.getDiscount() / lotSize));
                    ((TextView) (row.findViewWithTag("OL_STATUS"))).setText(record.getAuthor());
                    ((TextView) (row.findViewWithTag("ORDER_ID"))).setText(integerFormat.format(record.getWeight()));

                    row.setOnClickListener(rowClickListener);
                    orderTable.addView(row);
                }
            } catch (Exception e) {
            }
        }
    }

    private void applyFont(TextView view) {
        view.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
    }

    private void initRowListener() {
        rowClickListener = new View.OnClickListener() {
            // The client order id goes back as the result Intent's action, the only data returned
            // to the caller.
            public void onClick(View v) {
                TextView ol_client_order_id = ((TextView) (v.findViewWithTag("OL_CLIENT_ORDER_ID")));
                Intent result = new Intent().setAction(ol_client_order_id.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        };
    }

    /**
     * Keeps records whose status is not excluded and whose title equals AppConfig.selectedClient,
     * so that value must be set before this activity starts.
     */
    private void loadOrders() {
        TypedList<BookRecord> rows = new TypedList<BookRecord>();
        for (BookRecord or : this.clientManager.getOrders()) {
            if (!statusFilter.contains(or.getAuthor())) {
                if (AppConfig.selectedClient.equals(or.getTitle())) {
                    rows.add(or);
                }
            }
        }
        populateOrders(rows);
    }

    private void registerOrderListener() {
        orderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TypedList<BookRecord> rows = new TypedList<BookRecord>();
                for (BookRecord or : clientManager.getOrders()) {
                    if (!statusFilter.contains(or.getAuthor())) {
                        if (AppConfig.selectedClient.equals(or.getTitle())) {
                            rows.add(or);
                        }
                    }
                }
                populateOrders(rows);
            }
        };

        orderListener = new AlarmHandler() {
            public void handle(Object sid, IndexLink index) {
                orderHandler.sendEmptyMessage(0);
            }
        };
        clientManager.addRefreshListener(orderListener);
    }

    /**
     * "R;O" gives the filter [R, O]; a missing extra leaves it empty, so no status is excluded.
     */
    private void loadStatusFilter() {
        String statustext = getIntent().getStringExtra("ORDER_STATUS_FILTER");
        statusFilter = new TypedList<String>();
        if (statustext == null) {
            return;
        }
        for (String s : statustext.split(";")) {
            statusFilter.add(s);
        }
    }

    /**
     * The first true flag, in the order locked, enabled, active, gives 1, 2 or 3; none gives 4.
     * The request goes under the upper-cased account name with an empty client, and filtering
     * happens locally.
     */
    private void refreshOrders() {
        int challengeFlag;
        AccountFlags flags = clientManager.getAccountFlags();

        if (flags.isLocked()) {
            challengeFlag = 1;
        } else if (flags.isEnabled()) {
            challengeFlag = 2;
        } else if (flags.isActive()) {
            challengeFlag = 3;
        } else {
            challengeFlag = 4;
        }

        orderRequester.sendOrderAction(flags.getName().toUpperCase(), challengeFlag, "");
    }

    private void registerReloadListener() {

        reloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadOrders();
            }
        };

        reloadListener = new AlarmHandler() {
            public void handle(Object sid, IndexLink index) {
                reloadHandler.sendEmptyMessage(0);

            }
        };

        clientManager.addRefreshListener(reloadListener);

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before setContentView so every inflated TextView gets the font.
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

        setTitle("Sample Broker Mobile - Account Order List");
        setContentView(R.layout.dlg_orderlist);
        initViews();
        // The status filter and row listener are set up before the refresh listeners and the first
        // request, because the handlers read both.
        loadStatusFilter();
        initRowListener();
        registerOrderListener();
        registerReloadListener();
        refreshOrders();
    }

    @Override
    protected void onDestroy() {
        // Both refresh listeners are removed so clientManager stops posting to this activity after
        // it is destroyed.
        if (orderListener != null) {
            clientManager.removeRefreshListener(orderListener);
        }

        if (reloadListener != null) {
            clientManager.removeRefreshListener(reloadListener);
        }

        super.onDestroy();
    }
}
