/*
 * Holds shared state and feed wiring for trading screens. Subclasses supply the views, and this
 * class fills them from clientManager data and sends subscriptions through favoriteRequester and
 * orderRequester. Every feed takes the same path: a listener registered with clientManager packs
 * the update into a Bundle and posts it to a Handler, whose handleMessage updates views. onCreate
 * registers the composite, order book, order and order-update listeners. The quote listeners are
 * registered only when a subclass calls initQuoteListener or showSessionExpired. selectedStockCode
 * and stockName track the current stock, and onDestroy removes each non-null listener and
 * unsubscribes.
 */
package sts.android.mone.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.AlarmHandler;
import com.brilaria.core.api.NoticeHandler;
import com.brilaria.core.api.QueryHandler;
import com.brilaria.core.api.RetryHandler;
import com.brilaria.core.api.StatusHandler;
import com.a.b.holders.ConfigHolder;
import com.a.b.holders.IndexLink;
import com.a.b.holders.SourceLink;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.FieldParser;
import com.market.client.api.model.OrderBookEntry;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;
import com.trading.app.data.model.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sts.android.mone.AppConfig;
import sts.android.mone.adapter.WatchlistAdapter;

/**
 * @class TradeActivity
 * 
 * A reusable base activity for client trading and order submissions.
 * 
 */
public abstract class TradeActivity extends BaseActivity {
	/**
	 * Activity variables
	 */
	protected TextView openPriceView;
	protected TextView highPriceView;
	protected TextView lowPriceView;
	protected TextView prevClosePriceView;
	
	protected TextView lastPriceView;
	protected TextView compositeBidView;
	protected TextView compositeAskView;
	protected TextView compositeHighView;
	protected TextView compositeVolumeView;
	protected TextView compositeLowView;
	protected TextView compositeLastView;
	protected TextView turnoverView;

	protected Button orderButton;
	protected Button clearButton;
	protected Button cancelButton;
	
	protected TableLayout orderTable;
	/**
	 * Indexed [row][column]. The loops here assume at least 15 rows and 4 columns, with columns 0
	 * and 1 holding bids and columns 2 and 3 holding asks.
	 */
	protected TextView[][] orderGrid;

	protected AlertDialog alertDialog;

	// Handlers
	protected Handler quoteHandler4;
	protected Handler compositeHandler;
	protected Handler orderBookHandler;
	protected Handler tradeHandler2;
	protected Handler orderHandler;
	protected Handler orderUpdateHandler;
	protected Handler quoteCodeHandler;
	protected NoticeHandler quoteCodeListener;

	// Object Placeholders
	
	public int orderCount;
	
	public String stockName;
	public String stockCode;
	
	
	protected Spinner clientSpinner;
	protected AutoCompleteTextView stockSearch;
	protected TextView stockDescView;
	protected TextView bidLabelView;
	protected TextView stockCodeView;
	protected TextView askLabelView;
	protected TextView bidQtyView;
	protected TextView askQtyView;
	protected TextView lastQtyView;
	protected TextView changeView;
	protected TextView percentView;
	protected TextView tradeValueView;
	
	protected EditText priceEdit;
	protected EditText quantityEdit;
	
	// Listeners
	protected NoticeHandler quoteListener;
	protected NoticeHandler compositeListener;
   
	/**
	 * Empty until selectStock runs. The order book handler drops any book whose user id differs
	 * from this value.
	 */
	protected String selectedStockCode = "";
	/**
	 * Reference price that each order book price is compared with in applyPriceColor.
	 */
	protected double lastPrice = 0;

	protected RetryHandler orderBookListener;
	
	protected StatusHandler marketListener;
	
	protected AlarmHandler orderListener;
	protected AlarmHandler orderUpdateListener;
	protected QueryHandler statusListener;
	protected boolean orderPending = false;
	protected double bestBid = 0;
	protected double bestAsk = 0;
	protected boolean balanceReady = false;
	
	/**
	 * Blanks all 15 by 4 cells. Returns early on screens where a subclass has not built orderGrid.
	 */
	private void clearOrderGrid() {
		if ( orderGrid == null ) {
			return;
		}
		
		for ( int i = 0; i < 15; ++i ) {
			for ( int k = 0; k < 4; ++k ) {
				orderGrid[i][k].setText( "" );
			}
		}
	}
	
