/*
 * Shows cash figures for the client picked in a spinner and lets the user send a cash withdrawal
 * request for that client. onCreate binds the views, fills the spinner with sorted client names
 * and registers listeners with clientManager; each listener only posts to a Handler, and the
 * Handler refreshes the views or fields on the main thread. The update methods write shared fields
 * (deposit, netAmount, bidAmount, potentialRatio, marginFlag, rdnNumber) that the withdraw button
 * reads for validation and for the final request. onDestroy removes the listeners registered in
 * onCreate.
 */
package sts.android.mone.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cimb.android.itradecimb.R;

import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.Metrics;
import com.trading.app.data.model.Portfolio;
import com.trading.app.data.model.Quote;
import com.trading.app.data.model.Reading;
import com.trading.app.data.model.TradeSettings;
import com.trading.app.data.model.Valuation;
import com.brilaria.core.api.PacketHandler;
import com.brilaria.core.api.AckHandler;
import com.brilaria.core.api.ErrorEventHandler;
import com.brilaria.core.api.AlarmHandler;
import com.brilaria.core.api.ReplyHandler;
import com.a.b.holders.IndexLink;
import com.a.b.holders.ShelfLink;
import com.a.b.holders.TagLink;
import com.a.b.holders.TextLink;
import com.a.b.holders.TrackLink;
import com.app.core.log.Logger;
import sts.android.mone.AppConfig;
import com.a.b.c.f.list.TypedList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WithdrawCashActivity extends BaseActivity {

	Spinner clientSpinner;
	private Handler orderHandler;
	private AlarmHandler orderListener;
	private Handler orderChangeHandler;
	private AlarmHandler orderChangeListener;
	private Handler depositHandler;
	private PacketHandler cashListener;
	private Handler rdnHandler;
	private AckHandler clientListener;
	private Handler bidHandler;
	private ErrorEventHandler bidListener;
	private Handler uiHandler8;
	private TextView depositView;
	private TextView bidView;
	private TextView rdnView;
	TextView netAmountView;
	private TextView bankNameView;
	TextView accountNoView;
	private TextView bankName3View;
	private TextView potentialRatioView;
	private TextView currentRatioView;
	EditText withdrawAmountInput;
	/**
	 * Filled by updateRdnInfo; an empty value blocks the withdraw button.
	 */
	String rdnNumber = "";
	/**
	 * deposit and netAmount are computed in updateAccountInfo; deposit is the limit for non-margin
	 * accounts, and both are sent with the final request.
	 */
	double deposit = 0;
	double netAmount = 0;
	/**
	 * 1 when the client's portfolio is active and 0 otherwise, set in updateRdnInfo and passed
	 * through to sendNewOrder.
	 */
	int marginFlag=0;
	double bidAmount=0;
	/**
	 * Percentage set by updatePotentialRatio; above 80 the confirmation dialog refuses to send the
	 * withdrawal.
	 */
	double potentialRatio=0;
	private Handler ratioHandler;
	private ReplyHandler ratioListener;
	
	/**
	 * Set by the spinner's selection listener and by the refresh button, and read by the withdraw
	 * button to look up the client.
	 */
	String selectedClientId;
	TypedList<Metrics> orderList = new TypedList<Metrics>(); 
	private Button refreshButton;
	private Button withdrawButton;
	
	/**
	 * Registers for ratio events. The listener only posts an empty message, so
	 * updatePotentialRatio runs on the Handler's thread, which is the main thread because the
	 * no-argument Handler binds to the looper of onCreate.
	 */
	private void initMessageListeners(){
			
		ratioHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updatePotentialRatio();
			}
		};
	
		ratioListener = new ReplyHandler() {
			@Override
			public void handle(Object tgt, TrackLink msg) {
				ratioHandler.sendEmptyMessage(0);
			}
		};
		clientManager.addRatioListener(ratioListener);

		}	
	
	/**
	 * Registers for cash events in the same post-to-Handler way, so a cash update reruns
	 * updateAccountInfo on the main thread.
	 */
	private void showSessionExpired() {		
			
			depositHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					updateAccountInfo();
				}
			};
			cashListener = new PacketHandler() {
					
				@Override
				public void handle(Object tgt, ShelfLink pkt) {
					
					depositHandler.sendEmptyMessage(0);
				}
			};
			
			clientManager.addCashListener(cashListener);
		}
	
	/**
	 * Registers for client events; each one reruns updateRdnInfo on the main thread.
	 */
	private void initClientListener() {
		
		rdnHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateRdnInfo();
			}
		};
		clientListener = new AckHandler() {
				
			@Override
			public void handle(Object tgt, TagLink msg) {
				rdnHandler.sendEmptyMessage(0);
			}
		};
		clientManager.addClientListener(clientListener);
	}
	
	/**
	 * Reads the selected name's Valuation and returns early when nothing is selected or no
	 * valuation exists. An exception stops the update at that point, so earlier fields may already
	 * hold new values.
	 */
	private void updateAccountInfo(){
    	try{
    		if(clientSpinner.getSelectedItem()== null)
    			return;
    		String Id = (String)clientSpinner.getSelectedItem();
    		Valuation dataAccount = clientManager.getValuation(Id);
    		if(dataAccount==null)
    			return;
    		
    		// Worked example: bid 1000, ask 200 and cap 0 give deposit 1200. With high 100, last
    		// 50 and vwap 30, the net amount below is 1200 - 100 + 50 - 30 = 1120.
    		deposit=dataAccount.getBid()+dataAccount.getAsk()+dataAccount.getCap();
    		depositView.setText(wholeNumberFormat.format(deposit));
    		
    		netAmount=deposit-dataAccount.getHigh()+dataAccount.getLast()-dataAccount.getVwap();
    		netAmountView.setText(wholeNumberFormat.format(netAmount));
    		
    		// The bid view shows the vwap value, and writes "0" directly when that value is zero.
    		if(dataAccount.getVwap()==0){
    			bidView.setText("0");
    			
    		}
    		else{
    			bidView.setText(wholeNumberFormat.format(dataAccount.getVwap()));
    		}
    	}
    	catch (Exception e) {
	   }

    }
	
	/**
	 * Stores the selected client's quote price in bidAmount, which is only forwarded with the
	 * final withdrawal request.
	 */
	private void updateBidAmount() {
    	try{
    		if(clientSpinner.getSelectedItem()== null)
    			return;
    		String Id = (String)clientSpinner.getSelectedItem();
    		Quote dataAccount = clientManager.getBid(Id);
    		if(dataAccount==null)
    			return;
    		
    		bidAmount=dataAccount.getPrice();
    	}
    	catch (Exception e) {
	   }

	}
	
	private void updatePotentialRatio() {

    	try{

    		if(clientSpinner.getSelectedItem()== null)
    			return;
    		String Id = (String)clientSpinner.getSelectedItem();
    		Reading dataAccount = clientManager.getReading(Id);
    		if(dataAccount==null)
    			return;
    		// Score is scaled to a percentage, e.g. 0.85 becomes 85, which the confirmation dialog
    		// rejects because it is above 80.
    		potentialRatio = dataAccount.getScore() * 100;
    	}
    	catch (Exception e) {
	   }
		
	}
	
	/**
	 * Fills the bank and account views from the client's Portfolio and sets rdnNumber and
	 * marginFlag. The two ratio views are reset to "0" here and nothing else in this class writes
	 * them.
	 */
	private void updateRdnInfo()
    {
    	try{
    		if(clientSpinner.getSelectedItem()== null)
    			return;
    		String ClientCode = (String)clientSpinner.getSelectedItem();
    		Portfolio accountCode = clientManager.getPortfolio(ClientCode);
    		if(accountCode==null)
    			return;
    		rdnNumber=accountCode.getTag();
    		rdnView.setText(accountCode.getRegion());
    		bankNameView.setText(accountCode.getCategory());
    		accountNoView.setText(accountCode.getChannel());
    		bankName3View.setText(accountCode.getStage());
    		currentRatioView.setText("0");
    		potentialRatioView.setText("0");
    		if(accountCode.isActive())
    		marginFlag=1;
    		else
    			marginFlag=0;
    		
    	}
    	catch (Exception e) {
	   }

    }
	
	/**
	 * Any failure in sendDataRequest, including a client name with no TradeSettings entry, is
	 * logged instead of propagated.
	 */
	final void refreshData ()
   	{
       	try{
       		
       		sendDataRequest();
    		
    	}
       	catch(Exception e)
       	{
       		Logger.error(e.getMessage(), e);
       	}	
   	}	
	
	
	/**
	 * Spinner items are the clients' names in alphabetical order, and every lookup in this class
	 * uses the selected name as the client key. With no clients the spinner is empty,
	 * getSelectedItem returns null, and the update methods return early.
	 */
	private void populateClientSpinner() {
		List<String> tmp = new ArrayList<String>();
		
		for (TradeSettings c: clientManager.getClients().values())
			tmp.add(c.getName());
		
		Collections.sort(tmp);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.cmp_spinneritem, tmp);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item );
		clientSpinner.setPromptId(R.string.order_clientidprompt);
		clientSpinner.setAdapter(adapter);
		
	}
	
	/**
	 * The spinner holds names, and they are upper-cased before lookup. The query carries today's
	 * date formatted as month/day/two-digit year.
	 */
	private void sendDataRequest() {
		if(clientSpinner.getSelectedItem()== null)
			return;
		String clientId = clientSpinner.getSelectedItem().toString().toUpperCase();
		AccountFlags flags = clientManager.getAccountFlags();
		TradeSettings client = clientManager.getClient(clientId);
		String dateString = new SimpleDateFormat("MM/dd/yy").format(new Date());
		orderRequester.sendAccountQuery(dateString, flags, clientId, client.getRef());
	}

	private void requestClientInfo() {		
		orderRequester.sendStatusRequest(selectedClientId);	
	}

	/**
	 * Tries the tag name as given first, which works for fully qualified class names, and then
	 * with the "android.widget." prefix for short tags such as "TextView". Returning null when
	 * both fail lets LayoutInflater fall back to its default view creation.
	 */
	private View createViewFromName(String name, Context context, AttributeSet attrs){
		View view=null;
		LayoutInflater inflater = LayoutInflater.from(context);
		try{
			view = inflater.createView(name, null, attrs);
		} catch (Exception e) {
			try{
				view = inflater.createView("android.widget."+name, null, attrs);
				}
			catch (Exception z){				
			}
		}
		return view;
	}
	
	
	/**
	 * Runs on the main thread for each order event through orderHandler; it also clears the amount
	 * field so the same withdrawal is not resent by mistake.
	 */
	private void initApplication() {
		Toast.makeText(this, "Withdraw Cash Received", Toast.LENGTH_SHORT).show();
		refreshData();
		withdrawAmountInput.setText("");    	

	}

	private void showReceivedAndRefresh(BookRecord data) {
		Toast.makeText(this, "Withdraw Cash Received", Toast.LENGTH_SHORT).show();
		refreshData();    	
	}

	/**
	 * Only the client id and the amount are sent; the third argument is always 0.
	 */
	private void submitWithdraw(String selectedClientId, double withdrawAmount,double netAmount) {
		orderRequester.sendPriceRange(selectedClientId, withdrawAmount,0);
		
	}

	private void applyFont(TextView view) {
		Typeface tf = TypefaceCache.loadTypeface("fonts/ClearSans-Medium.ttf", getBaseContext());
		view.setTypeface(tf);

	}

	private void loadClientDetails(String selectedClientId) {
		orderRequester.sendStatusRequest(selectedClientId);		
	}

	/**
	 * Must run right after setContentView, since every other method reads the views bound here. It
	 * also binds the logout-PIN button and sets up the title label.
	 */
	private void loadColors() {
		
		clientSpinner = (Spinner)findViewById(R.id.cboWCClientID);
		depositView = (TextView)findViewById(R.id.txtWCDeposit);
		bidView = (TextView)findViewById(R.id.txtWCBid);
		netAmountView = (TextView)findViewById(R.id.txtWCNetAC);
		rdnView = (TextView)findViewById(R.id.txtWCRDN);
		accountNoView = (TextView)findViewById(R.id.txtWCNoRekWithdraw);
		bankNameView = (TextView)findViewById(R.id.txtWCNamaBankID1);
		bankName3View = (TextView)findViewById(R.id.txtWCNamaBankID3);
		currentRatioView = (TextView)findViewById(R.id.txtWCCurrRatio);
		potentialRatioView = (TextView)findViewById(R.id.txtWCPotensialRatio);
		withdrawAmountInput = (EditText)findViewById(R.id.txtWCWithdrawAmount);
		
		refreshButton = (Button)findViewById(R.id.btnPFRefresh);
		withdrawButton = (Button)findViewById(R.id.btnPFWithdraw);
		pinButton = (Button)findViewById(R.id.btnLogoutPin);

		messageView = (TextView)this.findViewById(R.id.lblFrmTitle);
		Typeface tf = TypefaceCache.loadTypeface("fonts/ClearSans-Bold.ttf", getBaseContext());
		messageView.setTypeface(tf);
		messageView.setTextColor(Color.WHITE);
		messageView.setText("Cash Withdrawal");
		uiHandler8 = new Handler();
	}
	
	/**
	 * Copies the selected client's settings into static AppConfig fields. The withdraw button
	 * calls this before building its BookRecord, which reads accountCode, userName and authToken
	 * from AppConfig.
	 */
	final void initClientManager()
   	{
		String selectedClientId = clientSpinner.getSelectedItem().toString();
		if (selectedClientId == null)
			return;
		TradeSettings dataAccount = clientManager.getClient(selectedClientId);
		AppConfig.sendTag= dataAccount.getRef();
		AppConfig.accountCode= dataAccount.getRegion();
		AppConfig.userName= dataAccount.getSuffix();
		AppConfig.authToken= dataAccount.getBackupVenue();
	    AppConfig.deviceId= dataAccount.getMemo();
	    AppConfig.appVersion=dataAccount.getRoute();
   	}
	
	/**
	 * Wires the refresh, logout-PIN and withdraw buttons; loadColors must already have bound them.
	 */
	private void initSessionService() {
		/*****************************
		 * Refresh
		 *****************************/
		
		refreshButton.setOnClickListener(new Button.OnClickListener() {
   			public void onClick(View v) {
   				
   				try{

   					if(clientSpinner.getSelectedItem()== null)
   	   					return;
   	   				if(clientSpinner.getSelectedItem().equals(""))
   	   					return;
   					// Storing the id here keeps the withdraw button's lookup in step with a manual
   					// refresh.
   					selectedClientId = (String) clientSpinner.getSelectedItem().toString();
   					refreshData();	
   					loadClientDetails(selectedClientId);
   	   				
   					}
  					
  					catch (Exception ex){
  			   			ex.printStackTrace();
  			   		}

   			}
   			
		});
		
		/*********************************
		 * LOGOUT PIN
		 ********************************/
		
		pinButton.setOnClickListener(new Button.OnClickListener() {
   			public void onClick(View v) {
   				// createDialog is called first in both branches, and errorDialog is then
   				// configured and shown once at the end of the listener.
   				if(loginManager.isPinLoggedIn()){

     		   		createDialog();
           			errorDialog.setCancelable(false);
           			errorDialog.setTitle("Logout PIN");
           			errorDialog.setMessage("Are You Sure Want To Logout PIN ?");
           			errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", 
           					new DialogInterface.OnClickListener() {
           				public void onClick(DialogInterface dialog, int which){
           					dialog.dismiss();
           					
           				try{
   							loginManager.setPinLoggedIn(false);
   							Intent intent = new Intent(WithdrawCashActivity.this,Home_new_Activity.class);
   							// CLEAR_TOP finishes the activities above the home screen if it is
   							// already in the task, so back navigation does not return to this
   							// screen after logout.
   							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   							startActivity(intent);  
   							
   							}catch (Exception ex){
   					   			ex.printStackTrace();
   					   		}
   						}
           			});
           			errorDialog.setButton2("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { 
                        	dialog.dismiss();
                        
                        	}
           			});

    		   	}else{
    		   		
    		   		createDialog();
           			errorDialog.setTitle("Logout PIN");
           			errorDialog.setMessage("You don't login pin yet");
           			errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", 
           					new DialogInterface.OnClickListener() {
           				public void onClick(DialogInterface dialog, int which){
           					dialog.dismiss();
           					
           				}
           			});
    		   		
    		   	}
           		errorDialog.show();
 			}                   	
		});
		
		/*********************************
		 * WITHDRAW
		 ********************************/

		withdrawButton.setOnClickListener(new Button.OnClickListener() {
			// kept between clicks; the confirmation dialog reads them when pressed
			Date valueDate;
			String clientId;
			double withdrawAmount = 0;
			double netAmount = 0;
			String accountNo = "";

        	// Checks run in this order: client state, RDN, amount parsing, zero amount, balance
        	// limits. The price-range request goes out before the confirmation dialog, and the
        	// order itself is only sent from the dialog's positive button.
        	public void onClick(View v) {
        		final TradeSettings dataAccount = clientManager.getClient(selectedClientId);

        		try{        			
        	    	// A null client makes this line throw; the catch then ends the click with no
        	    	// alert.
        	    	if(dataAccount.isAutoSubmit()|| dataAccount.isConfirm())
        	         {
        	          showAlert(AlertType.INFORMATION, "Client Suspended Cannot Withdraw Cash!");
        	          return;
        	         }
        			if(rdnNumber.equals("")){
        				showAlert(AlertType.INFORMATION,"ClientID don't have RDN !");
        				return;
        			}
        		}catch (Exception ex){
            		ex.printStackTrace();
            		return;
            	}
        		
        		initClientManager();
        		
				String withdrawString ="";
				
				// accountNo is a field of this listener, so if the view is empty it keeps the
				// value from the previous click.
				if(accountNoView.getText()!= null && !accountNoView.getText().toString().equals(""))
					accountNo =(String) accountNoView.getText().toString().trim();
				
				valueDate = new Date();
				clientId = clientSpinner.getSelectedItem().toString().toUpperCase().trim();
				// Final so that the dialog's listener can add and send the same record. Its fields
				// mix fixed values, the click time, the client id, the AppConfig values set by
				// initClientManager and the session key.
				final com.trading.app.data.model.BookRecord data = new com.trading.app.data.model.BookRecord();
	
				try{
				data.setWeight(0);
				data.setLength(0);
				data.setImagePath(String.valueOf(currentTimeValue()));
				data.setSourceUrl(dateFormat.format(valueDate));
				data.setPublisher("BEJ");
				data.setEdition("RG");
				data.setIsbn("8");
				data.setLanguage("LO");
				data.setFormat("6");
				data.setBinding(dateFormat.format(valueDate) + " 16:15:00");
				data.setSubtitle("AALI");
				data.setPrice(1);
				data.setVisible(false);
				data.setTitle(clientId);
				data.setHeight(1);
				data.setWidth(1);
				data.setEnabled(false);
				data.setAuthor("o");
				data.setSurcharge(netAmount);
				data.setFee(0);
				data.setLocked(false);
				data.setHidden(false);
				data.setSeries(AppConfig.accountCode);
				data.setCategory(AppConfig.userName);
				data.setGenre(AppConfig.authToken);
				data.setDiscount(0);
				data.setRating(loginManager.getSessionKey());
				data.setDescription(timeFormat.format(valueDate));
				data.setHandling(0);
				data.setShipping(0);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
					
				// Amounts are read back from the formatted text, so thousands separators are
				// stripped first, e.g. "1,050" becomes 1050. An empty field counts as zero. A
				// parse failure rejects the input.
				try{
					if(netAmountView.getText().toString().equals(""))
						netAmount=0;
					else
						netAmount = Double.parseDouble(netAmountView.getText().toString().replace(",", ""));
					// Overwrites the surcharge set above, so the record carries the net amount
					// shown on screen rather than the previous click's value.
					data.setSurcharge(netAmount);
					
					if(withdrawAmountInput.getText().toString().equals(""))
						withdrawString =  "0";
					else
						withdrawString = withdrawAmountInput.getText().toString().replace(",", "");
					withdrawAmount = Double.parseDouble(withdrawString);
					}
		    	catch(NumberFormatException e)
		    	{
		    		e.printStackTrace();
		    		showAlert(AlertType.INFORMATION, "Withdraw amount not valid or  zero, please input again");
		    		return;
		    	
		    	}
				
				try{	
					if(withdrawAmount==0){
						showAlert(AlertType.INFORMATION, "Withdraw amount not valid or  zero, please input again");
	            		return;
					}
					// Margin accounts are recognised by a kind containing "MARGIN" in any case,
					// and they are limited by the parsed net amount. For example, a net of 1,120
					// rejects a request of 1,500, and any negative net rejects every request.
					if(dataAccount.getKind().toUpperCase().contains("MARGIN")){
						if(netAmount<0){
			// MARGIN
				     		showAlert(AlertType.INFORMATION, "Withdraw cash can’t be proceed. Withdraw amount more than cash available - interest");
		            		return;
						}
			            else if (withdrawAmount > netAmount)
			            {
			          // MARGIN 
			            	showAlert(AlertType.INFORMATION, "Withdraw cash can’t be proceed. Withdraw amount more than cash available - interest");
			            	return;
			            }
					}
					else{
			            // Non-margin accounts are limited by the deposit field from
			            // updateAccountInfo instead, e.g. a deposit of 1200 allows 1000.
			            if (withdrawAmount > deposit)
			            {
			            	showAlert(AlertType.INFORMATION, "Withdraw cash can’t be proceed. Withdraw amount more than cash available - interest");
			            	return;
			            }
					}

					// Prefers the id stored by the spinner or refresh button, and falls back to
					// the upper-cased spinner text when none is stored.
					if(selectedClientId!=null&&selectedClientId.equals("")==false)
						submitWithdraw(selectedClientId, withdrawAmount,0);
					else
						submitWithdraw(clientId, withdrawAmount,0);
				 }
				    	catch(Exception e)
				    	{
				    		e.printStackTrace();
				    		return;
				    	}
					try{
					

						StringBuffer formatString = new StringBuffer();
						formatString.append("Are You Sure Want To " + "Withdraw Cash" + " With Amount Of Rp. ");
				    	formatString.append(wholeNumberFormat.format(withdrawAmount));
		           		formatString.append(" ?");
		           		createDialog();
		           		errorDialog.setCancelable(false);
		           		errorDialog.setTitle("Withdraw Cash Confirmation");
		           		errorDialog.setMessage(formatString.toString());
		
		           		errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Withdraw", 
		           				new DialogInterface.OnClickListener() {
		           			public void onClick(DialogInterface dialog, int which){
		           				
		           				// Checked only when the user confirms, using the latest
		           				// potentialRatio; for example 85 blocks the request while 80
		           				// passes.
		           				if(potentialRatio>80){
		           					showAlert(AlertType.INFORMATION, "Withdraw cash can’t be proceed. Potential ratio "+ integerFormat.format(potentialRatio) + " % More Than " + "80 %");
		           					return;
		           				}
		           			
		           				// Turned off again in onPause and onDestroy.
		           				AppConfig.showLogs = true;
		           				clientManager.addOrder(data);
		       					
		           				// Sends the record together with the values captured in this click
		           				// and the shared fields deposit, marginFlag and bidAmount, then
		           				// clears the input and re-queries the balances.
		           				orderRequester.sendNewOrder(data, withdrawAmount, clientId, valueDate, netAmount, accountNo, marginFlag,bidAmount,deposit);
		
		           				withdrawAmountInput.setText("");
		           				refreshData();	
		           			}
		
		           		});
	           	
	           	errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) { 
	                        	dialog.dismiss();
	                        }
	           	});
	           	errorDialog.show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

        }
		});
	
		
	}

	/**
	 * The listener copies the event's index into a Bundle under "ORDER_DATA_CHG". The main-thread
	 * Handler reads it back and casts it to BookRecord before showing the toast and refreshing.
	 */
	private void initOrderRequester() {
		orderChangeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				BookRecord data = (BookRecord) b.getSerializable("ORDER_DATA_CHG");
				showReceivedAndRefresh(data);    	
			}
		};
		
		orderChangeListener = new AlarmHandler() {
			@Override
			public void handle(Object tgt, IndexLink msg) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putSerializable("ORDER_DATA_CHG", msg.getIndex());
				m.setData(b);
				orderChangeHandler.sendMessage(m);
			}
		};
		clientManager.addOrderListener(orderChangeListener);
		
	}
	
	/**
	 * Uses the same pattern under "ORDER_DATA", but the Handler ignores the bundle and calls
	 * initApplication, which also clears the amount field. Both order listeners are registered
	 * with addOrderListener and each is removed in onDestroy.
	 */
	private void initPortfolioRequester() {
		orderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				initApplication();
			}
		};
		
		orderListener = new AlarmHandler() {
			@Override
			public void handle(Object tgt, IndexLink msg) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putSerializable("ORDER_DATA", msg.getIndex());
				m.setData(b);
				orderHandler.sendMessage(m);
			}
		};
		clientManager.addOrderListener(orderListener);
		
		
	}
	
	private void initFavoriteRequester() {
		
		// Each new selection stores the id, re-queries the balances and requests the client's
		// status; null or empty items are ignored.
		clientSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				
				if(clientSpinner.getSelectedItem()== null)
					return;
				if(clientSpinner.getSelectedItem().equals(""))
					return;
				
				String selectedClient = (String) adapterView.getItemAtPosition(position);
				selectedClientId = (String) selectedClient;
				refreshData();					
				loadClientDetails(selectedClientId);

			}
			public void onNothingSelected (AdapterView<?> arg0) {
			}
			
		});
			
	}
	/**
	 * Bid events rerun updateBidAmount on the main thread, keeping bidAmount current for the next
	 * withdrawal.
	 */
	private void reloadTradingData() {

		bidHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateBidAmount();
			}
		};
	
		
		bidListener = new ErrorEventHandler() {
			
			@Override
			public void handle(Object tgt, TextLink msg) {
				bidHandler.sendEmptyMessage(0);
			}
		};
		clientManager.addBidListener(bidListener);


		}

	@Override
	protected void startActivityWithExtras(String name, Bundle extras) {
		Intent i = intentsByName.get(name);
        i.putExtras(extras);
        startActivity(i);	
	}
	@Override
	protected void setupMenuButtons() {
		
		// The toolbar is inserted at index 0 so it sits above the screen's other content before
		// the base class sets up its buttons.
		ViewGroup root = (ViewGroup)findViewById(R.id.llRootWithdrawCash);
		View tools = LayoutInflater.from(this).inflate(R.layout.cmp_toolbar, null);
		
		root.addView(tools, 0);
		
		super.setupMenuButtons();
	
		
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

    }
	
	private ProgressDialog progressDialog;
	/**
	 * progressDialog must be assigned before any message reaches this Handler, since handleMessage
	 * dismisses it directly.
	 */
	Handler dismissHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        progressDialog.dismiss();
	        
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

    	// The factory is installed before super.onCreate and setContentView because it must be in
    	// place before inflation. It gives every inflated TextView, including Button and EditText
    	// subclasses, the medium font.
    	getLayoutInflater().setFactory(new LayoutInflater.Factory() {
    	    public View onCreateView(String name, Context context, AttributeSet attrs) {
    	        View view = createViewFromName(name, context, attrs);
    	        if(view instanceof TextView)
    	        	applyFont((TextView)view);
    	        return view;
    	 	}
   		});

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_withdrawcash_new);
		// The order matters: views are bound, the spinner is filled, and its listener is set
		// before any update reads the selection. Data listeners are registered before the first
		// refresh so that replies to these requests are not missed.
		loadColors();
		populateClientSpinner();
        initFavoriteRequester();

        updateRdnInfo();
        initClientListener();
		
		showSessionExpired();
		reloadTradingData();

		initMessageListeners();
		initSessionService();
		initPortfolioRequester();
		initOrderRequester();
		refreshData();
		requestClientInfo();
		if(clientSpinner.getSelectedItem()== null || clientSpinner.getSelectedItem().equals(""))
			return;
		loadClientDetails(clientSpinner.getSelectedItem().toString());
		   
	}
	
	@Override
	protected void onDestroy() {
		// Removes every listener registered in onCreate so that clientManager stops calling into
		// this finished activity and its Handlers.
		AppConfig.showLogs = false;
		
		if(orderListener != null)
			clientManager.removeOrderListener(orderListener);
		
		if(orderChangeListener != null)
			clientManager.removeOrderListener(orderChangeListener);

		if(cashListener != null)
			clientManager.removeCashListener(cashListener);
		if(clientListener != null)
			clientManager.removeClientListener(clientListener);
		
		
		if(ratioListener != null)
			clientManager.removeRatioListener(ratioListener);
		
		if(bidListener != null)
			clientManager.removeBidListener(bidListener);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {

		AppConfig.showLogs = false;
		super.onPause();
		// FLAG_SECURE blocks screenshots of the window and blanks its preview in the recent-apps
		// list. It is set as the screen goes to the background.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);	
	}
	
	@Override
	protected void onResume() {
	
		// Re-queries the balances each time the screen returns to the foreground, so the limits
		// the withdraw checks use are current.
		refreshData();
		super.onResume();		
	}
}
