/*
 * Shows a table of regional index quotes, requested from the StockApi service with the "IND" code
 * under the title "Regional Index". onCreate binds the views, wires the PIN button and creates the
 * Handler on the main thread. initClientManager then empties the table back to its header and
 * starts a worker thread for the fetch. The worker hands the result to the Handler, so every row
 * is built on the main thread. The PIN button works on the PIN-login flag held by loginManager.
 */
package sts.android.mone.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;
import sts.android.mone.AppConfig;
import sts.trading.api.StockApi;
import sts.trading.api.model.StockQuote;

public class NewRegionalActivity extends BaseActivity {
	/**
	 * Reused for each cell in turn while rows are filled; only accessed inside the main-thread
	 * callback.
	 */
	private TextView cellView = null;
	private LinearLayout childContainer;

	private TableLayout stockTable;
	private TableRow headerRow;
	private Handler handler;

	/**
	 * Depends on setContentView having run; the bottom margin of the content container is set to
	 * the sidebar width.
	 */
	private void initApplication() {
		messageView = (TextView) findViewById(R.id.lblFrmTitle);
		childContainer = (LinearLayout) findViewById(R.id.llSSChild);
		pinButton = (Button) findViewById(R.id.btnLogoutPin);
		stockTable = (TableLayout) findViewById(R.id.tblStockSummary);
		// Kept as a field so it can be re-added after the table is cleared.
		headerRow = (TableRow) findViewById(R.id.trStockSummaryHeader);

		Typeface font = TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext());
		messageView.setTypeface(font);
		messageView.setTextColor(Color.WHITE);
		messageView.setText("Regional Index");

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.llSSChild))
				.getLayoutParams();
		lp.setMargins(0, 0, 0, getSidebarWidth());
	}

	/**
	 * When logged in with a PIN, a confirmation dialog is shown. Otherwise
	 * AppConfig.screenAfterPin is set to "Bebas" and "LoginPin" is opened.
	 */
	private void loadColors() {
		// Set On Click For btnLogout
		pinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (loginManager.isPinLoggedIn()) {
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Logout PIN");
					errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
					// Set the Yes Button on the dialog
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									try {
										// Clearing the flag first lets updatePinButtonColor show
										// the logged-out colour.
										loginManager.setPinLoggedIn(false);
										updatePinButtonColor();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					// Set the No Button on the dialog
					errorDialog.setButton2("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					errorDialog.show();
				} else {
					AppConfig.screenAfterPin = "Bebas";
					openActivity("LoginPin");
				}
			}
		});
	}

	/**
	 * The fetch is done off the main thread, where Android forbids network access. The table is
	 * cleared right away, before any data arrives.
	 */
	private void initClientManager() {
		// Clear Table Cell
		stockTable.removeAllViewsInLayout();
		// Clearing the table removed the header as well, so it is put back as the first row.
		stockTable.addView(headerRow);
		Runnable r = null;
		r = new Runnable() {
			public void run() {
				StockApi api = new StockApi("http://203.0.113.10:7777/");
				StockQuote[] fetched = null;
				try {
					// On an exception fetched remains null, so "Request timout" is queued first
					// and "Data Not Found !" follows from the null check below.
					fetched = api.getRegionalStocks("IND");
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							showAlert(AlertType.INFORMATION, "Request timout");
						}
					});
				}
				// A final copy is needed for capture by the anonymous Runnable.
				final StockQuote[] quotes = fetched;
				handler.post(new Runnable() {
					public void run() {
						try {
							if (quotes == null) {
								// The code already runs on the Handler's thread; this post only
								// delays the alert to a later message.
								handler.post(new Runnable() {
									@Override
									public void run() {
										showAlert(AlertType.INFORMATION, "Data Not Found !");
									}
								});
							} else if (quotes != null) {

								// With zero quotes the table keeps just its header and no alert
								// appears.
								for (int i = 0; i < quotes.length; i++) {
									TableRow tableRow = (TableRow) getLayoutInflater().inflate(
											R.layout.cmp_regionalindex, null);
								
									// Cells are looked up by tag in a freshly inflated
									// cmp_regionalindex row. A missing tag yields null, and the
									// exception ends the loop at the catch below.
									cellView = (TextView) tableRow.findViewWithTag("CODE");
									cellView.setText(quotes[i].code);

									cellView = (TextView) tableRow.findViewWithTag("NAME");
									cellView.setText(quotes[i].name);
									
									cellView = (TextView) tableRow.findViewWithTag("CLOSE");
									cellView.setText(wholeNumberFormat.format(quotes[i].close));
									// Each numeric cell passes the quote's change and 0. to
									// applyPriceColor, regardless of the value that cell shows.
									applyPriceColor(cellView, quotes[i].change, 0.);
									
									cellView = (TextView) tableRow.findViewWithTag("CHANGE");
									cellView.setText(wholeNumberFormat.format(quotes[i].change));
									applyPriceColor(cellView, quotes[i].change, 0.);
									
									cellView = (TextView) tableRow.findViewWithTag("PERCENTAGE");
									// Not run through wholeNumberFormat; the double prints in its
									// default form, for example 1.25 as "1.25".
									String result = String.valueOf(quotes[i].percentageChange);
									cellView.setText(result);
									applyPriceColor(cellView, quotes[i].change, 0.);
									
									cellView = (TextView) tableRow.findViewWithTag("OPEN");
									cellView.setText(wholeNumberFormat.format(quotes[i].open));
									applyPriceColor(cellView, quotes[i].change, 0.);
									
									cellView = (TextView) tableRow.findViewWithTag("HI");
									cellView.setText(wholeNumberFormat.format(quotes[i].high));
									applyPriceColor(cellView, quotes[i].change, 0.);
									
									cellView = (TextView) tableRow.findViewWithTag("LO");
									cellView.setText(wholeNumberFormat.format(quotes[i].low));
									applyPriceColor(cellView, quotes[i].change, 0.);
								
									stockTable.addView(tableRow);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();

						}

					}
				});
			}
		};
		new Thread(r).start();
	}
	

	@Override
	protected void setupMenuButtons() {
		// The toolbar is placed in llRootStockSummary, offset by getSidebarOffset from the top,
		// before the parent's button setup runs.
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.llRootStockSummary);
		View view = LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, getSidebarOffset(), 0, 0);
		view.setLayoutParams(lp);

		viewGroup.addView(view);
		super.setupMenuButtons();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_regional);
		initApplication();
		loadColors();
		// the loader thread posts to the handler, so it must exist first
		handler = new Handler();
		initClientManager();
		setupMenuButtons();
	}
}
