/*
 * Lists the withdrawal records of the client chosen in a spinner and lets the user inspect or
 * withdraw them. A request is sent on create, on resume, from the refresh button and on a client
 * change; it carries a stage id derived from the account flags. When the client manager fires the
 * refresh listener, its handler rebuilds the table from a copy of all orders, filtered to the
 * selected client. Long-pressing a row stores its client order id in AppConfig.sessionId, and the
 * context menu's withdraw option confirms and sends that order. Order updates arrive through a
 * second listener and end in a toast and a new request.
 */
package sts.android.mone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.AlarmHandler;
import com.a.b.holders.IndexLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sts.android.mone.AppConfig;

public class WithdrawalListActivity
		extends
		BaseActivity {
	private Spinner clientSpinner;
	private Button refreshButton;
	private TableLayout orderTable;
	private TextView clientNameLabel;
	private TableRow headerRow;
	private Handler refreshHandler;
	private AlarmHandler refreshListener4;
	private Handler orderHandler;
	private AlarmHandler orderListener;
	private View.OnClickListener rowClickListener;
	private View.OnLongClickListener rowLongClickListener;
	private String selectedClientId;
	private String selectedOrderId = "";
	private BookRecord pendingOrder;
	
	/**
	 * Overwritten for every record that populateOrderRows examines, whether or not the row is
	 * shown. After a rebuild it therefore holds the last record's value, for example 100 if that
	 * record is "CASH-WD".
	 */
	double withdrawLimit = 0;
	
	
	
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only the withdraw option does anything. Cancel is consumed with no action, and other
		// items go to the base class.
		switch (item.getItemId()) {
		case R.id.optWithdraw: {
			reloadTradingData();
			break;
		}
		case R.id.optCancel:
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// This menu only appears for rows that populateOrderRows registered, which are those with
		// status "E" or "B".
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Choose your option");
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.floatingwdcash_menu, menu);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		// Order matters here. initApplication binds the views the rest use, the spinner is filled
		// before its selection listener is attached, and both manager listeners are registered
		// before the first request goes out at the end.
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_withdrawallist);
		initApplication();
		initFavoriteRequester();
		initOrderRequester();
		initPortfolioRequester();
		initSessionService();
		initClientManager();
		loadColors();
		initMessageListeners();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the client manager from calling listeners that post to this
		// destroyed activity's handlers.
		if (refreshListener4 != null)
			clientManager.removeRefreshListener(refreshListener4);
		if (orderListener != null)
			clientManager.removeOrderListener(orderListener);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// keep the screen content out of screenshots and the recents list
		Window tv = getWindow();
		tv.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Override
	protected void onResume() {
		initMessageListeners();
		super.onResume();
	}

	private void initMessageListeners() {
		// No request is sent until the spinner has a non-empty selection, so with no clients the
		// table stays as laid out.
		if (clientSpinner.getSelectedItem() == null)
			return;
		if (clientSpinner.getSelectedItem().toString().equals(""))
			return;
		selectedClientId = clientSpinner.getSelectedItem().toString();
		AccountFlags af = clientManager.getAccountFlags();
		// Flags are checked in precedence order: locked gives 1, else enabled gives 2, else active
		// gives 3, otherwise 4. An account that is both locked and enabled therefore sends 1.
		int stageId = 0;
		if (af.isLocked())
			stageId = 1;
		else if (af.isEnabled())
			stageId = 2;
		else if (af.isActive())
			stageId = 3;
		else stageId = 4;

		// This only sends the request; the table is not touched here. It is rebuilt only by
		// refreshHandler when refreshListener4 fires.
		orderRequester.sendOrderAction(AppConfig.userId,stageId,selectedClientId);
	}

	private void initApplication() {
		orderTable = (TableLayout) findViewById(R.id.tblOLOrderList);
		headerRow = (TableRow) findViewById(R.id.trOLOrderListHeader);
		clientSpinner = (Spinner) findViewById(R.id.cboWLClientID);
		clientNameLabel = (TextView) findViewById(R.id.lblWLClientName);
		refreshButton = (Button) findViewById(R.id.btnWLRefresh);
		LinearLayout webLayout = (LinearLayout) findViewById(R.id.llwebnews);
		LinearLayout.LayoutParams webLayoutLp = (LinearLayout.LayoutParams) webLayout.getLayoutParams();
		webLayoutLp.setMargins(0, 0, 0, getSidebarWidth());

	}

	/**
	 * Runs on the main thread via orderHandler. AppConfig.showLogs chooses the message prefix,
	 * which is followed by the order's getCoverUrl() text. After the toast the list is requested
	 * again. Any exception is printed and the new request is skipped.
	 */
	private void showWithdrawResult(BookRecord order) {
		
		try{
			
			createDialog();
			StringBuffer sb = new StringBuffer();
			
			if (AppConfig.showLogs)
			{
				sb.append("Withdraw Cash Received");
				sb.append(order.getCoverUrl());
			}
			else
			{
				sb.append("Cancellation For The Witdrawal Cash Has Been Success\t\t");
				sb.append(order.getCoverUrl());
			}
			
			
			Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();

			initMessageListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void populateOrderRows(List<? extends BookRecord> orderList, String clientId) {
		
		
		
		// removeAllViewsInLayout also detaches headerRow. That is what lets it be added back as
		// the first child without an already-has-a-parent error.
		orderTable.removeAllViewsInLayout();
		orderTable.addView(headerRow);
		int count = orderList.size();
		for (int i = 0; i < count; i++) {
			// Each record is handled in its own try, so a record that throws is skipped without
			// stopping the rest of the loop.
			try {			
				
				BookRecord order = orderList.get(i);
				
				double 		power = 0;
				
				StatusRecord	wd = clientManager.getStock(order.getSubtitle());
				
				// Power falls back to 100 when the subtitle is "CASH-WD", when no stock matches
				// the subtitle, or when the stock's power is 0. Otherwise the stock's value is
				// used, so a stock with power 25 gives 25.
				if ((order.getSubtitle().equals("CASH-WD")) || (wd == null) || (wd.getPower() == 0))
					 power = 100;
				else power = wd.getPower();
				
				withdrawLimit = power;
				
				
				
				
					// Only records for the selected client whose isbn field is "8" become rows.
					if ((clientId.equals(order.getTitle())) && (order.getIsbn().equals("8"))){

						TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.cmp_withdrawallist,
								null);
						TextView data = (TextView) row.findViewWithTag("OL_CLIENT_ORDER_ID");
						data.setText(order.getImagePath());
						data = (TextView) row.findViewWithTag("OL_TIME");
						data.setText(order.getDescription());
						data = (TextView) row.findViewWithTag("OL_ORDER_ID");
						data.setText(integerFormat.format(order.getWeight()));
						data = (TextView) row.findViewWithTag("OL_CLIENT_ID");
						data.setText(order.getTitle());
						data = (TextView) row.findViewWithTag("OL_ORDER");
						data.setText(wholeNumberFormat.format(order.getDepth()));
						data = (TextView) row.findViewWithTag("OL_STATUS");
						// Status "R" rows are underlined to mark them clickable, and their weight
						// is kept in selectedOrderId.
						if (order.getAuthor().equals("R")) {
							data.setText(order.getAuthor());
							selectedOrderId = String.valueOf(order.getWeight());
							data.setPaintFlags(data.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
						} else {
							// Only these two statuses register the row for the context menu, so
							// withdraw is offered for them alone.
							if ((order.getAuthor().equals("E")) || (order.getAuthor().equals("B")))
								registerForContextMenu(row);
							data.setText(order.getAuthor());
						}
						// Every row gets both listeners. The click listener acts only on status
						// "R", while the long-click listener records the row's id for the context
						// menu.
						row.setOnClickListener(rowClickListener);
						row.setOnLongClickListener(rowLongClickListener);
						orderTable.addView(row);
					}
				} catch (Exception e) {
				}
		}
	}

	private void loadColors() {
		// Created on the main thread during onCreate, so the no-argument Handler delivers to the
		// main looper. The listener below hands each order over through it, which keeps
		// showWithdrawResult's UI work on that thread.
		orderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BookRecord order = (BookRecord) msg.getData().getSerializable("ORDER_DATA");
				showWithdrawResult(order);
			}
		};
		orderListener = new AlarmHandler() {
			@Override
			public void handle(Object arg0, IndexLink arg1) {
				Message msg = new Message();
				Bundle b = new Bundle();
				// The order travels as a Serializable under "ORDER_DATA", the key the handler
				// reads back.
				b.putSerializable("ORDER_DATA", arg1.getIndex());
				msg.setData(b);
				orderHandler.sendMessage(msg);
			}
		};
		clientManager.addOrderListener(orderListener);
	}

	private void initClientManager() {
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The manager's orders are copied into a new list before filtering, so the table
				// is built from a snapshot.
				List<? extends BookRecord> l = new ArrayList<BookRecord>(
						clientManager.getOrders());
				
				if (clientSpinner.getSelectedItem() == null)
					return;
				if (clientSpinner.getSelectedItem().toString().equals(""))
					return;
				
				populateOrderRows(l, clientSpinner.getSelectedItem().toString());
			}
		};
		refreshListener4 = new AlarmHandler() {
			@Override
			public void handle(Object arg0, IndexLink arg1) {
				// The empty message only signals. The handler reads the orders and the spinner
				// selection itself.
				refreshHandler.sendEmptyMessage(0);
			}
		};
		clientManager.addRefreshListener(refreshListener4);
	}

	private void initSessionService() {
		rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is found by the OL_ORDER_ID text, which populateOrderRows filled with
				// the integerFormat form of the weight. Only status "R" opens a dialog, showing
				// the order's getCoverUrl() text as reject notes.
				TextView data = (TextView) v.findViewWithTag("OL_STATUS");
				TextView temp = (TextView) v.findViewWithTag("OL_ORDER_ID");
				BookRecord order = clientManager
						.findOrder(temp.getText().toString());
				if (data.getText().toString().equals("R")) {
					AlertDialog OptionDialog = new AlertDialog.Builder(WithdrawalListActivity.this)
							.create();
					OptionDialog.setCancelable(false);
					OptionDialog.setTitle("Order Reject Notes");
					OptionDialog.setMessage(order.getCoverUrl());
					OptionDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					OptionDialog.show();
				}
			}
		};
		rowLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so the context menu still
				// opens on "E" and "B" rows. The id stored here is what reloadTradingData looks up
				// when withdraw is chosen.
				TextView list = (TextView) v.findViewWithTag("OL_CLIENT_ORDER_ID");
				AppConfig.sessionId = list.getText().toString();
				AppConfig.selectedClient = clientSpinner.getSelectedItem().toString();
				return false;
			}
		};
	}

	private void initOrderRequester() {
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				initMessageListeners();
			}
		});
	}

	private void initPortfolioRequester() {
		clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> paramAnonymousAdapterView,
					View paramAnonymousView,
					int paramAnonymousInt,
					long paramAnonymousLong) {
				// An empty selection is ignored. Otherwise the name label,
				// AppConfig.clientPosition and a new request all follow the chosen client.
				if (clientSpinner.getSelectedItem().toString().equals(""))
					return;
				selectedClientId = ((String) paramAnonymousAdapterView.getItemAtPosition(paramAnonymousInt));
				String str1 = clientManager.getClient(selectedClientId).getClientName();

				clientNameLabel.setText(str1);
				// AppConfig.clientPosition receives the spinner position of the chosen client.
				AppConfig.clientPosition = paramAnonymousInt;
				initMessageListeners();
			}

			@Override
			public void onNothingSelected(AdapterView<?> paramAnonymousAdapterView) {}
		});
	}

	private void initFavoriteRequester() {

		if (clientSpinner == null)
			return;
		List<String> list = new ArrayList<String>();
		for (TradeSettings ts : clientManager.getClients().values()) {
			list.add(ts.getName());
		}
		// Client names are sorted in natural String order, so the spinner order does not depend on
		// the map's iteration order.
		Collections.sort(list);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.cmp_spinneritem, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clientSpinner.setPromptId(R.string.order_clientidprompt);
		clientSpinner.setAdapter(aa);
	}

	private void reloadTradingData() {
		String orderId = AppConfig.sessionId;
		// The order is looked up by the client order id saved on the long press. If nothing
		// matches, no dialog is shown.
		pendingOrder = clientManager.getOrderByClientOrderId(orderId);
		
		if (pendingOrder == null)
			return;
		createDialog();
		
		errorDialog.setCancelable(false);
		errorDialog.setTitle("Withdraw Confirmation");

		errorDialog.setMessage("Are You Sure Want To Withdraw ?");
		errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Withdraw", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				orderRequester.sendPosition(pendingOrder,loginManager);
				// The local record's status becomes "w". A row showing "w" gets neither the
				// underline nor the context menu.
				pendingOrder.setAuthor("w");
			}
		});
		errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		errorDialog.show();
	}
}
