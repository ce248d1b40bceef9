/*
 * Shows a client's stock holdings as a table and keeps each row's market value, unrealized and
 * price cells current as quotes arrive. onCreate installs a font-applying view factory, binds the
 * table, builds the quote, ping and row-click listeners, then sends a request with today's date
 * and the account name. Each ping is passed to the UI thread, which reloads the holdings for the
 * client ID in the intent, sorts them by key and rebuilds the rows. Quotes reach updateRow only
 * for stocks in clientStocks, which only the ping path fills. Tapping a row returns its stock
 * code; onDestroy unregisters both listeners and clears each row's favorite.
 */
package sts.android.mone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.PingHandler;
import com.a.b.holders.ImageLink;
import com.a.b.holders.SourceLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.Metrics;
import com.trading.app.data.model.StatusRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import sts.android.mone.AppConfig;
import com.a.b.c.f.list.TypedList;

public class StockPortfolioDialogActivity extends BaseActivity {

  /**
   * Tries the tag name as given, then with the android.widget. prefix, so a bare widget name such
   * as TextView can resolve; if both fail it returns null, and the inflater then builds the view
   * itself.
   */
  private View createView(String paramString,
                          Context paramContext, AttributeSet paramAttributeSet) {
    LayoutInflater inflater = LayoutInflater.from(paramContext);
    View view;
    try {
      view = inflater.createView(paramString, null, paramAttributeSet);
    } catch (Exception ex) {
      try {
        view = inflater.createView("android.widget." + paramString, null,
            paramAttributeSet);
      } catch (Exception ex1) {
        view = null;
      }
    }

    return view;
  }

  private TableLayout table;
  /**
   * Kept so populateTable can put the header back after clearing the table; the header stays at
   * index 0, which is why the row loops start at 1.
   */
  private TableRow headerRow;

  private void initApplication() {
    table = (TableLayout) findViewById(R.id.tblPFStockPortfolioDlg);
    headerRow = (TableRow) table.findViewById(R.id.trPFStockPortfolioHeader);
  }

