/*
 * Shows a table of up to twenty ranked brokers for the ranking chosen in a spinner, with three
 * numeric quote columns per broker. Two listeners are registered with clientManager. The ranking
 * listener hands a NamedValue array to uiHandler6, and showRows maps each broker label to a row
 * and fills that row from clientManager.getQuote. The quote listener forwards per-broker
 * FieldParser updates for brokers in that map to dataHandler, and onOrderUpdate redraws the
 * matching row. Both Handlers are created in onCreate, so their messages are handled on the UI
 * thread where the cells live. rowIndexByBroker is the state shared by all of these paths, and
 * each spinner selection or Get press rebuilds the grid and sends a one-character request code.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.FieldParser;
import com.trading.app.data.model.NamedValue;
import com.a.b.holders.SlotArray;
import com.a.b.holders.SourceLink;
import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.SignalHandler;

import java.util.HashMap;

import sts.android.mone.AppConfig;

public class Top20BrokerActivity extends BaseTableActivity {
	
	/**
	 * Passed to setGravity per column rather than used as margins: 5 is Gravity.RIGHT and 17 is
	 * Gravity.CENTER. The broker-code column is therefore centred and every other column
	 * right-aligned.
	 */
	private static final int COLUMN_MARGINS[] = {5, 17, 5, 5, 5};
	/**
	 * The order of the spinner entries matters, because typeCode maps them by position to the
	 * request characters O/P/Q or o/p/q.
	 */
	private static final String TYPE_STOCKS[] = {"Top 20 (Volume)", "Top 20 (Value)", "Top 20 (Freq)"};

	/**
	 * initPortfolioRequester must run first, since it assigns spinner, actionButton, tableLayout
	 * and cells. showSessionExpired, initFavoriteRequester and initClientManager all dereference
	 * those fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Apply the custom font to every TextView inflated by this activity
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view  = createView(name, context, attrs);
				if (view instanceof TextView) {
					applyFont((TextView)view);
				}
				return view;
			}
		});
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top20broker);
		initPortfolioRequester();
		loadColors();
		initApplication();
		
		initFavoriteRequester();
		initClientManager();
		
		showSessionExpired();
	}

	@SuppressLint("HandlerLeak") @Override
	protected void loadColors() {
		
		dataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    FieldParser data = (FieldParser) msg.getData().getSerializable("QUOTE_DATA");
                    onOrderUpdate(data);
            }
		};
		
		orderListener = new NoticeHandler() {
            @Override
            public void handle(Object source, SourceLink data) {
                    FieldParser field = data.getSource();
                    
                    // Quotes for brokers not currently shown are dropped here, before any Message
                    // is built, so only table rows cause UI work.
                    Integer rowIndex = rowIndexByBroker.get(field.getTitle());
                    if(rowIndex == null) return;
                    
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("QUOTE_DATA", field);
                    msg.setData(bundle);
                    dataHandler.sendMessage(msg);
            }
		};
		
		clientManager.addQuoteListener(orderListener);
	}
	
    @SuppressLint("HandlerLeak") @Override
    protected void initApplication() {
            // Receives the ranking array on the UI thread. The listener below passes it through a
            // Bundle as a Serializable under "TOP20_DATA".
            uiHandler6 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                            NamedValue[] data = (NamedValue[]) msg.getData().getSerializable("TOP20_DATA");
                            showRows(data);
                    }
            };
            
            quoteListener = new SignalHandler() {
                    @Override
                    public void handle(Object source, SlotArray data) {
                            NamedValue[] rows = data.getSlots();
                            
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TOP20_DATA", rows);
                            msg.setData(bundle);
                            uiHandler6.sendMessage(msg);
                    }
            };
            
            clientManager.addTop20Listener(quoteListener);
    }
	
    @Override
    protected void onOrderUpdate(FieldParser data) {
            // The map is checked again because showRows may have rebuilt it after the message was
            // posted. The values come from the quote stored in clientManager for that broker, not
            // from the posted field. Column 0 shows the one-based rank, so row index 4 shows "5".
            // Discount is shown in thousands and cost in millions: a discount of 2,500,000 gives
            // 2500.0, and a cost of 3,000,000,000 gives 3000.0. Each number is coloured by
            // applyPriceColor against depth.
            Integer rowIndex = rowIndexByBroker.get(data.getTitle());
            if(rowIndex == null) return;
            
            FieldParser record = clientManager.getQuote(data.getTitle());
            
            int index = rowIndex.intValue();
            double depth = record.getDepth();
            double lastPrice = record.getShipping();
            double type = record.getDiscount() / 1000.0;
            double size = record.getCost() / 1E06;
            
            cells[index][0].setText(String.valueOf(index+1));
            setViewMargins(cells[index][0], 0, 0, 25, 0);

            cells[index][2].setText(wholeNumberFormat.format(type));
            cells[index][3].setText(wholeNumberFormat.format(size));
            cells[index][4].setText(wholeNumberFormat.format(lastPrice));
            
            applyPriceColor(cells[index][2], type, depth);
            applyPriceColor(cells[index][3], size, depth);
            applyPriceColor(cells[index][4], lastPrice, depth);

    }
	
	private void showSessionExpired() {
		// This returns quietly if the spinner view was not found. Otherwise the three TYPE_STOCKS
		// labels become the spinner entries, with the broker prompt string as the prompt.
		if (spinner == null)
			return;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.cmp_spinneritem, TYPE_STOCKS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setPromptId(R.string.top20_brokerprompt);
		spinner.setAdapter(adapter);
	}
	
	private String getSelectedType() {
		return (String) spinner.getSelectedItem();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}
	
	private View createView(String name, Context context, AttributeSet attrs) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
	
		View v = null;
	
		try {
			
		v = inflater.createView(name, null, attrs);
	
		} catch (Exception e) {
	
			// Retry with the framework widget package prefix
			try {
	
				v = inflater.createView("android.widget." + name, null, attrs);
	
			} catch (Exception e2) {
	
			}
	
		}
	
	return v;
	
	}
	
	private void applyFont(TextView textView) {
		
		textView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	
	}
	

		
		// The syariah board uses lowercase request codes
		private char typeCode(String type) {
			
			// The match uses exact string equality against TYPE_STOCKS. For example, "Top 20
			// (Value)" yields 'P', or 'p' for a syariah account. Any other text yields '0'.
			if(AppConfig.accountType.equals("RG-SYARIAH")) {
		        if (type.equals(TYPE_STOCKS[0]))
		        	return 'o';
		        else if (type.equals(TYPE_STOCKS[1]))
		        	return 'p';
		        else if (type.equals(TYPE_STOCKS[2]))
		        	return 'q';
		        
		        return '0';
		        
			} else {
		        if (type.equals(TYPE_STOCKS[0]))
		                return 'O';
		        else if (type.equals(TYPE_STOCKS[1]))
		                return 'P';
		        else if (type.equals(TYPE_STOCKS[2]))
		        	return 'Q';
		        
		        return '0';
		        
			}

		}
		
        /**
         * Maps each broker label to its zero-based row in cells. showRows rebuilds it; the quote
         * listener and onOrderUpdate read it, and onDestroy uses its keys.
         */
        private HashMap<String, Integer> rowIndexByBroker = new HashMap<String, Integer>();
        
        @Override
        protected void showRows(NamedValue[] data) {
	
                // The previous brokers are deselected before the map is cleared, because clearing
                // first would lose the keys to release. The new set is selected after the map is
                // refilled.
                deselectItems(rowIndexByBroker.keySet().iterator());
                
                rowIndexByBroker.clear();
                // At most 20 entries are read, fewer if the array is shorter.
                // getCount is taken as a 1-based rank, so the row index is rank minus 1; entries whose
                // rank falls outside 1..20 are skipped, and duplicate labels keep only the last rank.
                for(int i = 0; i < 20 && i < data.length; i++) {
                        int rank = data[i].getCount();
                        if(rank < 1 || rank > 20) continue;
                        rowIndexByBroker.put(data[i].getLabel(), new Integer(rank-1));
                }

                selectItems(rowIndexByBroker.keySet().iterator());

                for(String brokerCode : rowIndexByBroker.keySet()) {
                        Integer rowIndex = rowIndexByBroker.get(brokerCode);
                        if(rowIndex == null) continue;
                        
                        int index = rowIndex.intValue();

                        cells[index][1].setText(brokerCode);
                        setViewMargins(cells[index][1], 0, 0, 10, 0);
                        setViewMargins(cells[index][2], 20, 0, 10, 0);
                        setViewMargins(cells[index][3], 20, 0, 20, 0);
                        setViewMargins(cells[index][4], 20, 0, 20, 0);
                        
                        FieldParser record = clientManager.getQuote(brokerCode);
                        // When there is no stored quote yet, only the broker code and margins are
                        // set. The numeric cells keep their current text until onOrderUpdate fills
                        // them.
                        if(record == null) continue;
                        
                        double depth = record.getDepth();
                        double lastPrice = record.getShipping();
                        double type = record.getDiscount() / 1000.0;
                        double size = record.getCost() / 1E06;
                        
                        cells[index][2].setText(wholeNumberFormat.format(type));
                        cells[index][3].setText(wholeNumberFormat.format(size));
                        cells[index][4].setText(wholeNumberFormat.format(lastPrice));
                        
                        applyPriceColor(cells[index][2], type, depth);
                        applyPriceColor(cells[index][3], size, depth);
                        applyPriceColor(cells[index][4], lastPrice, depth);      
                }
        
        }
        
        /**
         * Holds the last code sent with sendKey, so that onDestroy can release that same code.
         */
        private char selectedTypeCode;
	
	/**
	 * Binds the views and builds the 20×5 grid once. Column 0 holds the rank, column 1 the broker
	 * code, and columns 2–4 the numbers. The parent's bottom margin is taken from
	 * initSessionService().
	 */
	private void initPortfolioRequester() {
		
	
		spinner = (Spinner) findViewById(R.id.cboTop20StockType); 
		actionButton = (Button) findViewById(R.id.btnTop20Get);
		
		tableLayout = (TableLayout) findViewById(R.id.tblTop20StockTable);
		headerRow = (TableRow) findViewById(R.id.trTop20BrokerHeader);

        cells = new TextView[20][5];
        
		LinearLayout parent = (LinearLayout) findViewById(R.id.llwebnews);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) parent.getLayoutParams();
		param.setMargins(0, 0, 0, initSessionService());

        for(int i = 0; i < 20; i++) {
                TableRow row = new TableRow(this);
                for(int j = 0; j < 5; j++) {
                        cells[i][j] = new TextView(this, null, R.style.textview_bright_bold);
                        cells[i][j].setTextColor(whiteColor);
                        cells[i][j].setPadding(3, 3, 3, 3);
                        cells[i][j].setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        cells[i][j].setGravity(COLUMN_MARGINS[j]);
                        
                    	Typeface tf = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
                        cells[i][j].setTypeface(tf);
                        
                        row.addView(cells[i][j]);
                }
                tableLayout.addView(row);
        }
	
	}
	
	/**
	 * Empties the table and re-adds the header row, because removeAllViewsInLayout removes it too.
	 * It then creates twenty fresh rows, replacing every reference in cells, so the old text is
	 * gone from the new views.
	 */
	private void initMessageListeners() {
		
		tableLayout.removeAllViewsInLayout();

		tableLayout.addView(headerRow);
		
        for(int i = 0; i < 20; i++) {
            TableRow row = new TableRow(this);
            for(int j = 0; j < 5; j++) {
                    cells[i][j] = new TextView(this, null, R.style.textview_bright_bold);
                    cells[i][j].setTextColor(whiteColor);
                    cells[i][j].setPadding(3, 3, 3, 3);
                    cells[i][j].setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    cells[i][j].setGravity(COLUMN_MARGINS[j]);
                    
                	Typeface tf = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
                    cells[i][j].setTypeface(tf);
                    
                    row.addView(cells[i][j]);
            }
            tableLayout.addView(row);
        }
		
	}
	
	private void initFavoriteRequester() {
	
		// Each spinner selection rebuilds the table and requests the newly chosen ranking.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			    
		        @Override
		        public void onItemSelected(AdapterView<?> parent,
		                View view, int pos, long id) {
		        	
		        	reloadTradingData();

		        	
		        }
		        
		        @Override
		        public void onNothingSelected(AdapterView<?> arg0) {
		                
		        	
		        }

			    });
		
	}

	@Override
	protected void initClientManager() {
                // The Get button rebuilds the grid and requests the ranking currently shown in the
                // spinner.
                actionButton.setOnClickListener(new View.OnClickListener() {
                        
                        public void onClick(View view) {
                        		initMessageListeners();
                        		reloadTradingData();

                        }
                        
                });
	}
	
	/**
	 * Clears the grid and maps the selected label to its code. The code is stored both in
	 * selectedTypeCode and in AppConfig.delimiter before it is passed to sendKey.
	 */
	private void reloadTradingData() {
		
		initMessageListeners();
		
		char portTypeCode = typeCode(getSelectedType());
		
		selectedTypeCode = '0';
		selectedTypeCode = portTypeCode;
		
		AppConfig.delimiter = selectedTypeCode ;
		
		sendKey(selectedTypeCode);
	}
	
	/**
	 * Each time the screen resumes, the spinner is reset to "Top 20 (Volume)" and that code is
	 * sent again. Unlike reloadTradingData, this path leaves AppConfig.delimiter unchanged.
	 */
	protected void onResume() {
		spinner.setSelection(0);
		
		char portTypeCode = typeCode(getSelectedType());
		
		selectedTypeCode = '0';
		selectedTypeCode = portTypeCode;
		
		sendKey(selectedTypeCode);
		super.onResume();

	}
	
	/**
	 * Releases the last requested code and deselects the brokers currently mapped before the
	 * activity is torn down.
	 */
	protected void onDestroy() {
		releaseKey(selectedTypeCode );
		deselectItems(rowIndexByBroker.keySet().iterator());
		super.onDestroy();
	}
}
