/*
 * Shows a fixed table of regional market indices and keeps each row updated from the live quote
 * feed. onCreate first appends one inflated row per name, then wires the PIN button and a quote
 * listener, and finally writes each code into its row and subscribes to all codes. Quotes reach
 * the listener, are filtered against indexCodes and are handed through a Handler to updateQuote,
 * which redraws that row. indexNames and indexCodes are parallel lists: position i in both refers
 * to table child i + 1. onDestroy unsubscribes the same codes and removes the listener.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.NoticeHandler;
import com.a.b.holders.SourceLink;
import com.trading.app.data.model.FieldParser;

import java.util.ArrayList;
import java.util.Iterator;

import sts.android.mone.AppConfig;

public class RegionalIndexActivity extends BaseActivity
{
	/**
	 * Registered with clientManager in initSessionService and removed in onDestroy; it forwards
	 * matching quotes to handler rather than touching views itself.
	 */
	private NoticeHandler quoteListener;
	private Handler handler;

	private TableLayout indexTable;

	private ArrayList<String> indexNames;
	/**
	 * Filled in the same order as indexNames, so a code's position is its row; the two lists must
	 * stay aligned, and this one must not be longer than the rows built.
	 */
	private ArrayList<String> indexCodes;

	/**
	 * Builds the view for a layout tag, first by the name as written and then with the
	 * android.widget. prefix; null when both fail lets the inflater create the view itself.
	 */
	private View createNamedView(String name, Context context, AttributeSet attrs)
	{
		LayoutInflater factory = LayoutInflater.from(context);

		View view;

		try
		{
			view = factory.createView(name, null, attrs);
		}
		catch (Exception ex)
		{
			// Unqualified tag names are looked up in the android.widget package.
			try
			{
				view = factory.createView("android.widget." + name, null, attrs);
			}
			catch (Exception ex2)
			{
				view = null;
			}
		}

		return view;
	}

	/**
	 * Binds the title and PIN button, then appends one cmp_regindex row per entry of indexNames,
	 * so the rows exist before loadColors writes codes into them.
	 */
	private void getNonce()
	{
		indexTable = (TableLayout) findViewById(R.id.tblRegIndexTable);

		indexNames = new ArrayList<String>();
		indexCodes = new ArrayList<String>();

		messageView = (TextView) findViewById(R.id.lblFrmTitle);
		messageView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
		messageView.setTextColor(Color.WHITE);
		messageView.setText("Regional Index");

		pinButton = (Button) findViewById(R.id.btnLogoutPin);

		indexNames.add("All Ordinaries Australia");
		indexNames.add("ATX Vienna");
		indexNames.add("BSE 30 Bombay");
		indexNames.add("CAC 40 Paris");
		indexNames.add("MISC-IND");
		indexNames.add("COMPOSITE");
		indexNames.add("DOW FUT");
		indexNames.add("Dow Jones Industrial Average");
		indexNames.add("FTSE 100 London");
		indexNames.add("DAX Xetra Frankfurt");
		indexNames.add("Hangseng Index");
		indexNames.add("Hangseng Futures");
		indexNames.add("ISAT-NYSE");
		indexNames.add("Kuala Lumpur Stock Exchange");                       //14
		indexNames.add("Korea Composite");
		indexNames.add("Nikkei 225 Osaka");
		indexNames.add("Nasdaq Composite");
		indexNames.add("Nikkei Futures");
		indexNames.add("Shanghai Composite");
		indexNames.add("S&P 500");
		indexNames.add("Strait Times Singapore");
		indexNames.add("STOXEE");
		indexNames.add("TLKM-NYSE");
		indexNames.add("Taiwan Stock Exchange");                         //24

		int rows = indexNames.size();

		for (int i = 0; i < rows; i++)
		{
			View view = getLayoutInflater().inflate(R.layout.cmp_regindex, null);
			((TextView) view.findViewWithTag("RI_NAME")).setText(indexNames.get(i));
			indexTable.addView(view);
		}
	}

	/**
	 * Runs on the UI thread through handler. The incoming quote only selects the row; the figures
	 * come from the record clientManager holds for that title, and a title not in indexCodes is
	 * ignored.
	 */
	private void updateQuote(FieldParser quote)
	{
		int index = indexCodes.indexOf(quote.getTitle());

		if (index < 0) return;

		FieldParser marketIndex = clientManager.getQuote(quote.getTitle());

		// index + 1 skips the table's first child; this lines up with the rows the names loop
		// appended only when the table holds exactly one child before them.
		View view = indexTable.getChildAt(index + 1);

		double prevClose = marketIndex.getMargin();
		double change = marketIndex.getAdjust();
		double lastIndex = marketIndex.getExtra();
		double openIndex = marketIndex.getMarkup();
		double highIndex = marketIndex.getFee();
		double lowIndex = marketIndex.getSurcharge();

		TextView label = (TextView) view.findViewWithTag("RI_CHANGE");
		label.setText(threeDecimalFormat.format(change));
		// Change and previous close are compared with zero, the other four with prevClose, so with
		// prevClose 1500 a last of 1502.3 is judged against 1500 rather than 0.
		applyPriceColor(label, change, 0.00d);

		label = (TextView) view.findViewWithTag("RI_LAST");
		label.setText(threeDecimalFormat.format(lastIndex));
		applyPriceColor(label, lastIndex, prevClose);

		label = (TextView) view.findViewWithTag("RI_OPEN");
		label.setText(threeDecimalFormat.format(openIndex));
		applyPriceColor(label, openIndex, prevClose);

		label = (TextView) view.findViewWithTag("RI_HIGH");
		label.setText(threeDecimalFormat.format(highIndex));
		applyPriceColor(label, highIndex, prevClose);

		label = (TextView) view.findViewWithTag("RI_LOW");
		label.setText(threeDecimalFormat.format(lowIndex));
		applyPriceColor(label, lowIndex, prevClose);

		label = (TextView) view.findViewWithTag("RI_CLOSE");
		label.setText(threeDecimalFormat.format(prevClose));
		applyPriceColor(label, prevClose, 0.00d);
	}

	/**
	 * Sends sendWithEcho(title, true) and then sendPositive for each code in iterator order;
	 * unsubscribeAll undoes it with one sendNegative per code from the same list.
	 */
	private void subscribeAll(Iterator<String> iterator)
	{
		while (iterator.hasNext())
		{
			String title = iterator.next();
			favoriteRequester.sendWithEcho(title, true);
			favoriteRequester.sendPositive(title);
		}
	}

	private void unsubscribeAll(Iterator<String> iterator)
	{
		while (iterator.hasNext())
		{
			favoriteRequester.sendNegative(iterator.next());
		}
	}

	private void applyTypeface(TextView label)
	{
		Typeface typeface = TypefaceCache.loadTypeface("fonts/ClearSans-Medium", getBaseContext());
		label.setTypeface(typeface);
	}

	/**
	 * Puts each code in the row that the names loop built for it and subscribes to every code. It
	 * runs last in onCreate, so the quote listener is registered before any request goes out.
	 */
	private void loadColors()
	{
		indexCodes.add("-AORD");
		indexCodes.add("-ATX");
		indexCodes.add("-BSE30");
		indexCodes.add("-CAC40");
		indexCodes.add("MISC-IND");
		indexCodes.add("COMPOSITE");
		indexCodes.add("-DJ.FUT");
		indexCodes.add("-DJIA");
		indexCodes.add("-FTSE");
		indexCodes.add("-GDAXI");
		indexCodes.add("-HSI");
		indexCodes.add("-HSI.FUT");
		indexCodes.add("-IIT");
		indexCodes.add("-KLSE");
		indexCodes.add("-KOSPI");
		indexCodes.add("-N225");
		indexCodes.add("-NDXI");
		indexCodes.add("-NKY.FUT");
		indexCodes.add("-SHCI");
		indexCodes.add("-SPX");
		indexCodes.add("-STI");
		indexCodes.add("-STOXXE");
		indexCodes.add("-TLK");
		indexCodes.add("-TWSE");


		int rows = indexCodes.size();

		for (int i = 0; i < rows; i++)
		{
			View view = indexTable.getChildAt(i + 1);
			((TextView) view.findViewWithTag("RI_CODE")).setText(indexCodes.get(i));
		}

		subscribeAll(indexCodes.iterator());
	}

	private void initClientManager()
	{
		pinButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The PIN login is cleared only after the user confirms; createDialog runs first
				// because the following lines configure errorDialog.
				if ((loginManager.isPinLoggedIn()))
				{
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Logout PIN");
					errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();

							try
							{
								loginManager.setPinLoggedIn(false);
								updatePinButtonColor();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});

					errorDialog.setButton2("No", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}

					});

					errorDialog.show();
				}
				else
				{
					// screenAfterPin is set before openActivity so the value is in place when
					// LoginPin starts.
					AppConfig.screenAfterPin = "Bebas";
					openActivity("LoginPin");
				}
			}
		});
	}

	private void initSessionService()
	{
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Bundle data = msg.getData();
				FieldParser sector = (FieldParser) data.getSerializable("QUOTE_DATA");
				updateQuote(sector);
			}
		};

		quoteListener = new NoticeHandler()
		{
			@Override
			public void handle(Object publisher, SourceLink transaction)
			{
				FieldParser quote = transaction.getSource();
				// Checked here as well as in updateQuote so unrelated quotes never cost a message;
				// any quote arriving before loadColors fills indexCodes is dropped.
				int index = indexCodes.indexOf(quote.getTitle());

				if (index < 0) return;

				// Hand the quote over to the UI thread.
				Message message = new Message();
				Bundle data = new Bundle();
				data.putSerializable("QUOTE_DATA", quote);

				message.setData(data);

				handler.sendMessage(message);
			}
		};

		clientManager.addQuoteListener(quoteListener);
	}

	@Override
	protected void setupMenuButtons()
	{
		// Appends the toolbar to the root layout at full width with a top margin of
		// getSidebarOffset(), then lets the base class set up its menu buttons.
		ViewGroup layout = (ViewGroup) findViewById(R.id.llRootRegIndex);

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		View headerBar = layoutInflater.inflate(R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, getSidebarOffset(), 0, 0);

		headerBar.setLayoutParams(layoutParams);

		layout.addView(headerBar);

		super.setupMenuButtons();
	}

	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The factory is set before super.onCreate and setContentView so every view inflated
		// later, including each cmp_regindex row, passes through it; TextView subclasses such as
		// Button get the typeface too.
		getLayoutInflater().setFactory(new LayoutInflater.Factory()
		{
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs)
			{
				View v = createNamedView(name, context, attrs);

				if (v instanceof TextView)
				{
					applyTypeface((TextView) v);
				}

				return v;
			}
		});

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regindex);

		getNonce();
		setupMenuButtons();
		initClientManager();
		initSessionService();
		loadColors();
	}

	@Override
	protected void onDestroy()
	{
		unsubscribeAll(indexCodes.iterator());
		if (quoteListener != null) clientManager.removeQuoteListener(quoteListener);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// Refreshes the PIN button each time the screen returns to the front, such as after
		// LoginPin closes.
		updatePinButtonColor();
		super.onResume();
	}
}
