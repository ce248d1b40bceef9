/*
 * Lists done trades for one client chosen from a spinner of client names. Picking a client or
 * pressing refresh passes the upper-cased name to portfolioRequester.sendLogin. When clientManager
 * reports trades, a handler copies clientManager.getTrades() and fillTradeRows redraws the table
 * with only the trades whose memo equals the shown name. Order notices trigger the same request
 * again through a second handler. The spinner position is kept in AppConfig.clientPosition so
 * resumes can restore it, and a PIN button offers to end the PIN login.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.trading.app.data.model.OrderDetails;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;
import com.a.b.holders.IndexLink;
import com.a.b.holders.RouteLink;
import com.brilaria.core.api.AlarmHandler;
import com.brilaria.core.api.ReportHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sts.android.mone.AppConfig;

/**
 * 
 * Trade List activity.<br/>
 */
public class TradeListActivity extends BaseActivity {

	/**
	 * Both listeners are registered in onCreate and removed in onDestroy.
	 */
	private ReportHandler tradeListener;
	private AlarmHandler orderUpdateListener;
	private TableLayout tradeTable;
	private TableRow headerRow;
	private Spinner clientSpinner;
	private Button refreshButton;

	/**
	 * Both handlers are created on the thread running onCreate, so listener callbacks are moved to
	 * that thread before any view is touched.
	 */
	private Handler tradeHandler;
	private Handler loadHandler;

	private HashMap<String, TradeSettings> clientMap;

	public String selectedClient;
	/**
	 * Units per lot for the trade being drawn; fillTradeRows reassigns it for every trade.
	 */
	double unitPrice = 0;

	/**
	 * Tries the tag name as given, then under android.widget. It returns null when both fail,
	 * which leaves creation to the inflater.
	 */
	private View createViewByName(String name, Context context,
			AttributeSet attrs) {

		LayoutInflater li = LayoutInflater.from(context);
		View view = null;

		try {
			view = li.createView(name, null, attrs);
		} catch (Exception e) {

			try {
				view = li.createView("android.widget." + name, null, attrs);
			} catch (Exception e2) {
			}
		}

		return view;
	}