  private NoticeHandler quoteListener;
  private Handler quoteHandler6;
  /**
   * The handler is created here on the UI thread before the listener is registered, so every
   * forwarded quote is handled on that thread.
   */
  private void initOrderRequester() {
    // Quote updates arrive off the UI thread and are passed to the handler
    quoteHandler6 = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        FieldParser quote = (FieldParser) bundle.getSerializable("QUOTE_DATA");
        Metrics holding = (Metrics) bundle.getSerializable("CLIENT_STOCK_DATA");

        updateRow(quote, holding);
      }
    };

    quoteListener = new NoticeHandler() {
      @Override
      public void handle(Object sender, SourceLink args) {
        FieldParser quote = args.getSource();

        // The holdings are loaded on the first price ping; quotes before it are dropped.
        HashMap<String, Metrics> stocks = clientStocks;
        // Quotes are matched to holdings by title against the map key; a stock not in the map is
        // ignored.
        Metrics holding = stocks == null ? null : stocks.get(quote.getTitle());
        if (holding == null) {
          return;
        }

        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QUOTE_DATA", quote);
        bundle.putSerializable("CLIENT_STOCK_DATA", holding);
        msg.setData(bundle);

        // Posting rather than calling updateRow directly keeps all table edits on the thread that
        // owns the views.
        quoteHandler6.sendMessage(msg);
      }
    };

    clientManager.addQuoteListener(quoteListener);
  }

  private double unrealized = 0.0d;
  /**
   * Finds the first row whose first cell equals the quote title, skipping the header at index 0,
   * and rewrites cells 5, 6 and 7. It relies on market value, unrealized and price sitting at
   * those positions in the row layout.
   */
  private void updateRow(FieldParser quote, Metrics holding) {
    int rowCount = table.getChildCount();
    for(int i = 1; i < rowCount; i++) {
      TableRow row = (TableRow) table.getChildAt(i);
      String stockID = ((TextView) row.getChildAt(0)).getText().toString();
      if (!stockID.equals(quote.getTitle())) {
        continue;
      }

      StatusRecord upd = clientManager.getStock(holding.getCode());
      // The status record is shared, so it is not changed here; a zero status price stays zero.

      double shares = holding.getTrades() + holding.getLow() - holding.getVolume();

      // Shares above are trades plus low minus volume, the same formula populateTable uses. The
      // price is the first non-zero of tax, depth and the status torque; for example, tax 0 and
      // depth 1.25 give 1.25.
      double price = quote.getTax();
      if (price == 0.0d) {
        price = quote.getDepth();
      }

      if (price == 0.0d) {
        price = upd.getTorque();
      }

      // For example, price 1.25 and 900 shares give a market value of 1125; with a beta of 1000,
      // the unrealized value is 125.
      double marketValue = price * shares;
      TextView marketValueField = (TextView) row.getChildAt(5);
      marketValueField.setText(wholeNumberFormat.format(marketValue));
      applyPriceColor(marketValueField, marketValue, quote.getDepth());

      TextView unrealizedField = (TextView) row.getChildAt(6);
      double unrealized = marketValue - holding.getBeta();
      unrealizedField.setText(wholeNumberFormat.format(unrealized));
      applyPriceColor(unrealizedField, unrealized, quote.getDepth());

      TextView priceField = (TextView) row.getChildAt(7);
      // The price cell always shows depth, even when tax was the price used above.
      priceField.setText(wholeNumberFormat.format(quote.getDepth()));

      break;
    }
  }


  private HashMap<String, Metrics> clientStocks;
  /**
   * Clears the table, restores the header and adds one row per holding. A quote request and a
   * favorite are registered for each code first, so live updates can follow. An exception for one
   * holding drops only that holding's row.
   */
  private void populateTable(TypedList<? extends Metrics> clientStockList) {
    table.removeAllViewsInLayout();
    table.addView(headerRow);
    int itemCount = clientStockList.size();
    for (int i = 0; i < itemCount; i++) {
      try {
        Metrics clientStock = clientStockList.get(i);
        clientManager.requestQuote(clientStock.getCode());
        updateFavorite(clientStock.getCode());

        StatusRecord updateRecord = clientManager.getStock(clientStock.getCode());

        double tickValue = updateRecord.getTorque();
        // Overwritten for each holding, so after the loop it holds the torque of the last holding
        // whose status record was read.
        AppConfig.lastPrice = tickValue;
        double upp = updateRecord.getPower();
        // A zero power becomes 100 for the skip test below and the NET_BAL cell.
        if (upp == 0.0d) {
          upp = 100;
        }

        double closePrice = updateRecord.getTorque();
        double shares = clientStock.getTrades() + clientStock.getLow() - clientStock.getVolume();
        double mkeValue = updateRecord.getTorque() * shares;
        // Since upp is never zero here, this skips holdings whose share count is zero; for
        // example, trades 100, low 0 and volume 100.
        if ((shares / upp) == 0) {
          continue;
        }

        LayoutInflater childInflater = getLayoutInflater();
        // Each row is inflated fresh and its cells are found by tag. Stock ID, shares and net
        // balance are always set; net balance is yield rate over upp rounded down, so 1550 with a
        // zero power (upp 100) gives 15.
        TableRow row = (TableRow) childInflater.inflate(R.layout.cmp_dlgstockportfolio, null);

        ((TextView) row.findViewWithTag("PF_STOCK_ID")).setText(clientStock.getCode());
        ((TextView) row.findViewWithTag("PF_SHARES")).setText(wholeNumberFormat.format(clientStock.getYieldRate()));
        ((TextView) row.findViewWithTag("PF_NET_BAL")).setText(wholeNumberFormat.format(Math.floor(clientStock.getYieldRate() / upp)));
        TextView avgPrice = ((TextView) row.findViewWithTag("PF_AVG_PRICE"));
        avgPrice.setText(wholeNumberFormat.format(clientStock.getOpen()));
        applyPriceColor(avgPrice, clientStock.getOpen(), tickValue);
        TextView value = (TextView) row.findViewWithTag("PF_VALUE");
        value.setText(wholeNumberFormat.format(clientStock.getBeta()));
        applyPriceColor(value, clientStock.getBeta(), tickValue);
        TextView unrealized = (TextView) row.findViewWithTag("PF_UNREALIZED");
        // The initial unrealized value is close price times shares minus beta; for example, 2.0 ×
        // 1000 − 1800 = 200. The result is also stored in the unrealized field.
        if (unrealized.getText().equals("")) {
          this.unrealized = (closePrice * shares) - clientStock.getBeta();
          unrealized.setText(wholeNumberFormat.format(this.unrealized));
          applyPriceColor(unrealized, this.unrealized, tickValue);
        }

        TextView closingPrice = (TextView) row.findViewWithTag("PF_CLOSE_PRC");
        if (closingPrice.getText().equals("")) {
          closingPrice.setText(wholeNumberFormat.format(updateRecord.getTorque()));
          applyPriceColor(closingPrice, updateRecord.getTorque(), tickValue);
        }

        TextView marketValue = (TextView) row.findViewWithTag("PF_MARKET_VALUE");
        if (marketValue.getText().equals("")) {
          marketValue.setText(wholeNumberFormat.format(mkeValue));
          applyPriceColor(marketValue, mkeValue, tickValue);
        }

        // The shared click listener reads this row's PF_STOCK_ID cell.
        row.setOnClickListener(rowClickListener);
        table.addView(row);
      } catch (Exception ignored) { }
    }
  }

  private void applyFont(TextView textView) {
    // The typeface is fetched by asset path through TypefaceCache for each TextView the factory
    // creates.
    textView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
  }

  private View.OnClickListener rowClickListener;
  /**
   * Must run before the first ping rebuilds the rows, since populateTable attaches this listener
   * to every row.
   */
  private void loadColors() {
    rowClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView tag_id = (TextView) v.findViewWithTag("PF_STOCK_ID");
        // The stock code travels as the result intent's action, not as an extra, so the caller
        // reads it with getAction.
        setResult(Activity.RESULT_OK, (new Intent()).setAction(tag_id.getText().toString()));
        finish();
      }
    };
  }

  private void initClientManager() {
    // Pings are re-posted as an empty message, so initSessionService runs on the thread that
    // created this handler.
    updateHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        initSessionService();
      }
    };

    updateListener = new PingHandler() {
      @Override
      public void handle(Object sender, ImageLink args) {
        updateHandler.sendEmptyMessage(0);
      }
    };

    clientManager.addPingListener(updateListener);
  }

  private PingHandler updateListener;
  private Handler updateHandler;
  private void initSessionService() {
    // Requires a PF_CLIENT_ID extra in the launching intent.
    String clientID = getIntent().getExtras().getString("PF_CLIENT_ID");
    clientStocks = clientManager.getClientStocks(clientID);

    TypedList<Metrics> clientStocks1 = new TypedList<>();

    // Sorted by stock code
    TreeMap<String, Metrics> clientStocksMap = new TreeMap<>(clientStocks);
    try {
      // Pauses the calling thread for half a second before the rows are built.
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    Iterator<?> clientTradeIterator = clientStocksMap.values().iterator();
    if (clientTradeIterator == null) {
      return;
    }

    while (clientTradeIterator.hasNext()) {
      clientStocks1.add((Metrics) clientTradeIterator.next());
    }

    populateTable(clientStocks1);
  }

  private void initPortfolioRequester() {
    AccountFlags accountFlags = clientManager.getAccountFlags();

    // Today's date, in month/day/two-digit-year form, is sent together with the upper-cased
    // account name.
    String today = (new SimpleDateFormat("MM/dd/yy")).format(new Date());
    orderRequester.sendTwoFieldMessage(today, accountFlags.getName().toUpperCase());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Apply the app font to every inflated TextView
    getLayoutInflater().setFactory(new android.view.LayoutInflater.Factory() {
      @Override
      public View onCreateView(String tag, Context context, AttributeSet attributeset) {
        View view = createView(tag, context, attributeset);
        if ((view instanceof TextView)) {
          applyFont((TextView) view);
        }

        return view;
      }
    });
    // The factory is set before super.onCreate and setContentView, so it is in place when the
    // layout inflates; a LayoutInflater accepts only one factory.
    super.onCreate(savedInstanceState);
    setTitle("Bluepine Markets - Stock Portfolio");
    setContentView(R.layout.dlg_stockportfolio);

    // The table must be bound, and the quote and click listeners built, before the ping listener
    // can trigger populateTable.
    initApplication();
    initOrderRequester();
    loadColors();
    initClientManager();
    initPortfolioRequester();
  }

  @Override
  protected void onDestroy() {
    // Starts at 1 to skip the header, clearing the favorite registered for each displayed stock.
    int rowCount = table.getChildCount();
    for(int i = 1; i < rowCount; i++) {
      TableRow row = (TableRow) table.getChildAt(i);
      String stockID = ((TextView) row.getChildAt(0)).getText().toString();
      deleteFavorite(stockID);
    }

    // Unregistering stops further pings and quotes from reaching this activity's handlers once it
    // is gone.
    if (updateListener != null) {
      clientManager.removePingListener(updateListener);
    }

    if (quoteListener != null) {
      clientManager.removeQuoteListener(quoteListener);
    }

    super.onDestroy();
  }
}
