/*
 * Shows a price-volume breakdown for one stock in a table. The user picks or types a stock code, a
 * background thread fetches that stock's profile from a remote stock service, and one row per
 * price level is added on the UI thread. While a stock picked from the suggestions is shown, its
 * code sits in currentStock and is registered as a favorite; it is removed when another stock is
 * picked or the activity is destroyed. lastPrice, seeded on selection and refreshed by quote
 * notifications, is the price each row is colored against. onCreate must bind views in
 * initApplication before the listener setup methods run, since those methods use the bound fields.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brilaria.core.api.NoticeHandler;
import com.trading.app.data.model.StatusRecord;
import com.a.b.holders.SourceLink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sts.android.mone.AppConfig;
import sts.android.mone.adapter.WatchlistAdapter;
import sts.trading.api.StockApi;
import sts.trading.api.model.PriceVolumeLevel;
import sts.trading.api.model.PriceVolumeProfile;

public class StockSummaryActivity extends BaseActivity
{

    /**
     * Bound to the main thread because it is created in onCreate; the fetch thread in loadSummary
     * posts its alerts and table updates through it.
     */
    private Handler uiHandler;

    private TableLayout summaryTable;

    private TableRow headerRow;

    /**
     * Scratch reference reused for each cell while rows are built.
     */
    private TextView cellView;

    private TextView stockNameView;

    private AutoCompleteTextView stockInput;

    /**
     * Code of the shown stock; empty until the first suggestion is picked, and set only by that
     * pick, not by the load button or Enter key.
     */
    private String currentStock;

    /**
     * Reference price that row prices are colored against; 0.0 until a stock is picked, then
     * replaced only by positive quote values.
     */
    private double lastPrice;

    private Button loadButton;

    private LinearLayout childLayout;

    /**
     * Registered with clientManager in initClientManager and removed in onDestroy.
     */
    private NoticeHandler quoteListener;

    private Handler quoteHandler;

    public StockSummaryActivity()
    {
        currentStock = "";
        lastPrice = 0.0D;
        cellView = null;
    }

    /**
     * Called by the inflater factory installed in onCreate; when both attempts fail it returns
     * null, which makes the inflater fall back to its default view creation.
     */
    private View createView(String s, Context context, AttributeSet attributeset)
    {
        LayoutInflater layoutinflater = LayoutInflater.from(context);
        View view;
        try
        {
            view = layoutinflater.createView(s, null, attributeset);
        }
        catch (Exception exception)
        {
            // Unqualified tag names are retried in the android.widget package
            try
            {
                view = layoutinflater.createView((new StringBuilder("android.widget.")).append(s).toString(), null, attributeset);
            }
            catch (Exception exception1)
            {
                view = null;
            }
        }
        return view;
    }

    /**
     * Binds the views that the other setup methods use, so onCreate calls it right after
     * setContentView.
     */
    private void initApplication()
    {
        stockInput = (AutoCompleteTextView)findViewById(cimb.android.itradecimb.R.id.txtSSStock);
        stockNameView = (TextView)findViewById(cimb.android.itradecimb.R.id.txtSSStockName);
        messageView = (TextView)findViewById(cimb.android.itradecimb.R.id.lblFrmTitle);
        childLayout = (LinearLayout)findViewById(cimb.android.itradecimb.R.id.llSSChild);
        loadButton = (Button)findViewById(cimb.android.itradecimb.R.id.btnSSLoad);
        pinButton = (Button)findViewById(cimb.android.itradecimb.R.id.btnLogoutPin);
        summaryTable = (TableLayout)findViewById(cimb.android.itradecimb.R.id.tblStockSummary);
        headerRow = (TableRow)findViewById(cimb.android.itradecimb.R.id.trStockSummaryHeader);
        messageView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
        // -1 is opaque white as an ARGB int.
        messageView.setTextColor(-1);
        messageView.setText("Trade Summary");
        ((android.widget.LinearLayout.LayoutParams)((LinearLayout)findViewById(cimb.android.itradecimb.R.id.llSSChild)).getLayoutParams()).setMargins(0, 0, 0, getSidebarWidth());
    }

    /**
     * The inflater factory applies this to every inflated TextView, which also covers buttons and
     * the input field because they extend TextView.
     */
    private void applyFont(TextView textview)
    {
        textview.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
    }

    /**
     * Resets the table to its header, then fetches the profile off the UI thread because it is a
     * network call; rows are built in a posted runnable because views may only be touched on the
     * UI thread. Called from the load button, the Enter key and suggestion picks.
     */
    private void loadSummary(final String stockCode)
    {
        // removeAllViewsInLayout also drops the header row, so it is added back at once to stay
        // the first row.
        summaryTable.removeAllViewsInLayout();
        summaryTable.addView(headerRow);
        (new Thread(new Runnable() {

            public void run() {
                StockApi stockAPI = new StockApi("http://203.0.113.10:8081/");

                PriceVolumeProfile summaryResponse = null;
                // On failure summaryResponse stays null, so the posted block below also takes its
                // null branch.
                try {
                    summaryResponse = stockAPI.getPriceVolume(stockCode);
                } catch (Exception exception) {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            showAlert(AlertType.INFORMATION, "Request timeout");
                        }
                    });
                }
                // Copied to a final local so the posted runnable can read it.
                final PriceVolumeProfile summaryRequest = summaryResponse;
                uiHandler.post(new Runnable() {
                    public void run() {
                        try {

                            if (summaryRequest == null) {
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        showAlert(AlertType.INFORMATION, "Data Not Found !");
                                    }
                                });

                            } else {

                                String s_temp = stockInput.getText().toString();
                                String s = s_temp;
                                // If the input was cleared before this runs, no rows are added.
                                if (s.equals("") || s.equals(null)) {
                                    return;
                                }

                                if (summaryRequest != null) {
                                    int totalSize = summaryRequest.levels.size();

                                    // One row per price level, added in the order the profile
                                    // lists them.
                                    for (int _idx = 0; _idx < totalSize; _idx++) {
                                        PriceVolumeLevel mapRecord = (PriceVolumeLevel) summaryRequest.levels.elementAt(_idx);
                                        TableRow tablerow = (TableRow) getLayoutInflater().inflate(cimb.android.itradecimb.R.layout.cmp_stocksummary, null);

                                        cellView = (TextView) tablerow.findViewWithTag("SS_PRICE");
                                        cellView.setText(wholeNumberFormat.format(mapRecord.price));
                                        // Colored against lastPrice, the reference saved when the
                                        // stock was picked or last quoted.
                                        applyPriceColor(cellView, mapRecord.price, lastPrice);

                                        cellView = (TextView) tablerow.findViewWithTag("SS_LOT");
                                        // The lot column is volume divided by 100 and the volume
                                        // column is volume divided by 1000, before formatting: a
                                        // volume of 250000 shows 2500 lots and 250 in the volume
                                        // column.
                                        cellView.setText(wholeNumberFormat.format((double) mapRecord.volume / 100F));
                                        applyWhiteColor(cellView);

                                        cellView = (TextView) tablerow.findViewWithTag("SS_VOLUME");
                                        cellView.setText(wholeNumberFormat.format((double) mapRecord.volume / 1000F));
                                        applyWhiteColor(cellView);

                                        summaryTable.addView(tablerow);
                                    }

                                }
                            }
                            }

                         catch (Exception exception) {
                            // A failure while building rows stops the loop; rows already added
                            // stay in the table.
                            exception.printStackTrace();

                    }
                }});
            }

        })).start();
    }

    /**
     * Handles a pick from the suggestion list: it derives the code, updates the title, moves the
     * favorite registration and the reference price to the new stock, then loads its summary.
     */
    private void loadColors()
    {
        stockInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView adapterview, View view, int i, long l)
            {
                // The code is the text before the first space of the suggestion: "XYZW Example
                // Corp" gives "XYZW".
                String code = ((String)adapterview.getItemAtPosition(i)).split(" ")[0].trim();
                StatusRecord ssi = clientManager.getStock(code);
                StringBuffer stringbuffer = new StringBuffer(ssi.getName());
                
                stockInput.setText(stringbuffer.toString());
                stockNameView.setText(ssi.getCode());
                TextView textview;
                String s;
                // For the RG-SYARIAH account type, a stock whose category contains ISSI gets its
                // code plus a Sharia Compliant note as the title; every other case resets the
                // title.
                if (AppConfig.accountType.equals("RG-SYARIAH") && ssi.getCategory().contains("ISSI"))
                {
                	textview = messageView;
                    s = (new StringBuilder(String.valueOf(code))).append(" - Sharia Compliant").toString();
                }
                else
                {
                	textview = messageView;
                    s = "Trade Summary";
                }
                textview.setText(s);
                // The previous stock's favorite is removed only when the code changes, before the
                // new code becomes current.
                if (!currentStock.equals(code))
                {
                    deleteFavorite(currentStock);
                    currentStock = code;
                }
                // Seeds the coloring reference from the stock record before any quote for it
                // arrives.
                lastPrice = clientManager.getStock(currentStock).getTorque();
                addFavorite(currentStock);
                toggleKeyboard();
                loadSummary(code);
            }

        });
    }

    /**
     * The listener wraps each quote's code in a Message and hands it to quoteHandler, whose
     * handleMessage runs on the main thread, where currentStock and lastPrice are read.
     */
    private void initClientManager()
    {
        // Refreshes the reference price when a quote for the shown stock arrives
        quoteHandler = new Handler() {

            public void handleMessage(Message message)
            {
                Bundle quoteUpdate = message.getData();
                Object s = quoteUpdate.get("QUOTE_CODE");
                // Quotes for other stocks, or a message with no code, are ignored.
                if (!currentStock.equals(s))
                {
                    return;
                } else {
                    double currency = clientManager.getQuote(currentStock).getDepth();
                    // A non-positive depth keeps the old reference: 0.0 leaves lastPrice
                    // unchanged, while 1250.0 replaces it.
                    lastPrice = currency <= 0.0 ? lastPrice : currency;
                }
            }

        };
        quoteListener = new NoticeHandler() {

            @Override
            public void handle(Object obj, SourceLink sourcelink)
            {
                Message _message = new Message();
                Bundle _bundle = new Bundle();

                // Only the quote's title is passed; the handler looks the quote up again by that
                // code.
                _bundle.putString("QUOTE_CODE", sourcelink.getSource().getTitle());
                _message.setData(_bundle);
                quoteHandler.sendMessage(_message);
            }

        };
        // Undone in onDestroy so the manager stops calling into this activity.
        clientManager.addQuoteListener(quoteListener);
    }

    /**
     * Installs the button and input listeners and needs the views bound by initApplication.
     */
    private void initSessionService()
    {
        pinButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                // With an active PIN session the button asks to confirm logout; otherwise it sets
                // AppConfig.screenAfterPin and opens the PIN login.
                if (loginManager.isPinLoggedIn())
                {
                    createDialog();
                    // Not cancelable, so the dialog closes only through Yes or No.
                    errorDialog.setCancelable(false);
                    errorDialog.setTitle("Logout PIN");
                    errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
                    // -1 is the positive button slot.
                    errorDialog.setButton(-1, "Yes", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialoginterface, int i)
                        {
                            dialoginterface.dismiss();
                            try
                            {
                                // Clears the PIN session, then refreshes the button color to
                                // match.
                                loginManager.setPinLoggedIn(false);
                                updatePinButtonColor();
                                return;
                            }
                            catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }

                    });
                    errorDialog.setButton2("No", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialoginterface, int i)
                        {
                            dialoginterface.dismiss();
                        }

                    });
                    errorDialog.show();
                } else
                {
                    AppConfig.screenAfterPin = "Bebas";
                    openActivity("LoginPin");
                }
                return;
            }

        });
        loadButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if (!stockInput.getText().toString().equals("") && !stockInput.getText().toString().equals(null))
                {
                    // Codes shorter than three characters after trimming are ignored; " abc "
                    // becomes "ABC" and loads.
                    if (stockInput.getText().toString().trim().length() < 3)
                    {
                        return;
                    } else
                    {
                        String s = stockInput.getText().toString().trim().toUpperCase();
                        loadSummary(s);
                    }
                }
                return;
            }

        });
        stockInput.setOnKeyListener(new android.view.View.OnKeyListener() {

            public boolean onKey(View view, int i, KeyEvent keyevent)
            {
                // 66 is the Enter key and action 0 is key-down; here the untrimmed length is
                // checked before the code is trimmed and uppercased.
                if (i == 66 && keyevent.getAction() == 0)
                {
                    if (!stockInput.getText().toString().equals("") && stockInput.getText().toString().length() >= 3)
                    {
                        String s = stockInput.getText().toString().trim().toUpperCase();
                        loadSummary(s);
                    }
                    // Enter key-down is consumed even when nothing loads; every other event
                    // returns false so the field still receives it.
                    return true;
                } else
                {
                    return false;
                }
            }

        });
        stockInput.setOnLongClickListener(new android.view.View.OnLongClickListener() {

            public boolean onLongClick(View view)
            {
                // A long press selects all the text and consumes the event.
                if (!stockInput.getText().equals(null))
                {
                    stockInput.selectAll();
                }
                return true;
            }

        });
        stockInput.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if (stockInput.getText() != null)
                {
                    stockInput.selectAll();
                }
                return;
            }

        });
        // Tapping the field clears the input, stock name and title and empties the table back to
        // its header.
        stockInput.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                if (stockInput.getText() != null)
                {
                    stockInput.setText("");
                    stockNameView.setText("");
                    messageView.setText("Trade Summary");
                    initOrderRequester();
                }
                return;
            }

        });
    }

    /**
     * Leaves only the header row, as loadSummary does before fetching.
     */
    private void initOrderRequester()
    {
        summaryTable.removeAllViewsInLayout();
        summaryTable.addView(headerRow);
    }

    /**
     * Fills the suggestions with every stock name the client manager holds, in its map's iteration
     * order; skipped when the input view was not found.
     */
    private void initPortfolioRequester()
    {
        if (stockInput == null)
        {
            return;
        }
        List list = new ArrayList<String>();
        for (Iterator iterator = clientManager.getStocks().values().iterator(); iterator != null && iterator.hasNext(); list.add(((StatusRecord)iterator.next()).getName()));
        WatchlistAdapter stocklistadapter = new WatchlistAdapter(this, cimb.android.itradecimb.R.layout.cmp_stocklistitem, list);
        stockInput.setAdapter(stocklistadapter);
    }

    /**
     * Appends the toolbar to the root layout at wrap-content size, pushed down by the sidebar
     * offset, before the base class sets up its menu buttons.
     */
    @Override
    protected void setupMenuButtons()
    {
        ViewGroup ll = (ViewGroup)findViewById(cimb.android.itradecimb.R.id.llRootStockSummary);
        View toolbarView = LayoutInflater.from(this).inflate(cimb.android.itradecimb.R.layout.cmp_toolbar, null);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-2, -2);
        layoutparams.setMargins(0, getSidebarOffset(), 0, 0);
        toolbarView.setLayoutParams(layoutparams);
        ll.addView(toolbarView);
        super.setupMenuButtons();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // Installed before setContentView so every view in the layout passes through it and gets
        // the medium font.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {

            public View onCreateView(String s, Context context, AttributeSet attributeset)
            {
                View view = StockSummaryActivity.this.createView(s, context, attributeset);

                if(view instanceof TextView)
                    applyFont((TextView)view);

                return view;
            }

        });
        super.onCreate(bundle);
        setContentView(cimb.android.itradecimb.R.layout.activity_stocksummary);
        // View binding comes first because the listener setup methods below dereference those
        // fields.
        initApplication();
        setupMenuButtons();
        loadColors();
        initSessionService();
        initClientManager();
        initPortfolioRequester();
        // Created on the main thread; loadSummary's worker posts to it, and loadSummary only runs
        // from user input handled after onCreate returns.
        uiHandler = new Handler();

    }

    @Override
    protected void onDestroy()
    {
        // Removes the favorite of the shown stock and detaches the quote listener so no callbacks
        // reach a destroyed activity.
        if (!currentStock.equals("")) {
            deleteFavorite(currentStock);
        }
        clientManager.removeQuoteListener(quoteListener);
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        // Refreshes the PIN button color each time the screen comes back, so it matches the
        // current PIN state.
        updatePinButtonColor();
        super.onResume();
    }

}
