/*
 * Shows a single-stock quote screen. The user picks a code from an autocomplete list, and the
 * screen blanks its seven price labels and its 15x4 order-book grid, then refills them from quote
 * and order-book notifications sent by clientManager. The NoticeHandler and RetryHandler callbacks
 * only wrap the code or payload in a Bundle and post it to an Android Handler created in onCreate,
 * so all label and cell writes run on that Handler's thread. AppConfig.lastStockCode is the shared
 * filter: updates for any other code are dropped, and clearing it silences both streams. onDestroy
 * unsubscribes the current code and removes both listeners.
 */
package sts.android.mone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.RetryHandler;
import com.a.b.holders.ConfigHolder;
import com.a.b.holders.SourceLink;
import com.trading.app.data.model.FieldParser;
import com.market.client.api.model.OrderBookEntry;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.UserSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sts.android.mone.AppConfig;

public class DetailQuotesActivity_Simple extends BaseActivity {

    /**
     * Serves two purposes: a dropdown selection chooses the stock, and a tap or touch on the field
     * resets the whole screen.
     */
    private AutoCompleteTextView txtSPStockID;
    private Button btnSPBuy;
    private Button btnSPSell;
    /**
     * Starts hidden and is shown only when a quote update yields non-empty notation text.
     */
    private Button btnDQNotasi; // Special Notation

    private TextView lblSPOpen;
    private TextView lblSPHigh;
    private TextView lblSPLow;
    private TextView lblSPClose;
    private TextView lblSPLast;
    private TextView lblSPChange;
    private TextView lblSPPercentChange;
    private TableLayout tblSPOrderBookTable;
    /**
     * Fixed at 15 rows by 4 columns. Columns 0-1 hold quantity and price for "B" levels, and
     * columns 2-3 hold price and quantity for "S" levels.
     */
    private TextView[][] cellSPOrderBookTable;


    private NoticeHandler hdlrQuotesChanges_Simple;
    private RetryHandler ohdlrQuotesOrderBookChanges;
    private Handler orderBookQuotesHandler;
    private Handler quoteChangeHandler_Simple;
    /**
     * The pattern "#,##0" rounds to a whole number with grouping, so 1234.6 is shown as "1,235".
     */
    private DecimalFormat digit2Decimal = new DecimalFormat("#,##0");
    private DecimalFormat twoDecimalFormatAlt = new DecimalFormat("#,##0");
    /**
     * lastQuote is the code currently selected. temp_symbol2 keeps the previously selected code so
     * the reset listeners can pass it to deleteFavorite.
     */
    private String lastQuote = "", temp_symbol2 = "";
    /**
     * Reference price passed to applyPriceColor. It is set from getTorque on selection and resume,
     * and replaced by a quote's close only when that close is positive.
     */
    private double close = 0;
    /**
     * Notation text from the latest quote update. It is shown on the button and passed to
     * describeNotations when the button is clicked.
     */
    private String flagnotasi = "";

