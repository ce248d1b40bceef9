/*
 * Shows a one-year closing-price chart for a stock code typed or picked in an auto-complete field.
 * A button press or the Enter key clears the chart area and, for input of three or more
 * characters, starts loadChartData. That method fetches daily bars on a worker thread and hands
 * them to showChartData on the UI thread. showChartData fills the shared chartTitles, chartDates
 * and chartPrices fields, which drawChart reads through buildPriceSeries and buildChartConfig to
 * add a new chart view. onCreate installs a font-applying layout factory before inflation, then
 * wires views, toolbar, listeners and the stock list in a fixed order.
 */
package sts.android.mone.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.StatusRecord;
import com.app.core.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sts.android.mone.adapter.WatchlistAdapter;
import sts.trading.api.StockApi;
import sts.trading.api.model.Bar;
import sts.trading.api.model.OhlcDaily;

public class ChartActivity extends BaseActivity 
{
	private LinearLayout chartContainer;
	private AutoCompleteTextView stockIdInput;
	private Button getChartButton;
	/**
	 * These three fields hold the series to draw in parallel: entry i of chartDates and
	 * chartPrices belongs to chartTitles[i]. showChartData keeps exactly one entry in each,
	 * matching the single title slot.
	 */
	private String[] chartTitles;
	private List<Date[]> chartDates;
	private List<double[]> chartPrices;
	private String stockId;
	
	/**
	 * Hook for the inflater factory. It first tries the tag name as given, which works for fully
	 * qualified view classes, then retries with the android.widget. prefix for bare tags such as
	 * TextView. It returns null when both fail, and the inflater then falls back to its own view
	 * creation.
	 */
	private View createWidgetView(String name, Context context,	AttributeSet attrs) 
	{
		LayoutInflater li = LayoutInflater.from(context);
		
		View view = null;
		try {
			view = li.createView(name, null, attrs);
		}
		catch (Exception e) {
			try {
				view = li.createView("android.widget." + name, null, attrs);
			} catch (Exception ex) { }
		}
		return view;
	}
	
	/**
	 * Adds one series per title, pairing dates.get(i)[k] with prices.get(i)[k]. The title count
	 * drives the outer loop and each date array drives the inner one. So both lists need at least
	 * titles.length entries, and each price array must be at least as long as its date array.
	 */
	private org.a.b.b buildPriceSeries(String[] titles, List<Date[]> dates, List<double[]> prices) 
	{
		int length = titles.length;
	    org.a.b.b dataset = new org.a.b.b();
	    for (int i = 0; i < length; i++) {
	      org.a.b.a_2 series = new org.a.b.a_2(titles[i]);
	      Date[] xValues = dates.get(i);
	      double[] yValues = prices.get(i);
	      int seriesLength = xValues.length;
	      for (int k = 0; k < seriesLength; k++) {
	        series.a(xValues[k], yValues[k]);
	      }
	      dataset.a(series);
	    }
	    return dataset;
	}

	/**
	 * Creates one per-series entry for each color and takes the shape style at the same index, so
	 * shapeStyles must be at least as long as colors.
	 */
	private org.a.c.c buildChartConfig(int[] colors, org.a.a.c[] shapeStyles) 
	{  
	    org.a.c.c chartConfig = new org.a.c.c();
	    chartConfig.d(12.0F);
	    chartConfig.c(12.0F);
	    chartConfig.a(12.0F);
	    chartConfig.b(12.0F);
	    chartConfig.e(5.0F);
	    chartConfig.a(new int[] { 0, 25, 0, 0 });
	    chartConfig.a(true);
	    chartConfig.a(false, false);
	    
	    int length = colors.length;
	    for (int i = 0; i < length; i++) 
	    {
	      org.a.c.d seriesConfig = new org.a.c.d();
	      seriesConfig.a(colors[i]);
	      seriesConfig.a(shapeStyles[i]);
	      chartConfig.a(seriesConfig);
	    }
	    return chartConfig;
	}
	
	private void setChartBounds(org.a.c.c chartConfig, double minX, double maxX, double minY, double maxY) 
	  {
		chartConfig.a(minX);
		chartConfig.b(maxX);
		chartConfig.c(minY);
		chartConfig.d(maxY);
	  }
		
	/**
	 * Draws a single white series in POINT style within the given bounds and passes the date
	 * pattern dd/MM/yyyy along. The new view is appended to chartContainer, which is why the input
	 * handlers empty the container before each load.
	 */
	private void drawChart(double xMin, double xMax, double yMin, double yMax) 
	{
		int[] colors = new int[] { Color.WHITE };
		org.a.a.c[] styles = new org.a.a.c[] { org.a.a.c.POINT };  
		org.a.c.c chartConfig = buildChartConfig(colors, styles);
	    setChartBounds(chartConfig, xMin, xMax, yMin, yMax);
	      
		org.a.b_2 chartView = org.a.a_2.a(this, buildPriceSeries(this.chartTitles, this.chartDates, this.chartPrices), chartConfig, "dd/MM/yyyy");
		chartContainer.addView(chartView);
	}
	