	protected void initMessageListeners() {
		
		// Created with no looper argument, so it posts to the thread that calls this method;
		// onCreate calls it, so showOrderStatus runs on the main thread.
		orderHandler = new Handler() {
			@Override
			public void handleMessage( Message message ) {
				BookRecord update = (BookRecord) message.getData().getSerializable( "ORDER_DATA" );
				
				showOrderStatus( update );
			}
		};
		
		// Runs on whatever thread the feed calls from, so it only copies the update's index into a
		// Bundle under ORDER_DATA and hands it to orderHandler.
		orderListener = new AlarmHandler() {
			@Override
            public void handle( Object sender, IndexLink update ) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable( "ORDER_DATA", update.getIndex() );
				message.setData( bundle );

				orderHandler.sendMessage( message );
            }
		};
		
		clientManager.addOrderListener( orderListener );
		
	}
	
   protected void showSessionExpired() {
   	// Registers a second quote listener. Its handler ignores the posted QUOTE_CODE and rereads the
   	// quote through updatePriceFromQuote.
   	quoteCodeHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				updatePriceFromQuote();
			}
   	};
   	
   	quoteCodeListener = new NoticeHandler() {
		@Override
		public void handle( Object sender, SourceLink update ) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString( "QUOTE_CODE", update.getSource().getTitle() );
			message.setData( bundle );

			quoteCodeHandler.sendMessage( message );
		}
	
   	};
   	
   	clientManager.addQuoteListener( quoteCodeListener );
   	
   }
   
   protected void updatePriceFromQuote() {
		// A non-empty AppConfig.lastStockCode takes priority over selectedStockCode as the lookup
		// key, for both the price and the stock record.
		FieldParser price = ( !AppConfig.lastStockCode.equals( "" ) ? clientManager.getQuote( AppConfig.lastStockCode ) : clientManager.getQuote( selectedStockCode ) );
		
		StatusRecord usuallyVolume = ( !AppConfig.lastStockCode.equals( "" ) ? clientManager.getStock( AppConfig.lastStockCode ) : clientManager.getStock( selectedStockCode ) );
		// positionQty comes from the stock record's getTorque, or 0 when the stock is unknown.
		// With no quote, lastPrice falls back to that value.
		this.positionQty = (usuallyVolume == null ? 0 : usuallyVolume.getTorque());
		
		if ( price == null ) {
			lastPrice = positionQty;
			return;
		}
		
		// priceEdit is filled only when it is empty and not focused, so a price the user typed or
		// is typing is never overwritten. A host equal to BUY (ignoring case) shows getWeight; any
		// other host shows getPrice. Both branches take lastPrice from getDepth.
		if ( AppConfig.currentHost.equalsIgnoreCase( "BUY" ) ) {
			if ( !priceEdit.getText().toString().equals( "" ) ) {
				return;
			}
			
			if ( priceEdit.isFocused() ) {
				return;
			}
			
			double offer = price.getWeight();
			priceEdit.setText( integerFormat.format( offer ) );
			
			lastPrice = price.getDepth();
		}
		else {
			if ( !priceEdit.getText().toString().equals( "" ) ) {
				return;
			}
			
			if ( priceEdit.isFocused() ) {
				return;
			}
			
			double weight = price.getPrice();
			priceEdit.setText( integerFormat.format( weight ) );
			
			lastPrice = price.getDepth();
		}
   }
   
   /**
    * Package-private. It is set on every updatePriceFromQuote call, including the ones that return
    * early.
    */
   double positionQty;
	protected void registerOrderUpdateListener() {
		// Any order update posted here reruns initApplication, which resets the book and notifies
		// AppConfig.userId again.
		orderUpdateHandler = new Handler() {
			@Override
			public void handleMessage( Message message ) {
				initApplication();
			}
		};
		
		// Registered alongside orderListener, so an update delivered to both listeners shows the
		// status toast and also reruns initApplication.
		orderUpdateListener = new AlarmHandler() {
			@Override
            public void handle( Object sender, IndexLink update ) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable( "ORDER_DATA", update.getIndex() );
				message.setData( bundle );

				orderUpdateHandler.sendMessage( message );
            }
		};
		
		clientManager.addOrderListener( orderUpdateListener );
		
	}
	
	/**
	 * Builds up the client IDs available for trading
	 */
	protected void populateClientSpinner() {
		if ( clientSpinner == null ) {
			return;
		}
		
		List<String> clientIDs = new ArrayList<String>();
		Collection<TradeSettings> tables = clientManager.getClients().values();
		
		for ( TradeSettings profile : tables ) {
			clientIDs.add( profile.getName() );
		}
		
		// Uses String's natural order, so uppercase names sort before lowercase. Duplicate names
		// from different profiles are kept.
		Collections.sort( clientIDs );
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>( this, R.layout.cmp_spinneritem, clientIDs );
		spinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		
		clientSpinner.setPromptId( R.string.order_clientidprompt );
		clientSpinner.setAdapter( spinnerAdapter );
		
	}
	
	/**
	 * Builds up the stock names available for search
	 */
	protected void populateStockAdapter() {
		if ( stockSearch == null ) {
			return;
		}
		
		List<String> stockIDs = new ArrayList<String>();
		Iterator<StatusRecord> it = clientManager.getStocks().values().iterator();
		if ( it != null ) {
		   while ( it.hasNext() ) {
		   	StatusRecord instrument = it.next();
		   	// Skips any name that contains the text -R anywhere, not only at the end.
		   	if (instrument.getName().indexOf("-R") < 0){
		   		stockIDs.add( instrument.getName() );
		   	}
			}
		}
		
		WatchlistAdapter stockAdapter = new WatchlistAdapter(this, R.layout.cmp_stocklistitem, stockIDs );
		stockSearch.setAdapter( stockAdapter );
	}
	
	/**
	 * Toggles the COMPOSITE subscription.
	 */
	protected void subscribeComposite() {
	   favoriteRequester.sendNegative( "COMPOSITE" );
	}
		
	/**
	 * Implemented by subclasses.
	 * 
	 */
	protected abstract void initClientManager();
	protected abstract void loadColors();
	
	/**
	 * Shows the toast, drops the current stock's feeds, clears the book, then notifies
	 * AppConfig.userId. Any exception along the way is swallowed, so later steps can be skipped
	 * without any sign.
	 */
	protected void initApplication() {
		try {
			Toast.makeText( this, "Order Received", Toast.LENGTH_SHORT ).show();

			unsubscribeStock( selectedStockCode );
			initSessionService();
			
			notifyStock(AppConfig.userId);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Resets the order book grid.
	 */
	protected void initSessionService() {
		clearOrderGrid();
	}
	
	/**
	 * Registers the quote listener that refreshes the stock details.
	 */
	protected void initQuoteListener() {
		// Quotes with a null source are dropped in the listener before posting. updateStockDetails
		// then ignores the posted quote and looks up the code typed into stockSearch.
		quoteHandler4 = new Handler() {
			@Override
			public void handleMessage( Message message ) {
				FieldParser quote = (FieldParser) message.getData().getSerializable( "QUOTE_DATA" );
				
				updateStockDetails( quote );
			}
		};
		
		quoteListener = new NoticeHandler() {
			@Override
			public void handle( Object sender, SourceLink update ) {
				FieldParser quote = update.getSource();
				if ( quote == null ) {
					return;
				}
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable( "QUOTE_DATA", quote );
				message.setData( bundle );

				quoteHandler4.sendMessage( message );
			}
		};
		
		clientManager.addQuoteListener( quoteListener );
	}
	
	/**
	 * Updates the order book grid
	 * @param record
	 */
	protected void updateOrderBook( final UserSession record ) {
		List<OrderBookEntry> orders = record.getStore();
		// Caps the levels at 15. A list of 20 gives orderCount 15. A list of 4 gives 4, and rows 4
		// to 14 on that side are blanked.
		orderCount = ( orders.size() <= 15 ) ? orders.size() : 15;
		String offer = record.getSessionKey();
		// Bid levels ("B") fill columns 0 and 1 as quantity then price. Ask levels ("S") fill
		// columns 2 and 3 as price then quantity. Any other key, or an empty list, leaves the grid
		// as it is. Rows past orderCount on the updated side are emptied.
		if ( offer.equals( "B" ) && orderCount > 0 ) {
			for ( int i = orderCount; i < 15; ++i ) {
				orderGrid[i][0].setText( "" );
				orderGrid[i][1].setText( "" );
			}
			for ( int i = 0; i < orderCount; ++i ) {
				OrderBookEntry order = orders.get( i );
				orderGrid[i][0].setText( wholeNumberFormat.format( order.getQuantity() ) );
				orderGrid[i][1].setText( wholeNumberFormat.format( order.getPrice() ) );
				// Each price is compared with lastPrice, which selectStock and
				// updatePriceFromQuote set.
				applyPriceColor( orderGrid[i][1], order.getPrice(), lastPrice );
			}		
		}
		else if ( offer.equals( "S" ) && orderCount > 0 ) {
			for ( int i = orderCount; i < 15; ++i ) {
				orderGrid[i][2].setText( "" );
				orderGrid[i][3].setText( "" );
			}
			for ( int i = 0; i < orderCount; ++i ) {
				OrderBookEntry order = orders.get( i );
				orderGrid[i][2].setText( wholeNumberFormat.format( order.getPrice() ) );
				orderGrid[i][3].setText( wholeNumberFormat.format( order.getQuantity() ) );
				applyPriceColor( orderGrid[i][2], order.getPrice(), lastPrice );
			}		
		}
	}
	
	/**
	 * Updates the order status pop up
	 * @param update order status details
	 */
	protected void showOrderStatus( final BookRecord update ) {
		try {
            createDialog();        
            
            // Builds tab-aligned lines and shows them as a toast. Status is P when the note
            // contains partial in any case, otherwise M when it contains match, otherwise
            // getAuthor. A note reading Partially matched therefore gives P, because partial is
            // checked first. Any exception, such as a null note, is printed and no toast appears.
            StringBuffer buf = new StringBuffer();
            buf.append( "Stock ID\t\t\t:\t" );
            buf.append( update.getSubtitle() );
            buf.append( "\n" );
            buf.append( "IDX Order ID\t:\t" );
            buf.append( integerFormat.format( update.getLength() ) );
            buf.append( "\n" );
            if (update.getCoverUrl().toString().toLowerCase().contains("partial")){
            	buf.append( "Order Status\t:\t" );
            	buf.append( "P" );
            }else if (update.getCoverUrl().toString().toLowerCase().contains("match")){
            	buf.append( "Order Status\t:\t" );
            	buf.append( "M" );
            }else{
            	buf.append( "Order Status\t:\t" );
        		buf.append( update.getAuthor() );
            }
            
            buf.append( "\n" );
            buf.append( "Note\t:\t" );
            buf.append( update.getCoverUrl() );
            
            Toast.makeText( this, buf.toString(), Toast.LENGTH_SHORT ).show();

        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Updates the stock details
	 * @param quote
	 */
	protected void updateStockDetails( final FieldParser quote ) {
		// Needs at least three non-space characters in stockSearch; for example, " ab " trims to
		// two and returns. The code is trimmed and uppercased before the lookup.
		if ( stockSearch.getText().toString().equals( "" ) || stockSearch.getText().toString().equals( null ) ) {
			return;
		}
		
		if ( stockSearch.getText().toString().trim().length() < 3 ) {
			return;
		}
		
		String stockCode = stockSearch.getText().toString().trim().toUpperCase();
		
		try {
			FieldParser price = clientManager.getQuote( stockCode );
			if ( price == null || price.equals( "" ) ) {
				return;
			}

			// A quote whose getTax is 0 leaves lastPriceView showing its previous value.
			if ( price.getTax() == 0 ) {
				return;
			}
			
			lastPriceView.setText( wholeNumberFormat.format( price.getTax() ) );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	protected void logOrder( final String currentStatus, final double currentIrt, final String portfolioId, final String stockCode ) {
		orderRequester.sendAmend( currentStatus, currentIrt, portfolioId, stockCode );
	}

	protected void resetOrderState( String stockCode, String friendlyName ) {
		orderPending = false;
		orderRequester.sendDualFieldMessage( stockCode, friendlyName );
	}	
    
	protected void initOrderRequester() {
		orderRequester = app.getOrderGateway();
	}

	protected void notifyStock( final String stockCode ) {		
		orderRequester.sendQuoteRequest( stockCode );
	}
	
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        initPortfolioRequester();
        
        // Initialize listeners
        reloadTradingData();
        
        initMessageListeners();
        registerOrderUpdateListener();
        
        alertDialog = new AlertDialog.Builder( this ).create();
    }
    
	protected void selectStock(String stockCode) {
		// Returns without any change if the code is unknown or its record's getCode is null or
		// empty. The name goes to stockCodeView when present, otherwise to stockSearch.
		// stockDescView is written on both paths, so it must exist.
		StatusRecord matcher = clientManager.getStock(stockCode);
		if (matcher == null)
			return;
		
		StringBuffer tty = new StringBuffer(matcher.getName());
		String previousIrt = clientManager.getStock(stockCode).getCode();
		if (previousIrt == null || previousIrt.equals(""))
			return;
		
		if (stockCodeView!=null){
			stockCodeView.setText(matcher.getName());
			stockDescView.setText(previousIrt);
		}else if (stockSearch!=null){
			stockSearch.setText(matcher.getName());
			stockDescView.setText(previousIrt);
		}
		
		if(quantityEdit!=null)
			quantityEdit.requestFocus();
		
		// Unsubscribes only when the stock changes. unsubscribeStock sends this.stockName, which
		// still holds the previous code here because stockName is updated further down.
		if (selectedStockCode.equals(stockCode) == false){
			unsubscribeStock( selectedStockCode );
			selectedStockCode = stockCode;	
		}
		
		clearOrderGrid();
		
		// Reset from the stock record's getTorque, the same source updatePriceFromQuote falls back
		// to when no quote exists.
		lastPrice = clientManager.getStock(selectedStockCode).getTorque();
		
		// The four requester calls get the trimmed, uppercased code, while selectedStockCode keeps
		// the code exactly as passed.
		stockName = stockCode.toString().trim().toUpperCase();
		
		favoriteRequester.sendWithEcho( stockName, true );
		favoriteRequester.sendPositive( stockName );
		favoriteRequester.sendOnline( stockName );
		favoriteRequester.sendText( stockName );
	}

	protected void unsubscribeStock( String stockCode ) {	
		String stock = this.stockName;
		// Sends sendNegative and sendOffline for this.stockName, the last code selectStock
		// subscribed. It is null before the first selectStock.
		favoriteRequester.sendNegative( stock );
		favoriteRequester.sendOffline( stock );
	}

	@Override
	protected void onDestroy() {
		// Each listener field stays null until its registering method runs, so every removal is
		// guarded. marketListener and statusListener are never assigned in this class and are
		// removed only if a subclass set them.
		if ( quoteListener != null ) {
			clientManager.removeQuoteListener( quoteListener );
		}
		
		if ( quoteCodeListener != null ) {
			clientManager.removeQuoteListener( quoteCodeListener );
		}
		
		if ( compositeListener != null ) {
			clientManager.removeQuoteListener( compositeListener );
		}
		
		if ( orderBookListener != null ) {
			clientManager.removeOrderBookListener( orderBookListener );
		}
		
		if ( marketListener != null ) {
			clientManager.removeStatusListener( marketListener );
		}
		
		if ( orderListener != null ) {
			clientManager.removeOrderListener( orderListener );
		}
		
		if ( orderUpdateListener != null ) {
			clientManager.removeOrderListener( orderUpdateListener );
		}
		
		if ( statusListener != null ) {
			clientManager.removeStatusListener( statusListener );
		}

		unsubscribeStock(selectedStockCode);
		
        super.onDestroy();
    }
	
	@Override
    protected void onPause() {
	    super.onPause();
	    
	    // Set on every pause, so from the first pause onward the window is kept out of screenshots
	    // and recent-apps thumbnails. Nothing here clears the flag on resume.
	    getWindow().setFlags( LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE );
    }
	
	/**
	 * Current time in tenths of a second, counted from 2015 with 31-day months.
	 */
	protected double getTimestamp() {
		org.b.a.b_2 now = new org.b.a.b_2();
		// Each reading is scaled by a fixed multiplier and summed. For the last term, a reading of
		// 2016 contributes (2016 - 2015) * 12 * 24 * 31 * 36000 = 321408000.
		return now.l() / 100 + now.j() * 10 + now.h() * 600 + now.g() * 36000 + now.f() * 24 * 36000
				+ now.e() * 24 * 31 * 36000 + (now.c() - 2015) * 12 * 24 * 31 * 36000L;
	}
        
    /**
	 * Registers the order book listener.
	 * 
	 */
	protected void reloadTradingData() {
		orderBookHandler = new Handler() {
			@Override
			public void handleMessage( Message message ) {
				try	{
					// Drops books for any stock other than selectedStockCode by comparing
					// getUserId. A null book or user id throws, which is only printed.
					UserSession userOrders = (UserSession) message.getData().getSerializable( "ORDER_BOOK_DATA" );
					String stock = userOrders.getUserId();
					if ( !stock.equals( selectedStockCode ) ) {
						return;
					}
					
					updateOrderBook( userOrders );					
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		};
		
		orderBookListener = new RetryHandler() {
			@Override
            public void handle( Object sender, ConfigHolder update ) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable( "ORDER_BOOK_DATA", update.getConfig() );
				message.setData( bundle );
				
				orderBookHandler.sendMessage( message );
            }
		};
		
		clientManager.addOrderBookListener( orderBookListener );		
	}
	
	/**
	 * Registers the listener for the composite index.
	 *
	 */
	protected void initPortfolioRequester() {
		// Acts only on a quote titled COMPOSITE. initFavoriteRequester then rereads the composite
		// from clientManager rather than using the posted one. A null source is still posted and
		// ignored here.
		compositeHandler = new Handler() {
			@Override
			public void handleMessage( Message message ) {
				FieldParser composite = (FieldParser) message.getData().getSerializable( "COMPOSITE_DATA" );
				if ( composite != null && composite.getTitle().equals( "COMPOSITE" ) ) {
					initFavoriteRequester();
				}
			}
		};
		
		compositeListener = new NoticeHandler() {
			@Override
			public void handle( Object sender, SourceLink update ) {
				FieldParser composite = update.getSource();
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable( "COMPOSITE_DATA", composite );
				message.setData( bundle );

				compositeHandler.sendMessage( message );
			}
		};

		clientManager.addQuoteListener( compositeListener );
	}
	
   protected void initFavoriteRequester() {
	   // Returns before touching any view when no composite quote is cached or when
	   // AppConfig.showLogs is true.
	   FieldParser price = clientManager.getQuote( "COMPOSITE" );	   
	   if ( price == null ) {
		   return;
	   }
	   
	   double orders = price.getMarkup();
	   double trades = price.getFee();
	   double volumes = price.getSurcharge();
	   double vwap = price.getExtra();
	   double newPrice = price.getAdjust();
	   double turnover = price.getMargin();
	   
	   if ( AppConfig.showLogs ) {
		   return;
	   }
	   
      compositeBidView.setText( wholeNumberFormat.format( orders ) );      
      compositeAskView.setText( wholeNumberFormat.format( trades ) );
      compositeHighView.setText( wholeNumberFormat.format( volumes ) );
      compositeVolumeView.setText( wholeNumberFormat.format( turnover ) );
      compositeLowView.setText( wholeNumberFormat.format( vwap ) );
      compositeLastView.setText( wholeNumberFormat.format( newPrice ) );

      // Five values are colored by comparison with getMargin, which is shown in
      // compositeVolumeView. The getAdjust value is compared with 0 instead.
      applyPriceColor( compositeBidView, orders, turnover );
      applyPriceColor( compositeAskView, trades, turnover );
      applyPriceColor( compositeHighView, volumes, turnover );
      applyPriceColor( compositeLowView, vwap, turnover );
      applyPriceColor( compositeLastView, newPrice, 0 );
   }

	
}
