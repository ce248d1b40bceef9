/*
 * Shows a live trade table that fills rows in rotation, plus a composite index line, from feeds
 * reached through clientManager and favoriteRequester. A CloseHandler receives each trade, checks
 * it against the chosen radio filter (sector, watchlist, "ISSI" category or all stocks), and posts
 * it in a Message to liveTradeHandler, which writes the next table row. A NoticeHandler posts
 * quote updates to compositeHandler, which redraws the composite labels from clientManager's
 * cached "COMPOSITE" quote. The filter choice is saved to the private file "sts.filter" on each
 * radio click and restored in onCreate. onDestroy removes both listeners and sends the stop
 * requests.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.Summary;
import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.StatusRecord;
import com.brilaria.core.api.CloseHandler;
import com.brilaria.core.api.NoticeHandler;
import com.a.b.holders.FontLink;
import com.a.b.holders.SourceLink;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import sts.android.mone.AppConfig;

public class RunningTradeActivity extends BaseActivity
{
	/**
	 * Filter buttons; the click listeners keep them exclusive by checking one and clearing the
	 * rest by hand.
	 */
	private RadioButton			faveStockRadio, allStockRadio, issiRadio, faveSectorRadio;
	private TableLayout			liveTradeTable;
	private TableRow			headerRow;
	private Handler				liveTradeHandler;
	private Handler				compositeHandler;
	private int					forecolor, alternateForecolor, domesticColor, foreignColor;
	private CloseHandler stockUpdateListener;
	private NoticeHandler 	compositeListener;

	/**
	 * Indexed [row][column] with rowCount rows and 7 columns; replaced whenever
	 * initPortfolioRequester rebuilds the table.
	 */
	private TextView[][]		cellViews;
	/**
	 * rowCounter is the next row to write and wraps to 0 once it passes rowCount - 1, flipping
	 * altColorRow each time; buildingTable is true only while the grid is being rebuilt.
	 */
	private int					rowCount, rowCounter;
	private boolean				altColorRow, buildingTable;

	/**
	 * One gravity per column, in the same order as the cellViews columns: stock code, three
	 * numbers, then three centered text columns.
	 */
	private static final int[]	columnGravities	= {Gravity.LEFT, Gravity.RIGHT, Gravity.RIGHT, Gravity.RIGHT, Gravity.CENTER, Gravity.CENTER, Gravity.CENTER};

	private TextView			compositeLastLabel, compositeChangeLabel, compositePercentLabel;
	/**
	 * Maps each code from "sts.favstock" to its 1-based position in that file.
	 */
	private HashMap<String, Integer>	favStockIndex		= new HashMap<String, Integer>();
	private HashMap<String, Integer>	stockIndex			= new HashMap<String, Integer>();
	/**
	 * allStocks is replaced by clientManager.getStocks() on each sector or watchlist update, while
	 * sectorStocks and faveStocks gather matches keyed by stock name.
	 */
	private HashMap<String, StatusRecord> allStocks 		= new HashMap<String, StatusRecord>();
	private HashMap<String, StatusRecord> sectorStocks 	= new HashMap<String, StatusRecord>();
	private HashMap<String, StatusRecord> faveStocks 	= new HashMap<String, StatusRecord>();

	/**
	 * Reads the comma-separated "sts.favstock" file into favStockIndex, e.g. "AAA,BBB," gives
	 * AAA→1 and BBB→2. Empty tokens do not use up a number. If the file is missing or unreadable,
	 * the exception is swallowed and the map stays as it was.
	 */
	private void initMessageListeners()
	{
		try
		{
			byte[] inputBuffer = new byte[1024];
			StringBuilder readVal = new StringBuilder();

			FileInputStream fis = openFileInput("sts.favstock");
			// Only the bytes each read returns are appended.
			int readCount;
			while((readCount = fis.read(inputBuffer)) != -1)
			{
				readVal.append(new String(inputBuffer, 0, readCount));
			}
			fis.close();

			// Trimming first stops surrounding whitespace or a trailing newline from being taken
			// as part of the first or last code.
			String[] tokens = readVal.toString().trim().split(",");
			int num = 1;

			for(String current : tokens)
			{
				if(!current.equals(""))
				{
					favStockIndex.put(current, new Integer(num++));
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Starts the live trade stream; unsubscribeLiveTrade, called from onDestroy, sends the
	 * matching stop.
	 */
	private void showSessionExpired()
	{
		favoriteRequester.sendLiveStart();
	}

	private void unsubscribeLiveTrade()
	{
		favoriteRequester.sendLiveStop();
	}

	/**
	 * Sends both composite requests in this order; unsubscribeComposite in onDestroy sends the
	 * negative one for the same key.
	 */
	private void subscribeComposite()
	{
		favoriteRequester.sendWithEcho("COMPOSITE", false);
		favoriteRequester.sendPositive("COMPOSITE");
	}

	private void unsubscribeComposite()
	{
		favoriteRequester.sendNegative("COMPOSITE");
	}

	/**
	 * 200 dp in pixels, negated so it can be added to the screen height; e.g. density 2.0 gives
	 * -400.
	 */
	private int getHeightOffset()
	{
		return -(int)(200 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Tries the name as given, which works for fully qualified custom views, then retries with
	 * "android.widget." for bare names such as "TextView". If both fail it returns null, and a
	 * LayoutInflater.Factory that returns null leaves the view to the inflater's own creation.
	 */
	private View createViewByName(String name, Context context, AttributeSet attrs)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		try
		{
			view = inflater.createView(name, null, attrs);
		}
		catch(Exception e)
		{
			try
			{
				view = inflater.createView("android.widget." + name, null, attrs);
			}
			catch(Exception e2)
			{
			}
		}
		return view;
	}

	/**
	 * Binds every view and color field that later setup steps use, so it must run before
	 * loadColors and initFavoriteRequester. For the "RG-SYARIAH" account type the ISSI button is
	 * shown and pre-checked; for other types it is hidden.
	 */
	private void initApplication()
	{
		issiRadio   = (RadioButton)findViewById(R.id.rdbISSI);
		allStockRadio   = (RadioButton)findViewById(R.id.rdbAllStock);
		faveStockRadio  = (RadioButton)findViewById(R.id.rdbFaveStock);
		faveSectorRadio = (RadioButton)findViewById(R.id.rdbFaveStockSector);
		liveTradeTable  = (TableLayout)findViewById(R.id.tblLTLiveTrade);
		headerRow       = (TableRow)findViewById(R.id.trLTHeader);

		forecolor          = resources.getColor(R.color.livetrade_forecolor);
		alternateForecolor = resources.getColor(R.color.livetrade_alternateforecolor);
		domesticColor      = resources.getColor(R.color.livetrade_domesticcolor);
		foreignColor       = resources.getColor(R.color.livetrade_foreigncolor);
		
		if(AppConfig.accountType.equals("RG-SYARIAH")){
			issiRadio.setVisibility(View.VISIBLE);
			issiRadio.setChecked(true);
			faveStockRadio.setChecked(false);
			allStockRadio.setChecked(false);
			faveSectorRadio.setChecked(false);
		}else{
			issiRadio.setVisibility(View.GONE);
		}

		compositeLastLabel   = (TextView)findViewById(R.id.lblLTCompositeLast);
		compositeChangeLabel = (TextView)findViewById(R.id.lblLTCompositeChg);
		compositePercentLabel = (TextView)findViewById(R.id.lblLTCompositePercentChg);

		messageView = (TextView)findViewById(R.id.lblFrmTitle);
		messageView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
		messageView.setTextColor(Color.WHITE);
		messageView.setText("Live Trade");
		
		pinButton	= (Button)findViewById(R.id.btnLogoutPin);
	}
	
	/**
	 * Used by the inflater factory in onCreate, so every inflated TextView gets this typeface.
	 */
	private void applyMediumFont(TextView view)
	{
		view.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium", getBaseContext()));
	}

	/**
	 * Wires the click listeners. Each filter listener checks its own button, clears the others,
	 * then calls reloadTradingData to save the choice. Rows already shown are not cleared; the new
	 * filter applies from the next incoming trade. The two branches differ only in whether
	 * issiRadio takes part.
	 */
	private void loadColors()
	{
		if(AppConfig.accountType.equals("RG-SYARIAH")){
		
			issiRadio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					issiRadio.setChecked(true);
					faveStockRadio.setChecked(false);
					allStockRadio.setChecked(false);
					faveSectorRadio.setChecked(false);
					reloadTradingData();
				}
			});
			
			faveStockRadio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					faveStockRadio.setChecked(true);
					allStockRadio.setChecked(false);
					faveSectorRadio.setChecked(false);
					issiRadio.setChecked(false);
					reloadTradingData();
				}
			});

			allStockRadio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					faveStockRadio.setChecked(false);
					allStockRadio.setChecked(true);
					faveSectorRadio.setChecked(false);
					issiRadio.setChecked(false);
					reloadTradingData();
				}
			});

			faveSectorRadio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					faveStockRadio.setChecked(false);
					allStockRadio.setChecked(false);
					faveSectorRadio.setChecked(true);
					issiRadio.setChecked(false);
		
					reloadTradingData();
				}
			});

		}else{
			faveStockRadio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					faveStockRadio.setChecked(true);
					allStockRadio.setChecked(false);
					faveSectorRadio.setChecked(false);
	
					reloadTradingData();
				}
			});
	
			allStockRadio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					faveStockRadio.setChecked(false);
					allStockRadio.setChecked(true);
					faveSectorRadio.setChecked(false);
	
					reloadTradingData();
				}
			});

			faveSectorRadio.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					faveStockRadio.setChecked(false);
					allStockRadio.setChecked(false);
					faveSectorRadio.setChecked(true);
		
					reloadTradingData();
				}
			});
		}
				
		// When a PIN session is active, asks for confirmation and on "Yes" ends the session and
		// recolors the button. Otherwise it records the screen to return to and opens the PIN
		// login.
		pinButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (loginManager.isPinLoggedIn())
				{
					createDialog();
					errorDialog.setCancelable(false);
					errorDialog.setTitle("Logout PIN");
					errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
					errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
							try{
								loginManager.setPinLoggedIn(false);
								updatePinButtonColor();
							}catch (Exception ex){
								ex.printStackTrace();
							}
						}
					});
					
					errorDialog.setButton2("No", new DialogInterface.OnClickListener()
					{
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				            dialog.dismiss();
				        }
				    });
					errorDialog.show();
				}
				else
				{
					AppConfig.screenAfterPin = "Bebas";
					openActivity("LoginPin");
				}
			}
		});
	}

	/**
	 * Splits the work in two: stockUpdateListener filters trades and only builds Messages, while
	 * liveTradeHandler, created here during onCreate and so bound to the main looper, is the only
	 * part that touches cellViews.
	 */
	private void initClientManager()
	{
		liveTradeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Trades that arrive during a rebuild are dropped, not queued, so cellViews is
				// never written while it is being replaced.
				if(buildingTable)
				{
					return;
				}

				Bundle msgData = msg.getData();
				int rowId      = msgData.getInt("LIVE_TRADE_ROW");
				boolean altRow = msgData.getBoolean("LIVE_TRADE_ALT_COLOR");
				Summary font    = (Summary)msgData.getSerializable("LIVE_TRADE_DATA");
				clientManager.getStock(font.getTitle());

				try
				{
					// Turns a six-digit label into a clock time, e.g. "093015" → "09:3015" →
					// "09:30:15". A label shorter than five characters makes insert throw, and the
					// catch below then skips the whole row.
					StringBuffer timeStamp = new StringBuffer(font.getLabel()).insert(2, ":").insert(5, ":");
					String stockId         = font.getTitle();
					String source          = font.getStatus();
					String exchange        = font.getSource();
					String action          = font.getNote();
					String mode            = font.getKind();
					double lastPrice       = font.getNet();
					double lastValue       = font.getFee();
					double amount          = font.getGross();

					cellViews[rowId][0].setText(stockId);
					cellViews[rowId][1].setText(wholeNumberFormat.format(lastPrice));
					// Shows gross divided by 100, e.g. 2500 is shown as 25.
					cellViews[rowId][2].setText(wholeNumberFormat.format(amount/100));
					cellViews[rowId][3].setText(wholeNumberFormat.format(lastValue));
					cellViews[rowId][4].setText(source);
					cellViews[rowId][5].setText(action);
					cellViews[rowId][6].setText(timeStamp.toString());

					applyWhiteColor(cellViews[rowId][0]);

					// All three numeric cells are colored from lastValue compared with 0, not from
					// their own values.
					applyPriceColor(cellViews[rowId][1], lastValue, 0);
					applyPriceColor(cellViews[rowId][2], lastValue, 0);
					applyPriceColor(cellViews[rowId][3], lastValue, 0);

					applyWhiteColor(cellViews[rowId][4]);
					applyWhiteColor(cellViews[rowId][5]);
					applyWhiteColor(cellViews[rowId][6]);

					// Set after applyWhiteColor, so these decide the final text color of cells 4
					// to 6: the time follows the alternating-pass flag, and the two code columns
					// are domestic when the field is "D" and foreign otherwise.
					cellViews[rowId][6].setTextColor((altRow)?domesticColor:whiteColor);
					cellViews[rowId][4].setTextColor((exchange.equals("D"))?domesticColor:foreignColor);
					cellViews[rowId][5].setTextColor((mode.equals("D"))?domesticColor:foreignColor);
				}
				catch(Exception e)
				{
				}
			}
		};
		// Each update sends at most one Message, because a map has at most one key equal to the
		// trade's title. Together with the wrap check below, this keeps each posted row index
		// within 0..rowCount-1. Example: with rowCount 10, rows 0 to 9 are filled, then the
		// counter resets to 0 and altColorRow flips.
		stockUpdateListener = new CloseHandler()
		{
			@Override
			public void handle(Object sender, FontLink fontLax)
			{
				// The check runs before the counter is used, so a rowCounter left too high by a
				// rebuild to a smaller grid is also reset here.
				if(rowCounter > (rowCount - 1))
				{
					rowCounter = 0;
					altColorRow = !altColorRow;
				}

				Summary font = fontLax.getFont();
				StatusRecord stockLax = clientManager.getStock(font.getTitle());

				Message message;
				Bundle data;

				if(faveSectorRadio.isChecked())
				{
					// Adds every stock whose category contains the sector id, ignoring case. The
					// trade is posted only if its title is one of the collected names.
					String sectorId = loadSectorId();
					
					allStocks = clientManager.getStocks();
					
					Iterator<StatusRecord> records = allStocks.values().iterator();
					
					for(int i = 0; i < allStocks.size(); i++)
					{
						while(records != null && records.hasNext())
						{
							StatusRecord current = records.next();
							if(current.getCategory().toUpperCase().contains(sectorId.toUpperCase()))
							{
								sectorStocks.put(current.getName(), current);
							}
						}						
					}
					
					Iterator<String> keys = sectorStocks.keySet().iterator();
					
					while(keys.hasNext())
					{
						String key = keys.next();
						
						if(font.getTitle().equals(key))
						{
							message = new Message();
							data = new Bundle();

							data.putInt("LIVE_TRADE_ROW", rowCounter++);
							data.putBoolean("LIVE_TRADE_ALT_COLOR", altColorRow);
							data.putSerializable("LIVE_TRADE_DATA", font);
							message.setData(data);

							liveTradeHandler.sendMessage(message);
						}
					}

				}
				else if(faveStockRadio.isChecked())
				{
					allStocks = clientManager.getStocks();

					Iterator<StatusRecord> records = allStocks.values().iterator();

					// Each outer step walks all records again and compares them with entry i of
					// the chosen list. faveStocks is never cleared between updates.
					int listSize = (AppConfig.watchlistIndex == 0) ? AppConfig.watchlist.size()
									: (AppConfig.watchlistIndex == 1) ? AppConfig.recentStocks.size()
									: (AppConfig.watchlistIndex == 2) ? AppConfig.favoriteStocks.size()
									: (AppConfig.watchlistIndex == 3) ? AppConfig.alertList.size()
									: (AppConfig.watchlistIndex == 4) ? AppConfig.portfolioList.size() : 0;
					// A watchlistIndex outside 0..4 gives listSize 0, so no stock is added on this
					// update.
					for(int i = 0; i < listSize; i++)
					{
						records = allStocks.values().iterator();
						while(records != null && records.hasNext())
						{
							StatusRecord current = records.next();
							// AppConfig.watchlistIndex selects which of the stock lists is compared
							if(AppConfig.watchlistIndex == 0)
							{
								// Names are matched ignoring case, but the key stored is the
								// record's own name as given.
								if(current.getName().toUpperCase().equals(AppConfig.watchlist.get(i).toUpperCase()))
								{
									faveStocks.put(current.getName(), current);
								}
							}
							else if(AppConfig.watchlistIndex == 1)
							{
								if(current.getName().toUpperCase().equals(AppConfig.recentStocks.get(i).toUpperCase()))
								{
									faveStocks.put(current.getName(), current);
								}
							}
							else if(AppConfig.watchlistIndex == 2)
							{
								if(current.getName().toUpperCase().equals(AppConfig.favoriteStocks.get(i).toUpperCase()))
								{
									faveStocks.put(current.getName(), current);
								}
							}
							else if(AppConfig.watchlistIndex == 3)
							{
								if(current.getName().toUpperCase().equals(AppConfig.alertList.get(i).toUpperCase()))
								{
									faveStocks.put(current.getName(), current);
								}
							}
							else if(AppConfig.watchlistIndex == 4)
							{
								if(current.getName().toUpperCase().equals(AppConfig.portfolioList.get(i).toUpperCase()))
								{
									faveStocks.put(current.getName(), current);
								}
							}
						}
					}

					Iterator<String> keys = faveStocks.keySet().iterator();

					while(keys.hasNext())
					{
						String key = keys.next();

						// Unlike the list match above, the trade title is compared with stored
						// names case-sensitively.
						if(font.getTitle().equals(key))
						{
							message = new Message();
							data = new Bundle();

							data.putInt("LIVE_TRADE_ROW", rowCounter++);
							data.putBoolean("LIVE_TRADE_ALT_COLOR", altColorRow);
							data.putSerializable("LIVE_TRADE_DATA", font);
							message.setData(data);

							liveTradeHandler.sendMessage(message);
						}
					}

				}
				else if(issiRadio.isChecked())
				{
					// The category comes from clientManager's record for the traded stock, not
					// from the trade itself. A non-matching trade returns without using up a row.
					if(stockLax.getCategory().toUpperCase().contains("ISSI".toUpperCase()))
					{
						message = new Message();
						data = new Bundle();

						data.putInt("LIVE_TRADE_ROW", rowCounter++);
						data.putBoolean("LIVE_TRADE_ALT_COLOR", altColorRow);
						data.putSerializable("LIVE_TRADE_DATA", font);
						message.setData(data);

						liveTradeHandler.sendMessage(message);						
					}
					else
					{
						return;
					}
				}
				else
				{
					// The all-stocks filter posts every trade.
					message = new Message();
					data = new Bundle();

					data.putInt("LIVE_TRADE_ROW", rowCounter++);
					data.putBoolean("LIVE_TRADE_ALT_COLOR", altColorRow);
					data.putSerializable("LIVE_TRADE_DATA", font);
					message.setData(data);

					liveTradeHandler.sendMessage(message);
				}
			}
		};
		clientManager.addCloseHandler(stockUpdateListener);
	}

	/**
	 * The quote listener forwards each FieldParser to compositeHandler. The handler redraws from
	 * the cached "COMPOSITE" quote, whatever the message's title, so any quote update triggers a
	 * refresh.
	 */
	private void initSessionService()
	{
		compositeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message message)
			{
				Bundle msgData   = message.getData();
				FieldParser stockLax = (FieldParser)msgData.getSerializable("COMPOSITE_DATA");

				String stockId   = stockLax.getTitle();
				if(stockId.equals("COMPOSITE"))
				{
				}

				initOrderRequester();
			}
		};
		compositeListener = new NoticeHandler()
		{
			@Override
			public void handle(Object sender, SourceLink sourceLax)
			{
				FieldParser data = sourceLax.getSource();

				Message msg      = new Message();
				Bundle msgData   = new Bundle();
				msgData.putSerializable("COMPOSITE_DATA", data);
				msg.setData(msgData);

				compositeHandler.sendMessage(msg);
			}
		};
		clientManager.addQuoteListener(compositeListener);
	}

	/**
	 * Redraws the composite labels. percentChange = change / prev × 100, e.g. prev 7000 and change
	 * 35 give 0.5. If no composite quote is cached yet, the labels are left unchanged. A prev of 0
	 * gives an infinite or NaN percentage in double arithmetic rather than an exception.
	 */
	private void initOrderRequester()
	{
		FieldParser comp = clientManager.getQuote("COMPOSITE");
		if(comp == null)
		{
			return;
		}

		double prev   = comp.getMargin();
		double value  = comp.getExtra();
		double change = comp.getAdjust();
		double percentChange = (change / prev) * 100;

		compositeLastLabel.setText(wholeNumberFormat.format(value));
		compositeChangeLabel.setText(threeDecimalFormat.format(change));
		compositePercentLabel.setText("(" + threeDecimalFormat.format(percentChange) + " % ) ");

		// The last value is colored against the previous close, while change and percent are
		// colored by sign.
		applyPriceColor(compositeLastLabel, value, prev);
		applyPriceColor(compositeChangeLabel, change, 0);
		applyPriceColor(compositePercentLabel, percentChange, 0);
	}

	/**
	 * Sizes the grid from the screen height: height = display height - 200 dp, rowCount = ((height
	 * - 150) / 25) - 1 in integer arithmetic. For example, 1920 px at density 3 gives 1320, then
	 * 1170 / 25 = 46, so 45 rows.
	 */
	private void initPortfolioRequester()
	{
		int height = getWindowManager().getDefaultDisplay().getHeight() + getHeightOffset();

		buildingTable = true;
		liveTradeTable.removeAllViewsInLayout();
		// The header row is added back first so it stays the top row after the old rows are
		// removed.
		liveTradeTable.addView(headerRow);

		rowCount = ((height - 150) / 25) - 1;
		// A message queued before a rebuild may carry a row index beyond a smaller new grid. The
		// handler's catch swallows the resulting exception.
		cellViews = new TextView[rowCount][7];

		for(int i = 0; i < rowCount; i++)
		{
			TableRow row = new TableRow(this);

			for(int j = 0; j < 7; j++)
			{
				cellViews[i][j] = new TextView(this, null, R.style.textview_dark_bold);
				cellViews[i][j].setPadding(3, 3, 3, 3);
				cellViews[i][j].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				cellViews[i][j].setGravity(columnGravities[j]);
				cellViews[i][j].setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium", getBaseContext()));
				setViewMargins(cellViews[i][0], 0, 0, 20, 0);
				row.addView(cellViews[i][j]);
			}
			liveTradeTable.addView(row);
		}

		buildingTable = false;
	}

	/**
	 * Restores the saved filter: "Fave" selects the watchlist, "Sector" selects the sector, and
	 * anything else selects all stocks. For "RG-SYARIAH" the ISSI button is always checked,
	 * whatever the file says. setChecked does not fire the click listeners, so restoring does not
	 * rewrite the file. If the file cannot be read, the error is logged and all stocks is checked.
	 */
	private void initFavoriteRequester()
	{
		try
		{
			byte[] inputBuffer = new byte[1024];
			StringBuilder readVal = new StringBuilder();

			FileInputStream fis = openFileInput("sts.filter");
			while(fis.read(inputBuffer) != -1)
			{
				readVal.append(new String(inputBuffer));
			}
			fis.close();

			String savedPref = readVal.toString().trim();

			if(AppConfig.accountType.equals("RG-SYARIAH")){
				issiRadio.setChecked(true);
				allStockRadio.setChecked(false);
				faveStockRadio.setChecked(false);
				faveSectorRadio.setChecked(false);
			}else{
				if(savedPref.equals("Fave"))
				{
					allStockRadio.setChecked(false);
					faveStockRadio.setChecked(true);
					faveSectorRadio.setChecked(false);
				}
				else if(savedPref.equals("Sector"))
				{
					allStockRadio.setChecked(false);
					faveStockRadio.setChecked(false);
					faveSectorRadio.setChecked(true);
				}
				else
				{
					allStockRadio.setChecked(true);
					faveStockRadio.setChecked(false);
					faveSectorRadio.setChecked(false);
				}
			}
		}
		catch(Exception e)
		{
			com.app.core.log.Logger.log(e.getMessage(), e);
			allStockRadio.setChecked(true);
		}
	}

	/**
	 * Saves the current filter, overwriting the file. With the ISSI button checked this writes
	 * "All", which is harmless because the restore step forces ISSI for that account type anyway.
	 */
	private void reloadTradingData()
	{
		try
		{
			StringBuilder readVal = faveStockRadio.isChecked() ? new StringBuilder("Fave")
										: faveSectorRadio.isChecked() ? new StringBuilder("Sector") : new StringBuilder("All");

			FileOutputStream fos = openFileOutput("sts.filter", Context.MODE_PRIVATE);
			fos.write(readVal.toString().getBytes("UTF-8"));
			fos.close();
		}
		catch(Exception e)
		{
			com.app.core.log.Logger.log(e.getMessage(), e);
		}
	}
	
	/**
	 * The toolbar layout is inflated and attached under the root first, since findViewById can
	 * only find its buttons once it is in the view tree. The base class setup then runs last.
	 */
	@Override
	protected void setupMenuButtons()
	{
		ViewGroup sidebarContainer = (ViewGroup)findViewById(R.id.llRootLiveTrade);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View sidebarView = layoutInflater.inflate(R.layout.cmp_toolbar, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, getSidebarOffset(), 0, 0);
		sidebarView.setLayoutParams(layoutParams);
		sidebarContainer.addView(sidebarView);
		
		Button btnTBQuotes = (Button)findViewById(R.id.btnTBQuotes);
		btnTBQuotes.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_orderlist));
	
		Button btnTBOrderBook = (Button)findViewById(R.id.btnTBOrderBook);
		btnTBOrderBook.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_orderbook));
		
		Button btnTBHome = (Button)findViewById(R.id.btnTBHome);
		btnTBHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_home));
		
		Button btnTBOrder = (Button)findViewById(R.id.btnTBOrder);
		btnTBOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_order));
		
		Button btnTBMyAccount = (Button)findViewById(R.id.btnTBMyAccount);
		btnTBMyAccount.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_icon_myaccount));
		
		super.setupMenuButtons();
	}

	/**
	 * Rebuilds the grid so the row count follows the new screen height; the wrap check in
	 * stockUpdateListener absorbs any leftover rowCounter.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		initPortfolioRequester();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Installed before super.onCreate and setContentView, because a LayoutInflater accepts a
		// factory only once and only views inflated after that go through it.
		getLayoutInflater().setFactory(new LayoutInflater.Factory()
		{
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs)
			{
				View view = createViewByName(name, context, attrs);
				if(view != null && view instanceof TextView)
				{
					applyMediumFont((TextView)view);
				}
				return view;
			}
		});
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_runningtrade);
		// initApplication must come before loadColors and initFavoriteRequester, which use the
		// bound radio buttons. Posted trades are handled on the main thread only after onCreate
		// returns, and by then initPortfolioRequester has built cellViews.
		initApplication();
		setupMenuButtons();
		initClientManager();
		initPortfolioRequester();
		showSessionExpired();
		subscribeComposite();
		initSessionService();
		loadColors();
		initMessageListeners();
		initFavoriteRequester();
	}

	@Override
    protected void onDestroy()
	{
		// Listeners are removed before the stop requests are sent, so no further update reaches
		// the handlers of this finished activity.
		if(stockUpdateListener != null)
		{
			clientManager.removeCloseHandler(stockUpdateListener);
		}
		if(compositeListener != null)
		{
			clientManager.removeQuoteListener(compositeListener);
		}
		unsubscribeComposite();
		unsubscribeLiveTrade();
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		// Refreshes the PIN button each time the screen comes back, e.g. after returning from the
		// PIN login.
		updatePinButtonColor();
		super.onResume();
	}
}
