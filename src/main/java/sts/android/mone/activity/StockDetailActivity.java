/*
 * Shows the trades of one stock in a table, optionally narrowed to a buyer code, a seller code or
 * both. onCreate installs a layout factory that sets a font on each inflated TextView, binds the
 * views, wires the input listeners, fills the suggestion lists and creates the Handler. The load
 * button calls loadStockDetail, which fetches trades on a worker thread, builds a fresh table
 * off-screen and posts a Message that the Handler turns into either an attached table or an alert.
 * The loading flag keeps a second load from starting while one runs.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.Sector;
import com.trading.app.data.model.StatusRecord;
import com.app.core.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import sts.android.mone.adapter.WatchlistAdapter;
import sts.trading.api.StockApi;
import sts.trading.api.model.Trade;

public class StockDetailActivity extends BaseActivity {
	// Private data
	private TextView stockNameView;
	/**
	 * Name labels filled with the title of the sector picked in the buyer or seller suggestion
	 * list, and cleared when that input is touched.
	 */
	private TextView buyerNameView;
	private TextView sellerNameView;
	private Button loadButton;
	private LinearLayout childLayout;
	private TableLayout stockDetailTable;
	private TableRow tableHeaderRow;
	/**
	 * Created in onCreate on the main thread, so the messages and runnables the worker sends to it
	 * run on the UI thread.
	 */
	private Handler handler;
	private ProgressBar progressBar;
	private ScrollView scrollView;
	/**
	 * Table built by the worker thread and handed to the Handler through this field, not through
	 * the message.
	 */
	private TableLayout detailTable;
	/**
	 * Set after the worker starts and cleared by the worker when it ends; loadStockDetail returns
	 * at once while it is true.
	 */
	private boolean loading;
	/**
	 * 24-hour time of each trade, for example 14:05:09.
	 */
	private SimpleDateFormat timeFormat2 = new SimpleDateFormat("HH:mm:ss");

	// Input fields
	protected AutoCompleteTextView buyerInput;
	protected AutoCompleteTextView sellerInput;
	private AutoCompleteTextView stockInput;

	// Private methods
	/**
	 * Creates a view by name, falling back to the android.widget package.
	 * 
	 * @param name View name.
	 * @param context View context.
	 * @param attrs Attribute set.
	 * @return The created view, or null if it cannot be created.
	 */
	private View createView(String name, Context context, AttributeSet attrs) {
		// The bare name is tried first, which works for fully qualified custom views; plain tags
		// such as "TextView" fail there and are retried with the android.widget prefix. Returning
		// null lets the inflater create the view itself.
		LayoutInflater li = LayoutInflater.from(context);
		View view;
		try {
			view = li.createView(name, null, attrs);
		} catch (Exception e) {
			try {
				view = li.createView("android.widget." + name, null, attrs);
			} catch (Exception ex) {
				view = null;
			}
		}
		return view;
	}

	/**
	 * Binds the layout views.
	 */
	private void initApplication() {
		stockInput = (AutoCompleteTextView) findViewById(R.id.txtSDStock);
		loadButton = (Button) findViewById(R.id.btnSDLoad);
		buyerInput = (AutoCompleteTextView) findViewById(R.id.txtSDBuyer);
		sellerInput = (AutoCompleteTextView) findViewById(R.id.txtSDSeller);
		stockNameView = (TextView) findViewById(R.id.txtSDStockName);
		buyerNameView = (TextView) findViewById(R.id.txtSDBuyerName);
		sellerNameView = (TextView) findViewById(R.id.txtSDSellerName);
		childLayout = (LinearLayout) findViewById(R.id.llSDChild);
		stockDetailTable = (TableLayout) findViewById(R.id.tblStockDetail);
		tableHeaderRow = (TableRow) findViewById(R.id.trStockDetailHeader);
		progressBar = (ProgressBar) findViewById(R.id.pgrSDProgress);
		progressBar.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.svStockDetail);
	}

	/**
	 * Apply font.
	 * 
	 * @param tv Text view.
	 */
	private void applyFont(TextView tv) {
		// Called by the layout factory for every TextView it creates, so all text in the layout
		// gets this typeface.
		tv.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}

	/**
	 * Load stock detail.
	 * 
	 * @param stockCode Stock code.
	 */
	private void loadStockDetail(final String stockCode) {
		if (loading) return;
		// Resets the on-screen table to its header row only; the new rows go into a separate table
		// built by the worker.
		stockDetailTable.removeAllViewsInLayout();
		stockDetailTable.addView(tableHeaderRow);
		new Thread(new Runnable() {
			public void run() {
				StockApi si = new StockApi("http://203.0.113.10:8081/");
				// The start is midnight on 1 January of year 1000 and the end (cal2 below)
				// midnight on 31 December 9999, so the request spans every trade date.
				Calendar cal1 = Calendar.getInstance();
				cal1.set(Calendar.AM_PM, Calendar.AM);
				cal1.set(Calendar.DAY_OF_MONTH, 1);
				cal1.set(Calendar.MONTH, 0);
				cal1.set(Calendar.YEAR, 1000);
				cal1.set(Calendar.HOUR, 0);
				cal1.set(Calendar.MINUTE, 0);
				cal1.set(Calendar.SECOND, 0);
				cal1.set(Calendar.MILLISECOND, 0);

				Date startTime = cal1.getTime();
				Calendar cal2 = Calendar.getInstance();
				cal2.set(Calendar.AM_PM, Calendar.AM);
				cal2.set(Calendar.DAY_OF_MONTH, 31);
				cal2.set(Calendar.MONTH, 11);
				cal2.set(Calendar.YEAR, 9999);
				cal2.set(Calendar.HOUR, 0);
				cal2.set(Calendar.MINUTE, 0);
				cal2.set(Calendar.SECOND, 0);
				cal2.set(Calendar.MILLISECOND, 0);

				Date endTime = cal2.getTime();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				Trade[] trades = null;
				// On any exception a message with code 1 and the timeout text goes to the Handler,
				// loading is cleared and the worker ends without building a table.
				try {
					trades = si.getTrades(stockCode, startTime, endTime);
				} catch (Exception e) {
					bundle.putInt("ERROR_CODE", 1);
					bundle.putString("ERROR_DESC", "Request timeout");
					msg.setData(bundle);
					handler.sendMessage(msg);
					loading = false;
					return;
				}
				int mode = -1;

				// Only the first two characters of each input are used as the code, for example
				// "AB Some Broker" gives "AB"; an empty input stays empty.
				String buyerCode = buyerInput.getText().toString();
				if (buyerCode.equals("")) buyerCode = "";
				else buyerCode = buyerCode.substring(0, Math.min(2, buyerCode.length()));
				String sellerCode = sellerInput.getText().toString();
				if (sellerCode.equals("")) sellerCode = "";
				else sellerCode = sellerCode.substring(0, Math.min(2, sellerCode.length()));

				// Mode 0 keeps all trades, 1 filters on buyer, 2 on seller, 3 on both. For example
				// buyer "AB" and seller empty give mode 1, so only trades whose buyer equals "AB"
				// are shown.
				if (buyerCode.equals("") && sellerCode.equals(""))
					mode = 0;
				else if (buyerCode.equals("") == false && sellerCode.equals("") == true)
					mode = 1;
				else if (buyerCode.equals("") == true && sellerCode.equals("") == false)
					mode = 2;
				else if (buyerCode.equals("") == false && sellerCode.equals("") == false) mode = 3;

				// A null result only shows an alert on the UI thread; no message is sent, so the
				// table is not replaced.
				if (trades == null) {
					handler.post(new Runnable() {
						public void run() {
							showAlert(AlertType.INFORMATION, "Data Not Found !");
						}
					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							progressBar.setVisibility(View.VISIBLE);
						}
					});
					bundle.putInt("ERROR_CODE", 0);
					bundle.putString("ERROR_DESC", "Error success.");
					// A new table is inflated for each load and stays off-screen until the Handler
					// attaches it.
					detailTable = (TableLayout) getLayoutInflater().inflate(R.layout.cmp_stockdetailtable, null);
					for (int i = 0, len = trades.length; i < len; i++) {
						// A continue skips the trade; mode 0 matches no case, so every trade
						// becomes a row.
						switch (mode) {
						case 1:
							if (trades[i].buyer.equals(buyerCode) == false) continue;
							break;
						case 2:
							if (trades[i].seller.equals(sellerCode) == false) continue;
							break;
						case 3:
							if (trades[i].buyer.equals(buyerCode) == false
									|| trades[i].seller.equals(sellerCode) == false) continue;
							break;
						}
						TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.cmp_stockdetail, null);
						StatusRecord sr = clientManager.getStock(trades[i].stockId);
						// A power of zero is replaced by 100.0 on the record held by
						// clientManager, so the change is seen by any later reader of that record.
						if (sr.getPower() == 0) sr.setPower(100.0);
						TextView col1 = (TextView) row.findViewWithTag("SD_STOCK_ID");
						col1.setText(trades[i].stockId);
						applyWhiteColor(col1);
						TextView col2 = (TextView) row.findViewWithTag("SD_BUYER");
						col2.setText(trades[i].buyer);
						applyWhiteColor(col2);
						TextView col3 = (TextView) row.findViewWithTag("SD_SELLER");
						col3.setText(trades[i].seller);
						applyWhiteColor(col3);
						TextView col4 = (TextView) row.findViewWithTag("SD_PRICE");
						col4.setText(wholeNumberFormat.format(trades[i].price));
						// Price and lot cells are coloured by comparing the trade price with the
						// stock's torque value.
						applyPriceColor(col4, trades[i].price, sr.getTorque());
						TextView col5 = (TextView) row.findViewWithTag("SD_LOT");
						// Lots are volume divided by 500, so a volume of 1500 shows as 3; the next
						// column is volume in thousands, so 2500 gives 2.5 before formatting.
						col5.setText(wholeNumberFormat.format(trades[i].volume / 500.0));
						applyPriceColor(col5, trades[i].price, sr.getTorque());
						TextView col6 = (TextView) row.findViewWithTag("SD_VOL(K)");
						col6.setText(wholeNumberFormat.format(trades[i].volume / 1000.0));
						applyWhiteColor(col6);
						TextView col7 = (TextView) row.findViewWithTag("SD_TIME");
						col7.setText(timeFormat2.format(trades[i].tradeTime));
						applyWhiteColor(col7);
						detailTable.addView(row);
					}
					// The message data is set only in the failure path, so here it is empty;
					// Bundle.getInt returns 0 for a missing key, which sends the Handler down its
					// success branch.
					handler.sendMessage(msg);
				}
				// Cleared after the rows are built so the next press of load can start a new
				// request.
				loading = false;
			}
		}).start();
		// Set on the UI thread right after the worker starts.
		loading = true;
	}

	/**
	 * Sets up buyer and seller selection from the suggestion lists.
	 */
	private void loadColors() {
		// A picked suggestion's first space-separated token is taken as the sector code, for
		// example "AB Some Title" gives "AB"; the input is replaced by that code and the label by
		// the sector title.
		buyerInput.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Pauses the UI thread for 200 ms before updating; if interrupted, the trace
					// is printed and the input and label are left unchanged.
					Thread.sleep(200);
					Object string = parent.getItemAtPosition(position);
					String code = ((String) string).split(" ")[0];
					code = code.trim();
					Sector si = clientManager.getSector(code);

					StringBuffer sb = new StringBuffer(si.getCode());
					buyerInput.setText(sb.toString());
					buyerNameView.setText(si.getTitle());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

		// Same selection handling as the buyer input, writing to the seller input and label.
		sellerInput.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Thread.sleep(200);
					Object string = parent.getItemAtPosition(position);
					String code = ((String) string).split(" ")[0];
					code = code.trim();
					Sector
							si = clientManager.getSector(code);
					StringBuffer sb = new StringBuffer(si.getCode());
					sellerInput.setText(sb.toString());
					sellerNameView.setText(si.getTitle());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets up stock selection from the suggestion list.
	 */
	private void initClientManager() {
		// The first token of the picked entry is looked up as a stock; the input then shows the
		// stock's name and the label its code.
		stockInput.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object string = parent.getItemAtPosition(position);
				String code = ((String) string).split(" ")[0];
				code = code.trim();
				StatusRecord si = clientManager.getStock(code);
				StringBuffer sb = new StringBuffer(si.getName());
				stockInput.setText(sb.toString());
				stockNameView.setText(si.getCode());
			}
		});
	}

	/**
	 * Sets up the load button and the long-click and touch handlers of the inputs.
	 */
	private void initSessionService() {
		loadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Input that is shorter than three characters after trimming is ignored; otherwise
				// the trimmed text is upper-cased, for example " abc " becomes "ABC", and used as
				// the stock code.
				if (stockInput.getText().toString().equals("") == true
						&& stockInput.getText().toString().equals(null) == true) {
					return;
				}
				if (stockInput.getText().toString().trim().length() < 3) {
					return;
				}
				String stockCode = stockInput.getText().toString().trim().toUpperCase();
				loadStockDetail(stockCode);
			}
		});

		// Long-pressing an input selects all its text; returning true consumes the event.
		stockInput.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (stockInput.getText().equals(null) == false) {
					stockInput.selectAll();
				}
				return true;
			}
		});

		buyerInput.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (buyerInput.getText().equals(null) == false) {
					buyerInput.selectAll();
				}
				return true;
			}
		});

		sellerInput.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (sellerInput.getText().equals(null) == false) {
					sellerInput.selectAll();
				}
				return true;
			}
		});

		// Any touch clears the input and its label; returning false leaves the touch to the view
		// for focus and cursor handling.
		stockInput.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (stockInput.getText().toString().equals(null) == false) {
					stockInput.setText("");
					stockNameView.setText("");
				}
				return false;
			}
		});

		buyerInput.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (buyerInput.getText().toString().equals(null) == false) {
					buyerInput.setText("");
					buyerNameView.setText("");
				}
				return false;
			}
		});

		sellerInput.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (sellerInput.getText().toString().equals(null) == false) {
					sellerInput.setText("");
					sellerNameView.setText("");
				}
				return false;
			}
		});
	}

	/**
	 * Fills the buyer and seller suggestion lists with sorted codes.
	 */
	private void initOrderRequester() {
		// Returns only when both inputs are missing.
		if ((buyerInput == null & sellerInput == null) == true) return;

		// Sector codes are sorted alphabetically, and one adapter instance serves both the buyer
		// and seller inputs.
		List<String> stocks = new ArrayList<String>();
		for (Iterator<Sector> i = clientManager.getSectors().values().iterator(); i.hasNext();) {
			Sector si = i.next();
			stocks.add(si.getCode());
		}
		Collections.sort(stocks);
		WatchlistAdapter adapter = new WatchlistAdapter(this, R.layout.cmp_stocklistitem, stocks);

		buyerInput.setAdapter(adapter);
		sellerInput.setAdapter(adapter);
	}

	/**
	 * Fills the stock suggestion list.
	 */
	private void initPortfolioRequester() {
		if (stockInput == null) return;

		// Stock names are added in the map's iteration order and are not sorted.
		List<String> stocks = new ArrayList<String>();
		for (Iterator<StatusRecord> i = clientManager.getStocks().values().iterator(); i.hasNext();) {
			StatusRecord sr = i.next();
			stocks.add(sr.getName());
		}
		WatchlistAdapter adapter = new WatchlistAdapter(this, R.layout.cmp_stocklistitem, stocks);
		stockInput.setAdapter(adapter);
	}

	/**
	 * Creates the handler that attaches the loaded table or shows the error.
	 */
	private void initFavoriteRequester() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				int errCode = bundle.getInt("ERROR_CODE");
				if (errCode == 0) {
					Logger.log("Attaching table to view");
					progressBar.setVisibility(View.GONE);
					// A ScrollView holds a single child, so the current table is removed before
					// the new one is added.
					scrollView.removeViewAt(0);
					scrollView.addView(detailTable);
				} else {
					String errDesc = bundle.getString("ERROR_DESC");
					showAlert(AlertType.INFORMATION, errDesc);
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before setContentView so every view in the layout passes through it; an
		// inflater accepts only one factory.
		getLayoutInflater().setFactory(new Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = createView(name, context, attrs);
				if (view instanceof TextView) {
					applyFont((TextView) view);
				}
				return view;
			}
		});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockdetail);

		// Views must be bound first, because every later init step uses the fields it sets.
		initApplication();
		initSessionService();
		loadColors();
		initClientManager();
		initPortfolioRequester();
		initOrderRequester();
		initFavoriteRequester();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.intradayactivity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known item opens its screen unless that screen is already current, then passes the
		// class name to finishIfOtherActivity; unknown items go to the superclass.
		Class<?> openClass;
		switch (item.getItemId()) {
		case R.id.mnuIStockActivity:
			if (isCurrentActivity(StockActivity.class.getName()) == false)
				openActivity("Stock");
			openClass = StockActivity.class;
			break;
		case R.id.mnuIStockDetail:
			if (isCurrentActivity(StockDetailActivity.class.getName()) == false)
				openActivity("StockDetail");
			openClass = StockDetailActivity.class;
			break;
		case R.id.mnuIStockSummary:
			if (isCurrentActivity(StockSummaryActivity.class.getName()) == false)
				openActivity("StockSummary");
			openClass = StockSummaryActivity.class;
			break;
		case R.id.mnuITop20:
			if (isCurrentActivity(Top20StockActivity.class.getName()) == false)
				openActivity("Top20Stock");
			openClass = Top20StockActivity.class;
			break;
		case R.id.mnuITop20Broker:
			if (isCurrentActivity(Top20BrokerActivity.class.getName()) == false)
				openActivity("Top20Broker");
			openClass = Top20BrokerActivity.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		finishIfOtherActivity(openClass.getName());
		return true;
	}
}
