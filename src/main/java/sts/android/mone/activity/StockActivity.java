package sts.android.mone.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.Sector;
import com.trading.app.data.model.StatusRecord;
import com.app.core.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import sts.android.mone.adapter.WatchlistAdapter;
import sts.trading.api.StockApi;
import sts.trading.api.model.NetBuySell;

public class StockActivity extends BaseActivity {

    /**
     * Table shown on screen and its header row.
     */
    private TableLayout tableLayout;
    private TableRow headerRow;

    /**
     * Broker ID of the last row built
     */
    public String brokerId;

    /**
     * Buy lot of the last row built
     */
    public String buyLot;

    /**
     * Buy value of the last row built
     */
    public String buyValue;

    /**
     * Sell lot of the last row built
     */
    public String sellLot;

    /**
     * Sell value of the last row built
     */
    public String sellValue;

    /**
     * Attaches the result table or shows the error
     */
    private Handler resultHandler;

    /**
     * Progress bar
     */
    private ProgressBar progressBar;

    /**
     * Scroll View
     */
    private ScrollView scrollView;

    /**
     * Load button
     */
    private Button loadButton;

    /**
     * Broker code input
     */
    private AutoCompleteTextView brokerInput;

    /**
     * Stock code input
     */
    private AutoCompleteTextView stockInput;

    /**
     * Broker name label
     */
    private TextView brokerNameLabel;

    /**
     * Stock name label
     */
    private TextView stockNameLabel;

    /**
     * Table layout from cmp_stockactivitytable
     */
    private TableLayout resultTable;

    /**
     * Loading flag is used to prevent multiple requests to be initiated
     */
    private boolean loading;


    /**
     * Creates a view from its tag name, falling back to the android.widget package.
     */
    private View createViewFromTag(String name, Context context, AttributeSet attrs) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;

