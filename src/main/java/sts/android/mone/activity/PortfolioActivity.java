/*
 * Shows a trading client's portfolio: a client spinner, a cash summary panel, and a table with one
 * row per held stock that updates as quotes arrive. onCreate binds the views, fills the spinner,
 * and registers four listeners with clientManager: trading limit, cash summary, client stock list
 * and quotes. It then sends the account queries and shows a loading dialog until the stock list
 * arrives. Each listener puts its data in a Message for a Handler made in onCreate, so the view
 * updates run on the main thread. cashValue, totalMarketValue and totalEquity are shared between
 * the summary panel, recalcTotals and updateStockRow, with equity always computed as market value
 * plus cashValue.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;
import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.PacketHandler;
import com.brilaria.core.api.PingHandler;
import com.brilaria.core.api.StatusHandler;
import com.a.b.holders.ImageLink;
import com.a.b.holders.NoteLink;
import com.a.b.holders.ShelfLink;
import com.a.b.holders.SourceLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.Metrics;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;
import com.trading.app.data.model.Valuation;
import com.app.core.log.Logger;
import sts.android.mone.AppConfig;
import com.a.b.c.f.list.TypedList;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PortfolioActivity extends BaseActivity {

    /**
     * Stocks of the selected client. quoteListener looks each incoming quote up here by its title
     * and drops quotes that have no entry. It is null until loadStocks first runs.
     */
    private HashMap<String, Metrics> clientStockMap;
    /**
     * Set by the refresh button, by spinner selection and by the not-logged-on message. loadStocks
     * fetches stocks for this id.
     */
    private String selectedClientId;
    private View.OnClickListener stockIdClickListener;
    private NoticeHandler quoteListener;
    private StatusHandler limitListener;
    private PacketHandler summaryListener;
    /**
     * Receives quote messages from quoteListener and hands them to updateStockRow on the main
     * thread.
     */
    private Handler quoteHandler5;
    private Handler summaryHandler;
    private PingHandler clientListener;
    private Handler limitHandler;
    private Handler postHandler;
    private Handler clientChangeHandler;

    private Spinner clientSpinner;
    private Button refreshButton;
    private TextView cashBalanceText;
    private TextView netAccountText;
    private TextView buyText;
    private TextView sellText;
    private TextView bidText;
    private TextView offerText;
    private TextView tradingLimitText;
    private TextView depositText;
    private TableLayout stockPortfolioTable;
    private TableRow stockPortfolioHeader;
    private TextView marketValueText;
    private TextView equityText;

    double totalMarketValue = 0;
    /**
     * Holds the last market value that recalcTotals parsed. Because it is a field, a row whose
     * text fails to parse adds the value of the row before it again.
     */
    double lastParsedValue = 0;
    double totalEquity = 0;
    /**
     * Computed in initMessageListeners. It stays 0 until a valuation arrives, so until then equity
     * equals the market value.
     */
    double cashValue = 0;
    /**
     * Overwritten for each row in renderStocks, so it holds the cost of the last stock processed.
     */
    double totalCost = 0;

    private ProgressDialog loadingDialog;

    private ProgressDialog refreshDialog;

    @SuppressLint("HandlerLeak")
    Handler dismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            refreshDialog.dismiss();
        }
    };

    /**
     * Fills the summary panel from the Valuation of the client selected in the spinner. It runs
     * once from onCreate and again through summaryHandler on each cash packet. If no valuation
     * exists yet it returns and leaves the panel unchanged. Any other exception, such as an empty
     * spinner, is swallowed in the same way.
     */
    private void initMessageListeners() {
        try {
            String clientId = (String) this.clientSpinner.getSelectedItem();
            Valuation clientSummary = clientManager.getValuation(clientId);

            if (clientSummary == null) {
                return;
            }

            depositText.setText(wholeNumberFormat.format(clientSummary.getBid()));
            cashBalanceText.setText(wholeNumberFormat.format(clientSummary.getAsk()));
            // The net figure is bid + ask + last − high of the valuation. For example 1,000 + 500
            // + 200 − 300 gives 1,400, which is shown as the net amount and added to market value
            // to give equity.
            cashValue = clientSummary.getBid() + clientSummary.getAsk() + clientSummary.getLast() - clientSummary.getHigh();
            netAccountText.setText(wholeNumberFormat.format(cashValue));

            buyText.setText(wholeNumberFormat.format(clientSummary.getHigh()));
            sellText.setText(wholeNumberFormat.format(clientSummary.getLast()));

            // A zero is written as the literal "0" and is not passed through wholeNumberFormat.
            if (clientSummary.getVwap() == 0)
                bidText.setText("0");
            else
                bidText.setText(wholeNumberFormat.format(clientSummary.getVwap()));

            if (clientSummary.getVolume() == 0)
                offerText.setText("0");
            else
                offerText.setText(wholeNumberFormat.format(clientSummary.getVolume()));

        } catch (Exception ex) {
        }
    }

    /**
     * Posts a task that calls updateFavorite for each stock code in the table. Posting to
     * postHandler runs it on the main thread after the current message finishes, so it sees every
     * row that renderStocks just added.
     */
    private void showSessionExpired() {
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Row 0 is the header row
                    int stockCount = stockPortfolioTable.getChildCount();
                    for (int i = 1; i < stockCount; ++i) {
                        TableRow row = (TableRow) stockPortfolioTable.getChildAt(i);
                        // Relies on the stock code text being the first child of each row.
                        TextView stockId = (TextView) row.getChildAt(0);
                        updateFavorite(stockId.getText().toString());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds both totals from the table instead of adjusting them. It adds up the market value
     * cell (child 6) of every stock row and adds cashValue. For example, rows of 1,000 and 2,500
     * with cash 400 give a market value of 3,500 and equity of 3,900.
     */
    private void recalcTotals(){
        totalMarketValue = 0;
        totalEquity = 0;
        int rows = stockPortfolioTable.getChildCount();
        for(int i = 1; i < rows; i++) {
            TableRow tr = (TableRow)stockPortfolioTable.getChildAt(i);

            TextView textVieMarketValue = (TextView)tr.getChildAt(6);
            // Parses with the device default locale, so the cell text must use that locale's
            // grouping separators.
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

            try{
                // An empty cell is set to "0" so the parse succeeds and the cell shows zero.
                if (textVieMarketValue.getText().toString().equals("")) textVieMarketValue.setText("0");
                lastParsedValue = nf.parse(textVieMarketValue.getText().toString()).doubleValue();
            } catch (Exception ex){
                ex.printStackTrace();
            }
            totalMarketValue = totalMarketValue + lastParsedValue;
            totalEquity = totalMarketValue+cashValue;
        }

        // totalEquity is assigned only inside the loop. With no stock rows it would stay at the 0
        // set above, so it falls back to the cash value here.
        if(totalMarketValue == 0) {
            totalEquity = cashValue;
        }

        // Keeps NaN or infinite sums from being formatted into the totals; they show as 0.
        if(Double.isInfinite(totalMarketValue) || Double.isNaN(totalMarketValue)){
            totalMarketValue = 0;
        }

        if(Double.isInfinite(totalEquity) || Double.isNaN(totalEquity)){
            totalEquity = 0;
        }

        marketValueText.setText(wholeNumberFormat.format(totalMarketValue));
        equityText.setText(wholeNumberFormat.format(totalEquity));
    }

    /**
     * Sends the account requests, logging any failure instead of throwing. A failure can be an
     * empty spinner or a selected code that getClient does not know.
     */
    private void refreshPortfolio(){
        try{
            refreshStockData();
        } catch (Exception ex) {
            Logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * On the first resume after loading (AppConfig.isLoading), reloads the client map and finds
     * the spinner position whose text equals AppConfig.userId. It stores that position in
     * AppConfig.clientPosition and clears the flag. On every pass that gets past the early return,
     * it then selects the saved position.
     */
    private void restoreSelection(){
        if(AppConfig.isLoading)
        {
            try{
                accountsByCode = clientManager.getClients();
            } catch(Exception ex){
                ex.printStackTrace();
            }

            // With one client or none this returns before the flag is cleared and before the final
            // setSelection, so the check repeats on every resume.
            if(accountsByCode.size() <= 1 ) return;

            // Steps the spinner through its positions. The position whose item text equals
            // AppConfig.userId is stored in retryCount, which is then used as the selection
            // below.
            for(int i = 0; i < accountsByCode.size(); i++){

                int oldSelection =  i;
                clientSpinner.setSelection(oldSelection);

                if(clientSpinner.getSelectedItem().toString().equals(AppConfig.userId)){
                    AppConfig.clientPosition = clientSpinner.getSelectedItemPosition();
                }
            }
            AppConfig.isLoading = false;
        }
        // AppConfig.clientPosition is also written by onItemSelected, so later resumes restore the
        // client the user last picked.
        clientSpinner.setSelection(AppConfig.clientPosition);
    }

    /**
     * Fills the spinner with client names from TradeSettings.getName. refreshStockData uppercases
     * the selected text and passes it to getClient as a client code, so the names shown must work
     * as codes.
     */
    private void loadClientSpinner() {
        List<String> clientsByName = new ArrayList<String>();
        Map<String, TradeSettings> accountsByCode = this.clientManager.getClients();

        for (TradeSettings accountSettings : accountsByCode.values()) {
            clientsByName.add(accountSettings.getName());
        }

        // Names are sorted so that spinner positions stay the same between loads. The positions
        // kept in AppConfig.clientPosition depend on this.
        Collections.sort(clientsByName);

        ArrayAdapter<String> clientAdapter = new ArrayAdapter<String>(this, R.layout.cmp_spinneritem, clientsByName);
        clientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The prompt text is shown when the spinner opens as a dialog.
        this.clientSpinner.setPromptId(R.string.order_clientidprompt);
        this.clientSpinner.setAdapter(clientAdapter);
    }

    /**
     * Sends two requests for the selected client: an account query with today's date as two-digit
     * month/day/year, then a two-field message with the same code and date.
     */
    private void refreshStockData() {
        String clientCode =  this.clientSpinner.getSelectedItem().toString().toUpperCase();

        AccountFlags accountFlags = this.clientManager.getAccountFlags();
        // An unknown code returns null here, and the getRef call below then throws.
        // refreshPortfolio catches and logs this, but onItemSelected calls this method directly.
        TradeSettings accountSettings = this.clientManager.getClient(clientCode);

        String date = new SimpleDateFormat("MM/dd/yy").format(new Date());
        orderRequester.sendAccountQuery(date, accountFlags, clientCode, accountSettings.getRef());
        try {
            // Blocks the calling thread for 250 ms between the two requests, so they are never
            // sent back to back. An interrupt only prints the stack trace, and the second request
            // is still sent.
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        orderRequester.sendTwoFieldMessage(clientCode, date);
    }

    /**
     * Non-cancelable. clientChangeHandler dismisses it when the client stock list listener fires.
     */
    private void showLoading() {
        this.loadingDialog.setMessage("Loading...!");
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.show();
    }

    /**
     * Converts 90 dp to pixels; at density 2.0 this returns 180. loadColors uses it as the bottom
     * margin of the stock panel.
     */
    private int initApplication() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) ((80 + 10) * metrics.density);
    }

    /**
     * Tries the tag name as a full class name first, then with the "android.widget." prefix so
     * bare names such as TextView resolve. If both fail it returns null, and LayoutInflater then
     * creates the view itself.
     */
    private View createCustomView(String name, Context context, AttributeSet attrs) {
        View customView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            customView = inflater.createView(name, null, attrs);
        }
        catch(Exception ex) {
            try {
                customView = inflater.createView("android.widget." + name, null, attrs);
            }
            catch(Exception ex2) {

            }
        }
        return customView;
    }

    /**
     * Finds the row whose code matches the quote title and recomputes that stock from the new
     * price. Quantity is trades + low − volume, and market value is quantity × price. For example,
     * 1,000 + 0 − 200 = 800 shares at 50 gives 40,000; against a cost (beta) of 30,000 the gain is
     * 10,000, or 33.33 %. The shown total is adjusted by the change in this row instead of being
     * recalculated.
     */
    private void updateStockRow(FieldParser streamerData, Metrics clientStock) {
        int rowCount = stockPortfolioTable.getChildCount();
        for(int i = 1; i < rowCount; i++) {

            TableRow tr = (TableRow)stockPortfolioTable.getChildAt(i);
            TextView textViewStockId = (TextView)tr.getChildAt(0);

            if(textViewStockId.getText().toString().equals(streamerData.getTitle())) {
                TextView textVieMarketValue = (TextView)tr.getChildAt(6);

                // getStock must know the code: the method has no catch, so a missing stock throws
                // out of the handler.
                double closingPrice = clientManager.getStock(clientStock.getCode()).getTorque();

                // Price fallback chain. The close comes from the status record. The live price is
                // tax, then depth, then that close.
                double lastPrice = streamerData.getTax();
                if (lastPrice==0) lastPrice = streamerData.getDepth();
                if (lastPrice==0) lastPrice = closingPrice;

                double purchaseValue = clientStock.getBeta();

                double marketValue = (clientStock.getTrades()+clientStock.getLow()-clientStock.getVolume())*lastPrice;
                double unrealizedGain = marketValue - purchaseValue;

                NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                // The total is read back from its view. For example "1,234,567" becomes 1234567
                // once the separators are stripped.
                String tempTotalMarketValue = marketValueText.getText().toString();
                double totalMarketValue = 0;
                if(!(tempTotalMarketValue.equals(null)) && tempTotalMarketValue != ""){
                    // Drop grouping and decimal separators before parsing the shown total
                    tempTotalMarketValue = tempTotalMarketValue.replace(",", "");
                    tempTotalMarketValue = tempTotalMarketValue.replace(".", "");
                    totalMarketValue = Double.parseDouble(tempTotalMarketValue);

                    try {
                        totalMarketValue = totalMarketValue - nf.parse(textVieMarketValue.getText().toString()).doubleValue();
                        totalMarketValue = totalMarketValue + marketValue;
                        marketValueText.setText(wholeNumberFormat.format(totalMarketValue));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                textVieMarketValue.setText(wholeNumberFormat.format(marketValue));

                // The local totalMarketValue hides the field of the same name. The field keeps the
                // value from the last recalcTotals, and equity uses the local value, which is 0
                // when the total text was empty.
                totalEquity = totalMarketValue+cashValue;

                if (totalMarketValue==0){
                    totalEquity = cashValue;
                }

                equityText.setText(wholeNumberFormat.format(totalEquity));

                TextView unrealizedGainText = (TextView)tr.getChildAt(7);
                unrealizedGainText.setText(wholeNumberFormat.format(unrealizedGain));

                // Gain and percentage are colored by comparing the gain with the stock's midpoint,
                // and the market value by comparing the gain with 0.
                applyPriceColor(unrealizedGainText, unrealizedGain, clientStock.getMidpoint());

                // With a purchase value of 0 the result is infinite or NaN, and it is formatted as
                // such.
                double unrealizeGainPercentage = unrealizedGain / purchaseValue * 100.0;

                TextView averagePriceTextView = (TextView)tr.getChildAt(8);
                averagePriceTextView.setText(twoDecimalFormat.format(unrealizeGainPercentage)+" %");

                applyPriceColor(averagePriceTextView, unrealizedGain, clientStock.getMidpoint());

                TextView marketValueTextView = (TextView)tr.getChildAt(6);
                marketValueTextView.setText(wholeNumberFormat.format(marketValue));

                applyPriceColor(marketValueTextView, unrealizedGain, 0);

                TextView textViewValue = (TextView)tr.getChildAt(9);
                textViewValue.setText(wholeNumberFormat.format(lastPrice));
                // The price cell (child 9) is colored by comparing the live price with the
                // midpoint.
                applyPriceColor(textViewValue, lastPrice, clientStock.getMidpoint());
            }
        }
    }

    /**
     * Picks a color from the direction of change. For example, newValue −5 against oldValue 0
     * gives priceLowerColor; equal values keep white.
     */
    private void colorizeChange(TextView textViewPrice, double newValue, double oldValue) {
        int textColor = whiteColor;

        if (newValue < oldValue) {
            textColor = priceLowerColor;
        }
        else if (newValue > oldValue) {
            textColor = priceHigherColor;
        }
        // else same color

        textViewPrice.setTextColor(textColor);
    }

    /**
     * Loads the medium-weight font asset through TypefaceCache with the base context.
     */
    private void applyClearSansFont(TextView view) {
        view.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", this.getBaseContext()));
    }

    /**
     * Reads the selected client's stock map, copies it into a TreeMap so the rows come out sorted
     * by key, and passes the list to renderStocks.
     */
    private void loadStocks(String clientId) {

        TypedList<Metrics> clientStocks = new TypedList<Metrics>();
        this.clientStockMap = this.clientManager.getClientStocks(this.selectedClientId);

        Map<String, Metrics> pendingStockMap = new TreeMap<String, Metrics>(this.clientStockMap);

        Iterator<Metrics> clientStockIterator =  pendingStockMap.values().iterator();

        if (clientStockIterator != null) {

            while (clientStockIterator.hasNext()) {
                Metrics clientStock = clientStockIterator.next();
                clientStocks.add(clientStock);
            }
            this.renderStocks(clientStocks);
        }
    }

    /**
     * Binds all views and creates postHandler and loadingDialog. onCreate calls it first because
     * every later init method uses these fields.
     */
    private void loadColors() {
        this.clientSpinner = (Spinner) findViewById(R.id.cboPFClientID);
        this.refreshButton = (Button) findViewById(R.id.btnPFRefresh);
        this.cashBalanceText = (TextView) findViewById(R.id.txtPFAC);
        this.netAccountText = (TextView) findViewById(R.id.txtPFNetAC);
        this.tradingLimitText = (TextView) findViewById(R.id.txtPFLimit);
        this.buyText = (TextView) findViewById(R.id.txtPFBuy);
        this.sellText = (TextView) findViewById(R.id.txtPFSell);
        this.bidText = (TextView) findViewById(R.id.txtPFBid);
        this.offerText = (TextView) findViewById(R.id.txtPFOffer);
        this.depositText = (TextView) findViewById(R.id.txtPFDeposit);
        this.stockPortfolioTable = (TableLayout) findViewById(R.id.tblPFStockPortfolio);
        this.stockPortfolioHeader = (TableRow) findViewById(R.id.trPFStockPortfolioHeader);
        this.marketValueText = (TextView) findViewById(R.id.txtPFMrktValue);
        this.equityText = (TextView) findViewById(R.id.txtPFEquity);
        // pinButton and messageView are inherited fields that are bound here.
        this.pinButton = (Button) findViewById(R.id.btnLogoutPin);

        this.messageView = (TextView) findViewById(R.id.lblFrmTitle);
        this.messageView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", this.getBaseContext()));
        this.messageView.setTextColor(Color.WHITE);
        this.messageView.setText("Portfolio");

        this.postHandler = new Handler();

        int screenHeight =  this.initApplication();

        ScrollView stockPortfolioPanel = (ScrollView)findViewById(R.id.sVStockPortfolio);
        LinearLayout.LayoutParams coordinates = (LinearLayout.LayoutParams)stockPortfolioPanel.getLayoutParams();
        // Gives the scroll panel a bottom margin of 90 dp in pixels.
        coordinates.setMargins(0, 0, 0, screenHeight);
        this.loadingDialog = new ProgressDialog(this);
    }

    /**
     * Registers the quote listener. Each quote whose title is in clientStockMap is bundled with
     * its stock entry and sent to quoteHandler5. Because the Handler was made in onCreate,
     * updateStockRow runs on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private void initClientManager() {
        this.quoteHandler5 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                FieldParser pfStreamer = (FieldParser) bundle.getSerializable("QUOTE_DATA");
                Metrics clientStock = (Metrics) bundle.getSerializable("CLIENT_STOCK_DATA");
                updateStockRow(pfStreamer, clientStock);
            }
        };

        this.quoteListener = new NoticeHandler(){

            @Override
            public void handle(Object o, SourceLink sourceLink) {
                final FieldParser pfStreamer = sourceLink.getSource();

                // The field is read once into a local, so the null check and the get below use the
                // same map even if loadStocks replaces it.
                HashMap<String, Metrics> stockMap = clientStockMap;
                Metrics clientStock = stockMap == null ? null : (Metrics) stockMap.get(pfStreamer.getTitle());

                if(clientStock == null) return;

                Message msg = new Message();
                Bundle bundle = new Bundle();

                bundle.putSerializable("QUOTE_DATA", pfStreamer);
                bundle.putSerializable("CLIENT_STOCK_DATA", clientStock);
                msg.setData(bundle);

                quoteHandler5.sendMessage(msg);
            }
        };
        clientManager.addQuoteListener(quoteListener);
    }

    /**
     * Wires the refresh button, which re-subscribes and resends the account requests, and the PIN
     * logout button.
     */
    private void initSessionService() {
        this.refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Check if there is any client id
                    if (clientSpinner.getSelectedItem() == null) return;

                    // Check if client id is not empty
                    if (clientSpinner.getSelectedItem().equals("")) return;

                    selectedClientId = clientSpinner.getSelectedItem().toString();

                    final String clientId = selectedClientId;
                    // subscribeQuote looks up this fixed code, and sendAmend also sends it.
                    String stockId = "AALI";

                    subscribeQuote(clientId, stockId);
                    refreshPortfolio();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // If the PIN is logged in, a confirm dialog is shown. Yes clears the PIN state and opens
        // Home_new_Activity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it.
        // Otherwise a one-button notice is shown. Both use the errorDialog made by createDialog.
        this.pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginManager.isPinLoggedIn()) {
                    createDialog();
                    PortfolioActivity.this.errorDialog.setCancelable(false);
                    PortfolioActivity.this.errorDialog.setTitle("Logout PIN");
                    PortfolioActivity.this.errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
                    PortfolioActivity.this.errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                loginManager.setPinLoggedIn(false);
                                Intent intent = new Intent(PortfolioActivity.this, Home_new_Activity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                PortfolioActivity.this.startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    PortfolioActivity.this.errorDialog.setButton2("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    createDialog();
                    PortfolioActivity.this.errorDialog.setTitle("Logout PIN");
                    PortfolioActivity.this.errorDialog.setMessage("You don't login pin yet");
                    PortfolioActivity.this.errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                PortfolioActivity.this.errorDialog.show();
            }
        });

    }

    /**
     * Routes trading limit updates through limitHandler to the limit text, and sets the spinner
     * selection listener.
     */
    @SuppressLint("HandlerLeak")
    private void initOrderRequester() {
        this.limitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                double clientLimit = (double) bundle.getDouble("CLIENT_TRADING_LIMIT");
                tradingLimitText.setText(wholeNumberFormat.format(clientLimit));
            }
        };

        this.limitListener = new StatusHandler() {

            @Override
            public void handle(Object o, NoteLink noteLink) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                double clientLimit = noteLink.getNote().getTradingLimit();
                bundle.putDouble("CLIENT_TRADING_LIMIT", clientLimit);
                msg.setData(bundle);
                limitHandler.sendMessage(msg);

            }
        };
        this.clientManager.addStatusListener(limitListener);

        this.clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

                // An empty client entry is ignored and nothing is sent.
                if (clientSpinner.getSelectedItem().toString().equals("")) return;

                String clientId = (String) parent.getItemAtPosition(position);
                selectedClientId = clientId;
                refreshPortfolio();

                final String stockId = "AALI";
                subscribeQuote(clientId, stockId);
                refreshStockData();

                AppConfig.clientPosition = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
    }

    /**
     * A tap on a stock code stores that code in AppConfig.lastSearch and opens the options menu.
     * onOptionsItemSelected reads the code to decide whether a buy or sell is allowed.
     */
    private void initPortfolioRequester() {

        this.stockIdClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.lastSearch = ((TextView) view.findViewWithTag("PF_STOCK_ID")).getText().toString();
                openOptionsMenu();
            }
        };
    }

    /**
     * Each cash packet only triggers a redraw: its content is ignored, and initMessageListeners
     * reads the valuation again from clientManager.
     */
    @SuppressLint("HandlerLeak")
    private void initFavoriteRequester() {

        this.summaryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                initMessageListeners();
            }
        };
        this.summaryListener = new PacketHandler() {

            @Override
            public void handle(Object o, ShelfLink shelfLink) {
                summaryHandler.sendEmptyMessage(0);
            }
        };
        this.clientManager.addCashListener(summaryListener);
    }


    /**
     * When the client stock list listener fires, the handler dismisses the loading dialog and
     * rebuilds the table through loadStocks.
     */
    @SuppressLint("HandlerLeak")
    private void reloadTradingData() {

        this.clientChangeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if(!loadingDialog.equals(null)) loadingDialog.dismiss();

                String clientId = clientSpinner.getSelectedItem().toString();
                loadStocks(clientId);
            }
        };

        this.clientListener = new PingHandler() {
            @Override
            public void handle(Object o, ImageLink imageLink) {
                clientChangeHandler.sendEmptyMessage(0);
            }
        };

        this.clientManager.addPingListener(clientListener);
    }

    /**
     * Uses a prepared Intent from intentsByName. An unknown name returns null, and putExtras then
     * throws.
     */
    @Override
    protected void startActivityWithExtras(String activityName, Bundle extras) {
        Intent activity = intentsByName.get(activityName);

        activity.putExtras(extras);

        startActivity(activity);
    }

    /**
     * Rebuilds the whole table. It clears every view, re-adds the header so index 0 stays the
     * header that other loops skip, then requests a quote and adds a row for each stock. Prices
     * start at the closing price until quotes arrive. An exception for one stock skips only that
     * stock. The method then recalculates totals and runs the updateFavorite pass.
     */
    public void renderStocks(TypedList<? extends Metrics> clientStocks) {

        TableRow tableRow;

        stockPortfolioTable.removeAllViewsInLayout();
        stockPortfolioTable.addView(this.stockPortfolioHeader);

        Message msg = new Message();
        Bundle bundle = new Bundle();

        int stockCount = clientStocks.size();

        for (int i = 0; i < stockCount; i++) {

            try {
                Metrics clientStock = clientStocks.get(i);
                clientManager.requestQuote(clientStock.getCode());
                StatusRecord stockProfile = clientManager.getStock(clientStock.getCode());

                double lotSize =  stockProfile == null ? 0 : stockProfile.getPower();

                // Lot size comes from the stock record, with 100 used when the stock is unknown or
                // reports 0.
                if(lotSize == 0) lotSize = 100;

                String remarks = extractAccountDigits(stockProfile == null ? null : stockProfile.getState());

                double closingPrice = 0.0;
                closingPrice = (stockProfile == null ? 0.0 : stockProfile.getTorque());

                // The last price starts as the close, so the first figures use the close until
                // updateStockRow applies a quote.
                double lastPrice = closingPrice;

                double marketValue = (clientStock.getTrades()+clientStock.getLow()-clientStock.getVolume())*lastPrice;
                totalCost =  clientStock.getBeta();
                double unrealizedGain = marketValue-totalCost;
                double turnoverOrig = clientStock.getTurnover();
                turnoverOrig = Math.abs(turnoverOrig);
                // Balance subtracts the absolute turnover, and portfolio does not. For example,
                // trades 1,000, low 500, volume 0 and turnover −300 with lot size 100 give a
                // balance of 12 lots and a portfolio of 15 lots.
                double sharesBalance = ((clientStock.getTrades()+clientStock.getLow()-clientStock.getVolume()-turnoverOrig)/lotSize);
                double sharesPortfolio = ((clientStock.getTrades()+clientStock.getLow()-clientStock.getVolume())/lotSize);
                double unrealizeGainPercentage = unrealizedGain/totalCost*100;


                // Only stocks with a nonzero portfolio quantity get a row; the balance alone may
                // be zero.
                if ((sharesPortfolio != 0)) {
                    tableRow = (TableRow) this.getLayoutInflater().inflate(R.layout.cmp_stockportfolio, null);

                    TextView stockIdTextView = (TextView) tableRow.findViewWithTag("PF_STOCK_ID");
                    stockIdTextView.setText(clientStock.getCode());
                    stockIdTextView.setOnClickListener(this.stockIdClickListener);

                    TextView remarksTextView = (TextView) tableRow.findViewWithTag("REMARKS");
                    remarksTextView.setText(remarks);

                    TextView sharesTextView = (TextView) tableRow.findViewWithTag("PF_SHARES");
                    sharesTextView.setText(wholeNumberFormat.format(clientStock.getYieldRate()));

                    TextView sharesBalanceTextView = (TextView) tableRow.findViewWithTag("PF_NET_BAL");
                    // Lots are floored, so 12.7 shows as 12.
                    sharesBalanceTextView.setText(wholeNumberFormat.format(Math.floor(sharesBalance)));

                    TextView averagePriceTextView = (TextView) tableRow.findViewWithTag("PF_AVG_PRICE");


                    averagePriceTextView.setText(twoDecimalFormatAlt.format(clientStock.getOpen()));
                    applyPriceColor(averagePriceTextView, clientStock.getOpen(), closingPrice);

                    TextView unrealizedGainTextView = (TextView) tableRow.findViewWithTag("PF_UNREALIZED");
                    unrealizedGainTextView.setText(wholeNumberFormat.format(unrealizedGain));

                    applyPriceColor(unrealizedGainTextView, unrealizedGain,0);

                    TextView unrealizedGainPercentageTextView = (TextView) tableRow.findViewWithTag("PF_UNREALIZED_PER");
                    // The percentage is formatted as a whole number here, while updateStockRow
                    // shows it with two decimals.
                    unrealizedGainPercentageTextView.setText(wholeNumberFormat.format(unrealizeGainPercentage)+"%");

                    applyPriceColor(unrealizedGainPercentageTextView, unrealizedGain,0);

                    TextView marketValueTextView = (TextView) tableRow.findViewWithTag("PF_MARKET_VALUE");
                    marketValueTextView.setText(wholeNumberFormat.format(marketValue));

                    colorizeChange(marketValueTextView,unrealizedGain,0);

                    TextView purchaseValueTextView = (TextView) tableRow.findViewWithTag("PF_VALUE");
                    purchaseValueTextView.setText(wholeNumberFormat.format(clientStock.getBeta()));

                    colorizeChange(purchaseValueTextView,unrealizedGain,0);

                    TextView textViewValue = (TextView) tableRow.findViewWithTag("PF_CLOSE_PRC");
                    textViewValue.setText(wholeNumberFormat.format(lastPrice));
                    // lastPrice still equals closingPrice at this point, so the color is compared
                    // against an equal value.
                    applyPriceColor(textViewValue, lastPrice, closingPrice);

                    stockPortfolioTable.addView(tableRow);
                }
            } catch (Exception ex) {}
        }
        recalcTotals();
        showSessionExpired();
    }

    /**
     * Sends an amend for the client only when clientManager knows stockId. It passes the stock
     * record's voltage with the fixed codes shown; an unknown stock sends nothing.
     */
    protected void subscribeQuote(String clientId, String stockId) {

        StatusRecord status = clientManager.getStock(stockId);

        if(status == null) return;

        orderRequester.sendAmend(clientId, status.getVoltage(), "AALI", "RG");
    }


    /**
     * After the base class shows the message, a not-logged-on message makes it subscribe again for
     * the selected client. Empty or missing selections are skipped.
     */
    @Override
    protected void showMessage(final String message) {
        super.showMessage(message);

        try {
            if (message.contains("You are not logged on to this server.")){

                // Check if there is any client id
                if (clientSpinner.getSelectedItem() == null) return;

                // Check if client id is not empty
                if (clientSpinner.getSelectedItem().equals("")) return;

                selectedClientId = clientSpinner.getSelectedItem().toString();

                final String clientId = selectedClientId;
                String stockId = "AALI";

                subscribeQuote(clientId, stockId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Inflates the toolbar into the root with a top margin of getSidebarOffset and sets each
     * button's icon; the portfolio button gets the focused icon. The base setup runs only after
     * the toolbar is in the view tree.
     */
    @Override
    protected void setupMenuButtons() {

        ViewGroup root = (ViewGroup)this.findViewById(R.id.llRootPortfolio);

        View toolbar = LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, this.getSidebarOffset(), 0, 0);
        toolbar.setLayoutParams(params);

        root.addView(toolbar);

        Button quotesButton = (Button)this.findViewById(R.id.btnTBQuotes);
        quotesButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_icon_orderlist));

        Button orderBookButton = (Button)this.findViewById(R.id.btnTBOrderBook);
        orderBookButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_icon_orderbook));

        Button homeButton = (Button)this.findViewById(R.id.btnTBHome);
        homeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_icon_home));

        Button orderButton = (Button)this.findViewById(R.id.btnTBOrder);
        orderButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_icon_order));

        Button portfolioButton = (Button)this.findViewById(R.id.btnTBMyAccount);
        portfolioButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_icon_myaccount_focus));

        super.setupMenuButtons();
    }

    /**
     * Calls deleteFavorite for every stock row before leaving; onDestroy repeats the same pass.
     */
    @Override
    public void onBackPressed() {
        int stockCount = stockPortfolioTable.getChildCount();
        for (int i = 1; i < stockCount; ++i) {
            TableRow row = (TableRow)stockPortfolioTable.getChildAt(i);
            TextView stockId = (TextView)row.getChildAt(0);
            deleteFavorite(stockId.getText().toString());
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The font factory is set before super.onCreate and setContentView because a LayoutInflater
     * accepts a factory only once and before any inflation. loadColors must run before the other
     * init steps. refreshPortfolio sends the first requests, and showLoading shows the dialog that
     * the client stock list listener later dismisses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view = createCustomView(name, context, attrs);
                // Every inflated TextView, including subclasses such as Button, gets the font.
                if(view instanceof TextView) {
                    applyClearSansFont((TextView)view);
                }
                return view;
            }
        });
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_portfolio);

        loadColors();
        setupMenuButtons();
        loadClientSpinner();

        initOrderRequester();
        initMessageListeners();

        initFavoriteRequester();

        reloadTradingData();

        initSessionService();
        initClientManager();

        initPortfolioRequester();

        refreshPortfolio();
        showLoading();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.portfolio_menu, menu);
        return true;
    }

    /**
     * Removes all four listeners so clientManager stops calling this activity's handlers after it
     * is gone.
     */
    @Override
    protected void onDestroy() {
        int stockCount = stockPortfolioTable.getChildCount();
        for (int i = 1; i < stockCount; ++i) {
            TableRow row = (TableRow)stockPortfolioTable.getChildAt(i);
            TextView stockId = (TextView)row.getChildAt(0);
            deleteFavorite(stockId.getText().toString());
        }

        if(this.limitListener != null) this.clientManager.removeStatusListener(limitListener);
        if(this.summaryListener != null) this.clientManager.removeCashListener(this.summaryListener);
        if(this.clientListener != null) this.clientManager.removePingListener(this.clientListener);
        if(this.quoteListener != null)this.clientManager.removeQuoteListener(this.quoteListener);

        super.onDestroy();
    }

    /**
     * Buy and sell first set screenAfterPin. They stop with a warning when lastSearch contains
     * "-R" after its first character; for example "ABC-R" gives index 3 and is refused, while "-R"
     * at index 0 passes. Next a missing PIN login opens LoginPin. Only then is Order opened with
     * the order command.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Bundle extras;

        if (id == R.id.mnuOrdBuy) {

            AppConfig.screenAfterPin = "HomeBuy";
            extras = new Bundle();
            extras.putString("order.command", "BUY");

            if(AppConfig.lastSearch.indexOf("-R") > 0){
                createDialog();
                this.errorDialog.setCancelable(false);
                this.errorDialog.setTitle("Buy Warning");
                this.errorDialog.setMessage("Only for Regular Market");
                this.errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                this.errorDialog.show();
                return false;

            }

            if (loginManager.isPinLoggedIn() == false){
                openActivity("LoginPin");
                return false;
            }

        } else if (id == R.id.mnuOrdSell) {

            AppConfig.screenAfterPin = "HomeSell";
            extras = new Bundle();
            extras.putString("order.command", "SELL");
            if(AppConfig.lastSearch.indexOf("-R") > 0){
                createDialog();
                this.errorDialog.setCancelable(false);
                this.errorDialog.setTitle("Sell Warning");
                this.errorDialog.setMessage("Only for Regular Market");
                this.errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                this.errorDialog.show();
                return false;
            }

            if (loginManager.isPinLoggedIn() == false){
                openActivity("LoginPin");
                return false;
            }

        } else {

            return super.onOptionsItemSelected(item);
        }

        this.startActivityWithExtras("Order", extras);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets FLAG_SECURE from the first pause onward, which keeps the window out of screenshots
        // and non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        // The PIN button color and client selection are restored before the base resume runs.
        updatePinButtonColor();
        restoreSelection();
        super.onResume();
    }
}