    /**
     * First tries the tag name as given, then with the "android.widget." prefix, so "TextView"
     * succeeds on the second try. It returns null if both fail, and LayoutInflater then falls back
     * to its own view creation.
     */
    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater factory = LayoutInflater.from(context);
        View view = null;
        try {
            view = factory.createView(name, null, attrs);
        } catch (Exception re) {
            // not a fully qualified class name, retry as a framework widget
            try {
                view = factory.createView("android.widget." + name, null, attrs);
            } catch (Exception re2) {
            }
        }
        return view;
    }


    /**
     * Must run after setContentView and before the other init methods, because they dereference
     * the views and grid cells bound here.
     */
    private void initApplication()
    {
        txtSPStockID = (AutoCompleteTextView) findViewById(R.id.txtSPStockID);
        btnSPBuy = (Button) findViewById(R.id.btnSPBuy);
        btnSPSell = (Button) findViewById(R.id.btnSPSell);


        lblSPOpen = (TextView) findViewById(R.id.lblSPOpen);
        lblSPHigh = (TextView) findViewById(R.id.lblSPHigh);
        lblSPLow = (TextView) findViewById(R.id.lblSPLow);
        lblSPClose = (TextView) findViewById(R.id.lblSPClose);
        lblSPLast = (TextView) findViewById(R.id.lblSPLast);
        lblSPChange = (TextView) findViewById(R.id.lblSPChange);
        lblSPPercentChange = (TextView) findViewById(R.id.lblSPPercentChange);
        btnDQNotasi = (Button) findViewById(R.id.btnDQNotasi);
        btnDQNotasi.setVisibility(View.GONE);
        tblSPOrderBookTable = (TableLayout) findViewById(R.id.tblSPOrderBookTable);
        // The 15 and 4 bounds here must match the loops in reloadTradingData and the order-book
        // handler, which index the grid directly.
        cellSPOrderBookTable = new TextView[15][4];
        for (int row = 0; row < 15; row++) {
            TableRow tableRow = new TableRow(this);
            for (int col = 0; col < 4; col++) {
                this.cellSPOrderBookTable[row][col] = new TextView(this, null,R.style.textview_bright);
                this.cellSPOrderBookTable[row][col].setPadding(3, 3, 3, 3);
                this.cellSPOrderBookTable[row][col].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                this.cellSPOrderBookTable[row][col].setGravity(Gravity.RIGHT);
                this.cellSPOrderBookTable[row][col].setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium",getBaseContext()));
                tableRow.addView(this.cellSPOrderBookTable[row][col]);
            }
            tblSPOrderBookTable.addView(tableRow);
        }
    }

    /**
     * Requires the parent activity to be an OrderActivity. An index of 0 selects tab 0 and any
     * other value selects tab 1; Buy passes 0 and Sell passes 1.
     */
    private void switchTab(int index) {
        ((OrderActivity) getParent()).getTabHost().setCurrentTab(index == 0 ? 0 : 1);
    }

    private void applyFont(TextView view) {
        view.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf",getBaseContext()));
    }

    /**
     * Sends four requests for the same adjusted code. For example, "ABCD-R" is subscribed as
     * "ABCD-RTN", while a code that starts with "-R" is left unchanged because indexOf must be
     * greater than 0.
     */
    private void subscribeOrderBook(String id) {
        // Codes containing "-R" after the first character get "TN" appended before subscribing
        // (unless they already end in it), so the subscribed code differs from the code the user picked.
        if(id.indexOf("-R")>0 && !id.endsWith("TN")){
            id = id + "TN";
        }
        this.favoriteRequester.sendWithEcho(id, true);
        this.favoriteRequester.sendPositive(id);
        this.favoriteRequester.sendOnline(id);
        this.favoriteRequester.sendText(id);

    }

    /**
     * Applies the same suffix rule as subscribeOrderBook, so it targets the exact code that was
     * subscribed. It then sends two requests.
     */
    private void unsubsribeOrderBook(String id) {
        if(id.indexOf("-R")>0 && !id.endsWith("TN")){
            id = id + "TN";
        }
        this.favoriteRequester.sendNegative(id);
        this.favoriteRequester.sendOffline(id);
    }

    private void subsribeQuoteChanges_Simple() {

        this.txtSPStockID.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only the first space-separated token of the item text is used as the code, so
                // "ABCD Some Name" becomes "ABCD".
                String selected = (String) parent.getItemAtPosition(position);
                String qcode = selected.split(" ")[0].trim();
                StatusRecord pVA = clientManager.getStock(qcode);
                AppConfig.lastStockCode = qcode;

                txtSPStockID.setText(qcode);
                btnSPBuy.requestFocus();

                // The title gets the Sharia suffix only when the account type is exactly
                // "RG-SYARIAH" and the stock's category contains "ISSI".
                if(AppConfig.accountType.equals("RG-SYARIAH") && pVA.getCategory().contains("ISSI")){
                    MainTabActivity.titleView.setText(AppConfig.lastStockCode + " - Sharia Compliant");
                }
                else{
                    MainTabActivity.titleView.setText(AppConfig.lastStockCode);
                }
                // The previous code is passed to deleteFavorite and kept in temp_symbol2 only when
                // a different code is chosen. Re-picking the same code skips this step but still
                // clears the screen and calls addFavorite again.
                if (!lastQuote.equals(qcode)) {

                    temp_symbol2 = lastQuote;
                    deleteFavorite(lastQuote);
                    lastQuote = qcode;
                    AppConfig.lastStockCode = qcode;
                    AppConfig.lastSymbol = AppConfig.lastStockCode;

                }
                // Blanks the labels and then the grid, so values from the previous code are not
                // shown until updates for the new code arrive.
                initFavoriteRequester();

                reloadTradingData();

                // lastQuote equals qcode at this point, so close is the chosen stock's getTorque
                // value.
                close = clientManager.getStock(lastQuote).getTorque();
                addFavorite(lastQuote);


                // The labels were just cleared, so this fills Close from the stock record right
                // away. Its color compares the value against close, which holds the same number.
                if (lblSPClose.getText().toString().equals("") || lblSPClose.getText().toString().equals("0")) {
                    lblSPClose.setText(digit2Decimal.format(pVA.getTorque()));
                    applyPriceColor(lblSPClose, pVA.getTorque(), close);
                }



            }
        });
    }

    private void initClientManager() {

        // Runs on the thread that created it, which is the onCreate thread, so UI writes here come
        // from that thread and not from the listener's thread.
        quoteChangeHandler_Simple = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bdlArgs_Simple = msg.getData();
                // lastUserId is rewritten in place with the "TN" suffix so it can match the code
                // carried by the update. Because this runs on every message, a code already ending
                // in "TN" is left as it is.
                if (AppConfig.lastStockCode.indexOf("-R") > 0 && !AppConfig.lastStockCode.endsWith("TN")) {
                    AppConfig.lastStockCode = AppConfig.lastStockCode + "TN";
                }

                // A Bundle that lacks QUOTE_CODE returns null, which never equals a String, so
                // such a message is dropped. Updates are also dropped while lastStockCode is
                // empty.
                if (!AppConfig.lastStockCode.equals(bdlArgs_Simple.get("QUOTE_CODE")))
                    return;

                FieldParser qtDetails = clientManager.getQuote(AppConfig.lastStockCode);
                StatusRecord pqVA = clientManager.getStock(AppConfig.lastStockCode);
                String status = null;
                try {
                    status = qtDetails.getNotes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                double dblOpen = qtDetails.getHeight();
                double dblHigh = qtDetails.getLength();
                double dblLow = qtDetails.getVolume();
                double dblClose = qtDetails.getDepth();
                double myExpectedPrice = qtDetails.getTax();
                double dblChange = qtDetails.getOffset();
                // Uses the quote's own close before the fallback below. For example, a change of
                // 50 with a close of 1000 gives 5.0.
                double dblPercentChange = dblChange / dblClose * 100;

                // close keeps its old value when the quote's close is zero or negative. The Close
                // label falls back to the record's getTorque only when the close is exactly 0.
                close = dblClose <= 0 ? close : dblClose;
                if (dblClose == 0) {
                    dblClose = pqVA.getTorque();
                }

                lblSPOpen.setText(digit2Decimal.format(dblOpen));
                lblSPHigh.setText(digit2Decimal.format(dblHigh));
                lblSPLow.setText(digit2Decimal.format(dblLow));
                lblSPClose.setText(digit2Decimal.format(dblClose));
                lblSPLast.setText(digit2Decimal.format(myExpectedPrice));
                lblSPChange.setText(digit2Decimal.format(dblChange));
                lblSPPercentChange.setText(twoDecimalFormat.format(dblPercentChange) + "%");

                // Prices are colored against close, while change and percent pass 0 as the
                // reference, so only their sign matters.
                applyPriceColor(lblSPOpen, dblOpen, close);
                applyPriceColor(lblSPHigh, dblHigh, close);
                applyPriceColor(lblSPLow, dblLow, close);
                applyPriceColor(lblSPClose, dblClose, close);
                applyPriceColor(lblSPLast, myExpectedPrice, close);
                applyPriceColor(lblSPChange, dblChange, 0);
                applyPriceColor(lblSPPercentChange, dblPercentChange, 0);

                try {
                    // If extractAccountDigits throws, flagnotasi and the button keep their
                    // previous state.
                    flagnotasi = extractAccountDigits(status);
                    if (!flagnotasi.equals("")) {
                        btnDQNotasi.setText(extractAccountDigits(status));
                        btnDQNotasi.setVisibility(View.VISIBLE);
                    } else {
                        btnDQNotasi.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Only forwards the source title, so this callback does no UI work on whatever thread
        // clientManager calls it from.
        hdlrQuotesChanges_Simple = new NoticeHandler() {
            @Override
            public void handle(Object sender, SourceLink lr) {
                Message msg = new Message();
                Bundle bdlArgs = new Bundle();
                bdlArgs.putString("QUOTE_CODE", lr.getSource().getTitle());
                msg.setData(bdlArgs);
                quoteChangeHandler_Simple.sendMessage(msg);
            }
        };
        clientManager.addQuoteListener(hdlrQuotesChanges_Simple);
    }

    private void initSessionService() {

        // Receives the order-book payload as a Serializable. It ignores sessions whose getUserId
        // differs from lastStockCode.
        orderBookQuotesHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bdlArgs = msg.getData();
                UserSession ls = (UserSession) bdlArgs.getSerializable("ORDER_BOOK_DATA");
                if (!ls.getUserId().equals(AppConfig.lastStockCode))
                    return;
                List lst = ls.getStore();
                // At most 15 levels are drawn; extra levels are ignored. Rows beyond lstCount are
                // cleared on the updated side.
                int lstCount = lst.size() > 15 ? 15 : lst.size();
                String orderType = ls.getSessionKey();
                // Only the keys "B" and "S" draw anything; any other key leaves the grid
                // untouched, including the clearing loop below. For example, a "B" list of 20
                // levels fills rows 0-14, and a list of 3 fills rows 0-2.
                if (orderType.equals("B") & lstCount > 0) {
                    for (int iAsk = 0; iAsk < lstCount; iAsk++) {
                        OrderBookEntry qtAsk = (OrderBookEntry) lst.get(iAsk);

                        cellSPOrderBookTable[iAsk][0].setText(digit2Decimal.format(qtAsk.getQuantity()));
                        cellSPOrderBookTable[iAsk][1].setText(digit2Decimal.format(qtAsk.getPrice()));
                        applyPriceColor(cellSPOrderBookTable[iAsk][1], qtAsk.getPrice(), close);
                    }
                } else if (orderType.equals("S") & lstCount > 0) {
                    for (int iBid = 0; iBid < lstCount; iBid++) {
                        OrderBookEntry qtQuote = (OrderBookEntry) lst.get(iBid);
                        cellSPOrderBookTable[iBid][2].setText(digit2Decimal.format(qtQuote.getPrice()));
                        cellSPOrderBookTable[iBid][3].setText(digit2Decimal.format(qtQuote.getQuantity()));
                        applyPriceColor(cellSPOrderBookTable[iBid][2], qtQuote.getPrice(), close);
                    }
                }
                // Also runs when lstCount is 0, so an empty "B" or "S" list blanks that whole side
                // of the grid.
                for (int row = lstCount; row < 15; row++) {
                    if (orderType.equals("B")) {
                        cellSPOrderBookTable[row][0].setText("");
                        cellSPOrderBookTable[row][1].setText("");
                    } else if (orderType.equals("S")) {
                        cellSPOrderBookTable[row][2].setText("");
                        cellSPOrderBookTable[row][3].setText("");
                    }
                }

            }
        };
        // Forwards getConfig through a Bundle so the grid is updated by orderBookQuotesHandler
        // instead of on the listener's thread.
        ohdlrQuotesOrderBookChanges = new RetryHandler() {
            @Override
            public void handle(Object sender, ConfigHolder uslr) {
                Message msg = new Message();
                Bundle bdlArgs = new Bundle();
                bdlArgs.putSerializable("ORDER_BOOK_DATA", uslr.getConfig());
                msg.setData(bdlArgs);
                orderBookQuotesHandler.sendMessage(msg);
            }
        };
        clientManager.addOrderBookListener(ohdlrQuotesOrderBookChanges);
    }

    private void initOrderRequester() {
        btnDQNotasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so only OK closes it. Its message is built from
                // flagnotasi at click time, so it reflects the latest quote update.
                AlertDialog kotaknotasi = new AlertDialog.Builder(DetailQuotesActivity_Simple.this).create();
                kotaknotasi.setCancelable(false);
                kotaknotasi.setTitle("Special Notation");
                kotaknotasi.setMessage(describeNotations(flagnotasi));
                kotaknotasi.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                kotaknotasi.show();
            }
        });
        btnSPBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any code with "-R" after its first character gets a warning instead of opening
                // the order tab.
                if(lastQuote.indexOf("-R")>0){
                    createDialog();
                    errorDialog.setCancelable(false);
                    errorDialog.setTitle("Buy Warning");
                    errorDialog.setMessage("Only for Regular Market");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.show();
                    return;
                }

                // Nothing happens when no stock record exists for the code. Otherwise lastQuote is
                // stored in AppConfig.lastSearch before switching to tab 0.
                StatusRecord pVA = clientManager.getStock(lastQuote);
                if (pVA == null) return;

                AppConfig.lastSearch = lastQuote;
                switchTab(0);
            }
        });

        btnSPSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lastQuote.indexOf("-R")>0){
                    createDialog();
                    errorDialog.setCancelable(false);
                    errorDialog.setTitle("Sell Warning");
                    errorDialog.setMessage("Only for Regular Market");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.show();
                    return;
                }

                // Same as Buy, but switches to tab 1.
                StatusRecord pVA = clientManager.getStock(lastQuote);
                if (pVA == null) return;

                AppConfig.lastSearch = lastQuote;
                switchTab(1);
            }
        });

        // Resets the screen. Clearing lastStockCode makes both update handlers drop all incoming
        // messages, and the previously selected code is passed to deleteFavorite.
        txtSPStockID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (txtSPStockID.getText() != null)
                {
                    txtSPStockID.setText("");
                    MainTabActivity.titleView.setText("Order Book");
                    AppConfig.lastStockCode="";
                    btnDQNotasi.setVisibility(View.GONE);
                    initFavoriteRequester();
                    reloadTradingData();
                    deleteFavorite(temp_symbol2);
                }
            }
        });

        // Runs the same reset as the click listener on touch. It returns false so the field still
        // processes the event itself, such as taking focus and showing the dropdown.
        txtSPStockID.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!txtSPStockID.getText().toString().equals(null))
                {
                    txtSPStockID.setText("");
                    MainTabActivity.titleView.setText("Order Book");
                    AppConfig.lastStockCode="";
                    btnDQNotasi.setVisibility(View.GONE);
                    initFavoriteRequester();
                    reloadTradingData();
                    deleteFavorite(temp_symbol2);
                }

                return false;
            }
        });
    }

    /**
     * Fills the autocomplete with the names of all stock records. The selection handler takes the
     * first space-separated token of the chosen name as the code.
     */
    private void initPortfolioRequester() {
        List<String> lstStringSymbolsEQUITY = new ArrayList<String>();
        Iterator<StatusRecord> ptIter = clientManager.getStocks().values().iterator();

        if (ptIter != null) {
            while (ptIter.hasNext()) {
                StatusRecord pVA = ptIter.next();

                lstStringSymbolsEQUITY.add(pVA.getName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.cmp_stocklistitem, lstStringSymbolsEQUITY);
        txtSPStockID.setAdapter(adapter);
    }

    /**
     * Blanks only the seven price labels; the grid is blanked separately by reloadTradingData.
     */
    private void initFavoriteRequester() {
        lblSPOpen.setText("");
        lblSPHigh.setText("");
        lblSPLow.setText("");
        lblSPClose.setText("");
        lblSPLast.setText("");
        lblSPChange.setText("");
        lblSPPercentChange.setText("");
    }

    /**
     * Blanks all 60 cells on both the "B" and "S" sides.
     */
    private void reloadTradingData() {
        for (int bid = 0; bid < 15; bid++) {
            for (int ask = 0; ask < 4; ask++) {
                cellSPOrderBookTable[bid][ask].setText("");

            }
        }
    }

    /**
     * Inflates the toolbar into llRootStockPrice with a top margin of getSidebarOffset, and marks
     * Order Book with the focus icon. super is called last, once the toolbar buttons are in the
     * view tree.
     */
    @Override
    protected void setupMenuButtons() {
        ViewGroup vg = (ViewGroup)findViewById(R.id.llRootStockPrice);
        View mTb = LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p1.setMargins(0, getSidebarOffset(), 0, 0);
        mTb.setLayoutParams(p1);
        vg.addView(mTb);

        Button btnToolbarQuotes = (Button) findViewById(R.id.btnTBQuotes);
        btnToolbarQuotes.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_orderlist));

        Button btnToolbarOrderBook = (Button) findViewById(R.id.btnTBOrderBook);
        btnToolbarOrderBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_orderbook_focus));

        Button btnToolbarHome = (Button) findViewById(R.id.btnTBHome);
        btnToolbarHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_home));

        Button btnToolbarOrder = (Button) findViewById(R.id.btnTBOrder);
        btnToolbarOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_order));

        Button btnToolbarMyAccount = (Button) findViewById(R.id.btnTBMyAccount);
        btnToolbarMyAccount.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_myaccount));

        super.setupMenuButtons();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The font factory is installed before super.onCreate and setContentView, so every TextView
     * inflated from the layout gets the font. initApplication runs before the listeners are wired
     * because they use its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        inflater.setFactory(new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = createView(name, context, attrs);
                if (view != null && view instanceof TextView) {
                    applyFont((TextView) view);
                }
                return view;
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockprice_simple);
        initApplication();
        setupMenuButtons();
        initOrderRequester();
        initClientManager();
        initSessionService();
        subsribeQuoteChanges_Simple();
        initPortfolioRequester();

    }

    @Override
    protected void onDestroy() {
        // The current code is unsubscribed and cleared before both listeners are removed, so no
        // further messages are posted to the handlers.
        if (!AppConfig.lastStockCode.equals("")) {
            unsubsribeOrderBook(AppConfig.lastStockCode);
            AppConfig.lastStockCode = "";
        }

        if (hdlrQuotesChanges_Simple != null) {
            clientManager.removeQuoteListener(hdlrQuotesChanges_Simple);
        }

        if (ohdlrQuotesOrderBookChanges != null) {
            clientManager.removeOrderBookListener(ohdlrQuotesOrderBookChanges);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // When a code is set, the previous symbol is unsubscribed only if it differs and is
        // non-empty. For example, lastSymbol "X" and lastStockCode "Y" unsubscribe X and then
        // subscribe Y's record name. With no code set, the screen is blanked instead.
        if (AppConfig.lastStockCode != "" && AppConfig.lastStockCode != null) {

            StatusRecord pVAq = clientManager.getStock(AppConfig.lastStockCode);
            txtSPStockID.setText(pVAq.getName());

            if (!AppConfig.lastSymbol.equals(AppConfig.lastStockCode) && !AppConfig.lastSymbol.equals("")) {
                unsubsribeOrderBook(AppConfig.lastSymbol);

            }

            // close is looked up by the record's name, the same string that is passed to
            // subscribeOrderBook.
            close = clientManager.getStock(pVAq.getName()).getTorque();

            subscribeOrderBook(pVAq.getName());
            if (lblSPClose.getText().toString().equals("") || lblSPClose.getText().toString().equals("0")) {
                lblSPClose.setText(digit2Decimal.format(pVAq.getTorque()));
                applyPriceColor(lblSPClose, pVAq.getTorque(), close);

            }
        } else {
            txtSPStockID.setText("");
            initFavoriteRequester();
            reloadTradingData();
        }

        super.onResume();
    }
}