	/**
	 * Finds the table, header row, spinner and buttons, and sets the title text, font and colour.
	 * It also sets the news panel's bottom margin from getSidebarWidth().
	 */
	private void initViews() {

		tradeTable = (TableLayout) findViewById(R.id.tblTLTradeList);
		headerRow = (TableRow) findViewById(R.id.trTLTradeListHeader);
		clientSpinner = (Spinner) findViewById(R.id.cboTLClient);
		refreshButton = (Button) findViewById(R.id.btnTLRefresh);
		messageView = (TextView) findViewById(R.id.lblFrmTitle);
		messageView.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
		messageView.setTextColor(viewColor);
		messageView.setText("Order Done");

		pinButton = (Button) findViewById(R.id.btnLogoutPin);

		LinearLayout webnews = (LinearLayout) findViewById(R.id.llwebnews);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) webnews.getLayoutParams();
		lp.setMargins(0, 0, 0, getSidebarWidth());
	}

	/**
	 * Rebuilds the table from scratch. Everything is removed, the header row kept in headerRow is
	 * added back, and one inflated row is appended for each trade whose memo equals selectedClient
	 * exactly, with no case folding. The lot column is fee divided by lot size: a fee of 5,000
	 * with lot size 100 shows 50.
	 */
	private void fillTradeRows(
			List<? extends OrderDetails> tradeList,
			String selectedClient) {
		StatusRecord record;
		// Any exception ends the loop and is dropped, so the rows added before it stay shown.
		try {
			tradeTable.removeAllViewsInLayout();
			tradeTable.addView(this.headerRow);

			int rowCount = tradeList.size();
			for (int i = 0; i < rowCount; i++) {
				OrderDetails trade = tradeList.get(i);

				// Lot size of the stock, 100 when unknown
				record = clientManager.getStock(trade.getAccount());
				if (record == null)
					unitPrice = 100;
				else if (record.getPower() == 0)
					unitPrice = 100;
				else
					unitPrice = record.getPower();

				if (selectedClient.equals(trade.getMemo())) {
					TableRow tr = (TableRow) getLayoutInflater().inflate(
							R.layout.cmp_tradelist, null);
					((TextView) tr.findViewWithTag("TL_TIME")).setText(trade
							.getOrderId());
					((TextView) tr.findViewWithTag("TL_STOCK_ID"))
							.setText(trade.getAccount());
					((TextView) tr.findViewWithTag("TL_BUYSELL"))
							.setText(trade.getStatus());
					((TextView) tr.findViewWithTag("TL_STATUS"))
							.setText(trade.getReference());
					((TextView) tr.findViewWithTag("TL_PRICE"))
							.setText(wholeNumberFormat.format(trade.getLimit()));
					((TextView) tr.findViewWithTag("TL_LOT")).setText(wholeNumberFormat
							.format(trade.getFee() / unitPrice));
					tradeTable.addView(tr);
				}
			}
		} catch (Exception e) {
		}
	}

	private void applyTypeface(TextView root) {
		root.setTypeface(BaseActivity.TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}

	/**
	 * Sends the request for one client; the results come back later through the trade listener,
	 * not as a return value.
	 */
	private void requestTrades(String selectedClient) {
		portfolioRequester.sendLogin(selectedClient);

	}

	private void initButtonListeners() {

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name is ignored; otherwise trades are requested for the upper-cased
				// name.
				if (clientSpinner.getSelectedItem().toString().equals(""))
					return;
				requestTrades(clientSpinner.getSelectedItem().toString()
						.toUpperCase());
			}
		});

		pinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a PIN login, the dialog asks for confirmation. Without one, it only tells
				// the user and offers a single button. Both branches build errorDialog through
				// createDialog before show() below.
				if (loginManager.isPinLoggedIn() == true) {
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Logout PIN");
					errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"Yes", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();

									try {
										// Clears the PIN state first, then returns to
										// Home_new_Activity; FLAG_ACTIVITY_CLEAR_TOP closes the
										// activities above an existing instance of it.
										loginManager.setPinLoggedIn(false);
										Intent i2 = new Intent(
												TradeListActivity.this,
												Home_new_Activity.class);
										i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										TradeListActivity.this
												.startActivity(i2);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});

					errorDialog.setButton2("No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();

								}
							});

				} else {

					createDialog();
					errorDialog.setTitle("Logout PIN");
					errorDialog.setMessage("You don't login pin yet");
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"Yes", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();

								}
							});
				}
				errorDialog.show();

			}
		});
	}

	/**
	 * Fills the spinner with client names from clientManager.getClients(), sorted alphabetically
	 * so that the same set of clients always yields the same positions.
	 */
	private void fillClientSpinner() {

		if (clientSpinner == null) {
			return;
		}

		List<String> list = new ArrayList<String>();

		HashMap<String, TradeSettings> customerMap;
		customerMap = clientManager.getClients();

		for (TradeSettings customer : customerMap.values()) {
			list.add(customer.getName());
		}

		Collections.sort(list);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.cmp_spinneritem, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		clientSpinner.setPromptId(R.string.order_clientidprompt);
		clientSpinner.setAdapter(adapter);
	}

	/**
	 * On the first load it steps through the spinner to find AppConfig.userId and stores that
	 * position in retryCount. The position is then restored on every resume.
	 */
	private void restoreClientSelection() {

		if (AppConfig.isLoading) {
			try {
				clientMap = clientManager.getClients();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With one client or none, nothing is searched, isLoading stays set and the saved
			// position is not applied.
			if (clientMap.size() <= 1) {
				return;
			}
			for (int i = 0; i < clientMap.size(); i++) {
				// Each item is selected in turn, from the first to the last.
				int position = i;
				clientSpinner.setSelection(position);
				// If several names equal AppConfig.userId, the position of the last match is kept.
				if (clientSpinner.getSelectedItem().toString()
						.equals(AppConfig.userId)) {
					AppConfig.clientPosition = clientSpinner
							.getSelectedItemPosition();
				}
			}
			AppConfig.isLoading = false;

		}
		// Applied on every call, including each resume after the first load.
		clientSpinner.setSelection(AppConfig.clientPosition);

	}

	/**
	 * Attaches the client-selection listener. An empty name is ignored; otherwise trades are
	 * requested and the position is saved for restoreClientSelection.
	 */
	private void initOrderRequester() {

		clientSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (clientSpinner.getSelectedItem().toString()
								.equals(""))
							return;
						requestTrades(clientSpinner.getSelectedItem()
								.toString().toUpperCase());
						AppConfig.clientPosition = arg2;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
	}

	/**
	 * Redraws the table whenever clientManager reports trades. The listener sends an empty
	 * message, so the redraw runs on the handler's thread and reads the spinner name current at
	 * that moment.
	 */
	@SuppressLint("HandlerLeak")
	private void initTradeListener() {

		tradeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				List<OrderDetails> list = new ArrayList<OrderDetails>(
						clientManager.getTrades());

				selectedClient = clientSpinner.getSelectedItem().toString();

				fillTradeRows(list, selectedClient);
			}
		};

		tradeListener = new ReportHandler() {

			@Override
			public void handle(Object sender, RouteLink notice) {

				tradeHandler.sendEmptyMessage(0);
			}
		};

		clientManager.addTradeListener(tradeListener);
	}

	/**
	 * Reacts to order notices by requesting trades again for the shown client, or for
	 * AppConfig.userId when the shown name is empty.
	 */
	@SuppressLint("HandlerLeak")
	private void initOrderListener() {

		loadHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String clientCode = "";

				// Falls back to AppConfig.userId when no client name is shown.
				if (!clientSpinner.getSelectedItem().toString().equals(""))
					clientCode = clientSpinner.getSelectedItem().toString().toUpperCase();
				else
					clientCode = AppConfig.userId;

				requestTrades(clientCode);
			}
		};

		orderUpdateListener = new AlarmHandler() {

			@Override
			public void handle(Object sender, IndexLink notice) {

				loadHandler.sendEmptyMessage(0);
			}
		};

		clientManager.addOrderListener(orderUpdateListener);
	}

	/**
	 * Adds the toolbar to the root layout with a top margin from getSidebarOffset(), before the
	 * base class sets up its buttons.
	 */
	@Override
	protected void setupMenuButtons() {

		ViewGroup root = (ViewGroup) this.findViewById(R.id.llRootTradeList);

		LayoutInflater inflater = LayoutInflater.from(this);
		View menuPanel = inflater.inflate(R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, this.getSidebarOffset(), 0, 0);
		menuPanel.setLayoutParams(lp);

		root.addView(menuPanel);

		super.setupMenuButtons();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Installed before super.onCreate and setContentView so that every inflated TextView gets
		// the font.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {

				View root = createViewByName(name, context, attrs);
				if (root instanceof TextView) {
					applyTypeface((TextView) root);
				}
				return root;
			}
		});

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tradelist);

		// The views must be found before the spinner is filled and before the listeners that read
		// them are attached.
		initViews();
		this.setupMenuButtons();
		fillClientSpinner();
		initButtonListeners();
		initTradeListener();
		initOrderRequester();
		initOrderListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tradelistactivity_menu, menu);

		return true;
	}

	@Override
	protected void onDestroy() {

		// Each listener is removed only if it was created.
		if (tradeListener != null)
			clientManager.removeTradeListener(tradeListener);

		if (orderUpdateListener != null)
			clientManager.removeOrderListener(orderUpdateListener);

		super.onDestroy();
	}

	/**
	 * Two menu items open other screens by name through openActivity; any other item goes to the
	 * base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		String activityName = "";
		switch (item.getItemId()) {
		case R.id.mnuTrdPortfolio:
			activityName = "Portfolio";
			break;
		case R.id.mnuTrdOrdList:
			activityName = "OrderList";
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		openActivity(activityName);
		return true;
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Once paused, the window is marked secure, which keeps its content out of screenshots and
		// off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Override
	protected void onResume() {

		// Restores the PIN button colour and the client selection before the base resume runs.
		updatePinButtonColor();
		restoreClientSelection();
		super.onResume();
	}
}