        try {
            view = inflater.createView(name, null, attrs);
        } catch (Exception e) {
            try {
                view = inflater.createView("android.widget." + name, null, attrs);
            } catch (Exception ex) {}
        }
        return view;
    }

    /**
     * Standard setup for this activity.
     */
    private void initApplication() {

        stockInput = (AutoCompleteTextView) findViewById(R.id.txtSAStock);
        brokerInput = (AutoCompleteTextView) findViewById(R.id.txtSABroker);
        brokerNameLabel = (TextView) findViewById(R.id.txtSABrokerName);
        stockNameLabel = (TextView) findViewById(R.id.txtSAStockName);
        loadButton = (Button)findViewById(R.id.btnSALoad);
        tableLayout = (TableLayout) findViewById(R.id.tblStockActivity);
        headerRow = (TableRow) findViewById(R.id.trStockActivityHeader);
        progressBar = (ProgressBar) findViewById(R.id.pgrSDProgress);
        progressBar.setVisibility(View.GONE);
        scrollView = (ScrollView) findViewById(R.id.svStockActivity);
    }

    /**
     * Applies font that is used on this activity.
     */
    private void applyFont(TextView textView) {
        textView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", this));
    }

    /**
     * Fetch stock activity data from Rest.
     */
    private void fetchStockData(final String stockId) {

        if (loading)
            return;

        tableLayout.removeAllViewsInLayout();
        tableLayout.addView(headerRow);

        new Thread(new Runnable() {
            @Override
            public void run() {

                StockApi api = new StockApi("http://203.0.113.10:8081/");

                Message m = new Message();
                Bundle b = new Bundle();

                NetBuySell[] betBuySells;
                try {
                    betBuySells = api.getNetBuySellByBroker(stockId);
                } catch (Exception ex) {
                    b.putInt("ERROR_CODE", 1);
                    b.putString("ERROR_DESC", "Request timeout");
                    m.setData(b);
                    resultHandler.sendMessage(m);
                    loading = false;
                    return;
                }

                String stockId = stockInput.getText().toString();
                if(stockId.equals("")){
                    stockId = "";
                }

                brokerInput.getText().toString().equals("");

                int actionMode = -1;

                if(!stockId.equals("") && !stockId.equals(null)){
                    actionMode = 1;
                }else if(stockId.equals("") && stockId.equals(null)){
                    actionMode = 1;
                }else{
                    actionMode = 0;
                }

                // if error, don't process further.
                if (betBuySells == null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(AlertType.INFORMATION, "Data Not Found !");
                        }
                    });
                    loading = false;
                    return;
                }

                resultHandler.post(new Runnable() {
                                       @Override
                                       public void run() {
                                           progressBar.setVisibility(View.VISIBLE);
                                       }
                                   });

                b.putInt("ERROR_CODE", 0);
                b.putString("ERROR_DESC", "Error success.");

                resultTable = (TableLayout) getLayoutInflater().inflate(R.layout.cmp_stockactivitytable, null);

                // create the table row.
                for (int j = 0; j < betBuySells.length; j++) {

                    if (actionMode == 1) {
                        if (!betBuySells[j].stockId.equals(stockId)) {
                            continue;
                        }
                    }

                    // initialize the table row.
                    TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.cmp_stockactivity, null);

                    // assign stock ID.
                    TextView stockView = (TextView) tableRow.findViewWithTag("SA_STOCK_ID");
                    stockView.setText(betBuySells[j].stockId);
                    applyWhiteColor(stockView);

                    // assign broker ID, either buying or selling broker ID.
                    brokerId = (!betBuySells[j].brokerIdBuy.equals("null")) ? betBuySells[j].brokerIdBuy : betBuySells[j].brokerIdSell;
                    TextView brokerView = (TextView) tableRow.findViewWithTag("SA_BROKER_ID");
                    brokerView.setText(brokerId);
                    applyWhiteColor(brokerView);

                    // assign buy volume.
                    buyLot = (!betBuySells[j].brokerIdBuy.equals("null")) ? integerFormat.format((betBuySells[j].volume / 100.0)) : "";
                    TextView buyLoxView = (TextView) tableRow.findViewWithTag("SA_B_LOT");
                    buyLoxView.setText(buyLot);
                    applyRedColor(buyLoxView);

                    // assign buy value.
                    buyValue = (!betBuySells[j].brokerIdBuy.equals("null")) ? wholeNumberFormat.format((betBuySells[j].value/1000000.0)) : "";
                    TextView buyValView = (TextView) tableRow.findViewWithTag("SA_B_VAL");
                    buyValView.setText(buyValue);
                    applyRedColor(buyValView);


                    // assign sell volume.
                    sellLot = (!betBuySells[j].brokerIdSell.equals("null")) ?  wholeNumberFormat.format((betBuySells[j].volume / 100.0)) : "";
                    TextView sellLotfView = (TextView) tableRow.findViewWithTag("SA_S_LOT");
                    sellLotfView.setText(sellLot);
                    applyGreenColor(sellLotfView);

                    // assign sell value.
                    sellValue = (!betBuySells[j].brokerIdSell.equals("null")) ? wholeNumberFormat.format(betBuySells[j].value/1000000.0) : "";
                    TextView sellValView = (TextView) tableRow.findViewWithTag("SA_S_VAL");
                    sellValView.setText(sellValue);
                    applyGreenColor(sellValView);

                    resultTable.addView(tableRow);
                }

                // post message.
                resultHandler.sendMessage(m);
                loading = false;
            }
        }).start();

        // set flag to lock.
        loading = true;
    }

    /**
     * Sets up the broker suggestion selection.
     */
    private void loadColors() {

        brokerInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String result = (String) adapterView.getItemAtPosition(i);
                String equityCode = result.split(" ")[0].trim();

                // fetch details from client manager
                // and set status text.
                Sector sector = clientManager.getSector(equityCode);
                StringBuffer status = new StringBuffer(sector.getCode());
                brokerInput.setText(status.toString());
                brokerNameLabel.setText(sector.getTitle());
            }
        });
    }

    /**
     * Sets up the stock suggestion selection.
     */
    private void initClientManager() {

        stockInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String result = (String) adapterView.getItemAtPosition(i);
                String equityName = result.split(" ")[0].trim();

                // fetch details from client manager
                // and set status text.
                StatusRecord code = clientManager.getStock(equityName);
                StringBuffer status = new StringBuffer(code.getName());
                stockInput.setText(status.toString());
                stockNameLabel.setText(code.getCode());
            }
        });
    }

    /**
     * Sets up the load button and the input field click handlers.
     */
    private void initSessionService() {

        // Implementing press event.
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (brokerInput.getText().toString().equals("") || brokerInput.getText().toString().length()<2) {

                } else {
                    fetchStockData(brokerInput.getText().toString().toUpperCase());
                }
            }
        });

        stockInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if(stockInput.getText().equals(null)){

                }else{
                    stockInput.selectAll();
                }

                return true;
            }
        });

        stockInput.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(stockInput.getText() != null){
                    stockInput.setText("");
                }
                stockNameLabel.setText("");
            }
        });

        brokerInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if(brokerInput.getText().equals(null)){

                }else{
                    brokerInput.selectAll();
                }

                return true;
            }
        });

        brokerInput.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(brokerInput.getText() != null){
                    brokerInput.setText("");
                }
                brokerNameLabel.setText("");
            }
        });
    }

    /**
     * Sets up the handler that shows the request results.
     */
    private void initOrderRequester() {

        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle bundle = msg.getData();
                int errorCode = bundle.getInt("ERROR_CODE");

                if (errorCode == 0)
                {
                    // post results
                    Logger.log("Attaching table to view");
                    progressBar.setVisibility(View.GONE);
                    scrollView.removeViewAt(0);
                    scrollView.addView(resultTable);

                } else {

                    // set error description in alert.
                    String errorDesc = bundle.getString("ERROR_DESC");
                    showAlert(AlertType.INFORMATION, errorDesc);

                };
            }
        };
    }

    /**
     * Populate broker code list in auto complete text field
     */
    private void initPortfolioRequester() {

        if (brokerInput == null)
            return;

        List<String> accounts = new ArrayList<String>();
        Collection<Sector> values = clientManager.getSectors().values();
        for (Sector value : values) {
            accounts.add(value.getCode());
        }

        Collections.sort(accounts);
        WatchlistAdapter accountAdapter = new WatchlistAdapter(this, R.layout.cmp_stocklistitem, accounts);
        brokerInput.setAdapter(accountAdapter);
    }

    /**
     * Populate stock code list in auto complete text field
     */
    private void initFavoriteRequester() {

        if (stockInput == null)
            return;

        List<String> accounts = new ArrayList<String>();
        Collection<StatusRecord> values = clientManager.getStocks().values();
        for (StatusRecord value : values) {
            accounts.add(value.getName());
        }

        WatchlistAdapter accountAdapter = new WatchlistAdapter(this, R.layout.cmp_stocklistitem, accounts);
        stockInput.setAdapter(accountAdapter);
    }

    /**
     * Standard Android on create method that gets called when the activity initialized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // assign tag view factory.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {

                // custom creating view processes.
                View view = createViewFromTag(name, context, attrs);

                if (view instanceof TextView) {
                    applyFont((TextView) view);
                }

                return view;
            }
        });

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockactivity);

        // initialize the application.
        initApplication();

        // set up the broker suggestions.
        loadColors();

        // set up the stock suggestions.
        initClientManager();

        // set up the button and input handlers.
        initSessionService();

        // load broker list.
        initPortfolioRequester();

        // load stock list.
        initFavoriteRequester();

        // set up the result handler.
        initOrderRequester();
    }
}