	private void applyFont(TextView view) {
		view.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext()));
	}
	
	/**
	 * Takes the code as a parameter so the worker uses the value captured at the call, not
	 * whatever the stockId field holds later.
	 */
	private void loadChartData(final String stockId) 
	{
		// The request is made off the UI thread, where the platform refuses network calls; the
		// chart is drawn back on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final OhlcDaily data = fetchChartData(stockId);
				runOnUiThread(new Runnable() {
					public void run() {
						showChartData(data);
					}
				});
			}
		}).start();
	}

	/**
	 * Requests daily bars from a year ago up to today. On any failure it posts a timeout alert to
	 * the UI thread, logs the error and returns null; showChartData then fails on data.bars and
	 * only logs, so no chart appears.
	 */
	private OhlcDaily fetchChartData(String stockId) 
	{
		    Calendar to   = Calendar.getInstance();
		    			
		    // HOUR is the 12-hour field, so with AM_PM set to AM the end point is today at
		    // 11:59:59.999 in the morning.
		    to.set(Calendar.AM_PM, Calendar.AM);
		    to.set(Calendar.HOUR, 11);
		    to.set(Calendar.MINUTE, 59);
		    to.set(Calendar.SECOND, 59);
		    to.set(Calendar.MILLISECOND, 999);
		    
		    Date toDate = to.getTime();
		    
		    // Move the calendar back one year
		    to.set(Calendar.YEAR, to.get(Calendar.YEAR) - 1);
		    // AM_PM is still AM, so HOUR 0 puts the start at midnight on the same calendar day one
		    // year earlier. For example, on the 10th of a month the range runs from 00:00 on the
		    // 10th a year back to 11:59:59.999 AM today.
		    to.set(Calendar.HOUR, 0);
		    to.set(Calendar.MINUTE, 0);
		    to.set(Calendar.SECOND, 0);
		    to.set(Calendar.MILLISECOND, 0);
		    
		    Date fromDate = to.getTime();
		    		    
		    DateFormat dateFormat = new SimpleDateFormat("MMM yy");
		    
		    StockApi dataService = new StockApi ("http://203.0.113.10:8081/");
			OhlcDaily data = null;
			try {
				data = dataService.getOhlcDaily(stockId, fromDate, toDate);
			} catch (Exception toe) {
				runOnUiThread(new Runnable() {
					public void run() {
						showAlert(AlertType.INFORMATION, "Request timeout.");
					}
				});
				Logger.logError(toe);
			}
			return data;
	}

	private void showChartData(OhlcDaily data) 
	{
		try {
			// Prepare the data series
			int barCount =  data.bars.size();
			Date[] dates = new Date[barCount];
			double[] prices = new double[barCount];
					    
			// min is seeded from the first close and max starts at 0. For closes 5, 3, 8 the loop
			// ends with min 3 and max 8, and these become the y bounds.
			double min = 0, max = 0;
			Bar quote;
			
			// Get data for the current period.
			for (int x = 0; x < barCount; x++) {
				quote = (Bar) data.bars.get(x);
				dates[x] =  quote.date;
				prices[x] = quote.close;
			    if (x == 0) {
					min = prices[x];
				}
			    if (min > prices[x]) {
			    	min = prices[x];
			    }
			    if (max < prices[x]) {
			    	max = prices[x];
			    }
			}
			
			// The x bounds are the first and last bar times in milliseconds, so the bars are
			// expected in date order. With no bars, dates[0] throws, the catch below logs it and
			// nothing is drawn.
			double dateMin = dates[0].getTime();
			double dateMax = dates[barCount-1].getTime();
			
			// The title joins the upper-cased requested code with the code from the client
			// manager's record for that stock.
			StatusRecord stock = clientManager.getStock(data.stockId);
			chartTitles[0] = data.stockId.toUpperCase() + " - " +stock.getCode();
			
			// Clearing first keeps one series per list, which matches the single title slot that
			// buildPriceSeries reads.
			this.chartDates.clear();
			this.chartPrices.clear();
			
			this.chartDates.add(dates);
			this.chartPrices.add(prices);
			
			drawChart(dateMin, dateMax, min, max);
		} catch (Exception e) {
			Logger.logError(e.getMessage(), e);
		}
	}
	  
	/**
	 * Binds the chart container, input field and button, allocates the chart holders and sets the
	 * title label to Chart. onCreate runs it first because every later step uses these fields.
	 */
	private void loadColors() {
		chartContainer = (LinearLayout) findViewById(R.id.llChart);
		stockIdInput = (AutoCompleteTextView) findViewById(R.id.txtCStockID);
		getChartButton = (Button) findViewById(R.id.btnCGet);
		
		chartTitles = new String[1];
		chartDates = new ArrayList<Date []>();
		chartPrices = new ArrayList<double []>();
		messageView = (TextView) findViewById(R.id.lblFrmTitle);
		messageView.setTypeface(TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext()));
		messageView.setTextColor(viewColor);
		messageView.setText("Chart");
	}
	
	/**
	 * Runs after initSessionService, and a view keeps only one item-click listener, so this one
	 * replaces the earlier one. It cuts the picked entry down to the text before its first space.
	 */
	private void initClientManager() 
	{
		try {
			stockIdInput.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String selected = (String)parent.getItemAtPosition(position);
					selected = selected.split(" ")[0].trim();
	        		stockIdInput.setText(selected);
	        	}
			});
		} catch (Exception e){
			Logger.logError(e.getMessage(), e);
		}
	}
	
	/**
	 * Attaches the input and button handlers. The button path and the Enter key path do the same
	 * work: clear the chart area, then load only when the trimmed text has at least three
	 * characters. The code is upper-cased, so " aali " becomes AALI.
	 */
	private void initSessionService() {
		
		stockIdInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		stockId = stockIdInput.getText().toString().split(" ")[0].trim();
        		stockIdInput.setText(stockId);
        		getChartButton.requestFocus();
        	}
		});
		
		getChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	chartContainer.removeAllViewsInLayout();            	
        		if(!(stockIdInput.getText().toString().equals("")) && !(stockIdInput.getText().toString().equals(null))){
        			if (stockIdInput.getText().toString().trim().length() >= 3) {
        				stockId = stockIdInput.getText().toString().trim().toUpperCase();
        				loadChartData(stockId);
        			}
        		}
            }
        });
		
        // A long press selects the whole entry and returns true, which consumes the event.
        stockIdInput.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(!stockIdInput.getText().equals(null)){
					stockIdInput.selectAll();
				}
				return true;
			}
		});
        // A tap empties the field so a new code can be typed.
        stockIdInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(stockIdInput.getText()!=null){
					stockIdInput.setText("");
				}
			}
		});
        stockIdInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					chartContainer.removeAllViewsInLayout();            	
	        		if(!(stockIdInput.getText().toString().equals("")) && !(stockIdInput.getText().toString().equals(null))){
	        			if (stockIdInput.getText().toString().trim().length() >= 3) {
	        				stockId = stockIdInput.getText().toString().trim().toUpperCase();
	        				loadChartData(stockId);
	        			}
	        		}
				}
				// Returning false lets the key event go on to the field's own handling after the
				// load has started.
				return false;
			}
		});
	}
	
	/**
	 * Fills the auto-complete list with one "Name (Code)" string for each stock the client manager
	 * holds, sorted alphabetically by that string.
	 */
	protected void initApplication() 
	{   
		List<String> stockIds = new ArrayList<String>();
		StatusRecord status;
		for (Object item: clientManager.getStocks().values()) {
			status = (StatusRecord)item;
			stockIds.add(new StringBuffer(status.getName()).append(" (").append(status.getCode()).append(")").toString());
		}
		Collections.sort(stockIds);
		
		WatchlistAdapter adapter = new WatchlistAdapter(this, R.layout.cmp_stocklistitem, stockIds);
		stockIdInput.setAdapter(adapter);	
	}
	
	/**
	 * Adds the shared toolbar to the chart root with a top margin of the sidebar offset, then lets
	 * the base class set up its menu buttons.
	 */
	@Override
	protected void setupMenuButtons() {
		ViewGroup root = (ViewGroup) findViewById(R.id.llRootChart);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																													LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, getSidebarOffset(), 0, 0);	
		View menuView = inflater.inflate(R.layout.cmp_toolbar, null);
		menuView.setLayoutParams(params);
		root.addView(menuView);
		super.setupMenuButtons();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		LayoutInflater layoutInflater = getLayoutInflater();
	    // The factory must be installed before setContentView inflates the layout, and a
	    // LayoutInflater accepts only one factory. Every TextView it creates, including the button
	    // and the input field, gets the Medium font.
	    layoutInflater.setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs)
			{
				View view = createWidgetView(name, context, attrs);
				if (view instanceof TextView)
					applyFont((TextView) view);
				
			    return view;
			}
	    });
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		
		loadColors();
	    setupMenuButtons();
		initSessionService();
		initClientManager();
		initApplication();
	}
}
