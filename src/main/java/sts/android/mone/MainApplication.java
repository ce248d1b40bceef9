/*
 * Android application object that wires up the trading session at startup and exposes the shared
 * pieces through getters. onCreate builds a JSON serializer, a preferences store, one session
 * client and one data manager, then four bridge objects that each attach to the session and report
 * to the data manager. It then sends a device-info line and registers a data listener and a
 * connect listener on the session. Finally it starts four threads that drain the data manager's
 * queues every 5 ms until onTerminate clears running.
 */
package sts.android.mone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.app.client.net.session.SessionClient;
import com.trading.app.data.model.StockDataManager;
import com.app.core.protocol.handler.ChangeHandler;
import com.app.core.protocol.handler.DataHandler;
import com.app.core.protocol.event.ChangeData;
import com.app.core.protocol.event.DataPayload;
import com.app.core.log.Logger;
import com.brilaria.gateway.CommandBridge;
import com.brilaria.gateway.LiveTradeBridge;
import com.brilaria.gateway.OrderGateway;
import com.brilaria.gateway.ProtocolBridge;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import sts.android.mone.adapter.UserPreferences;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.conn.util.InetAddressUtils;

public class MainApplication extends Application {
   private GsonBuilder factory;
   private Gson client;
   private boolean running;
   
   /**
    * Walks every interface and address in enumeration order and returns the first non-loopback
    * IPv4 address as text; IPv6 addresses are skipped, and no match or a SocketException gives an
    * empty string.
    */
   public static String getLocalIpAddress() {
	   try {
		      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (!inetAddress.isLoopbackAddress()) {
		               String ipv4 = inetAddress.getHostAddress();
		               if(InetAddressUtils.isIPv4Address(ipv4)) {
		            	   return ipv4;
		               }
		            }
		        }
		      }
		   } catch (SocketException ex) {
		   }
	   return "";
   }
   
   public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

   public StockDataManager getStockDataManager() {
		return feed;
	}

	public ProtocolBridge getProtocolBridge() {
		return orderService;
	}

	public OrderGateway getOrderGateway() {
		return portfolioService;
	}

	public CommandBridge getCommandBridge() {
		return accountService;
	}

	public LiveTradeBridge getLiveTradeBridge() {
		return marketService;
	}

	public Activity getRootActivity() {
		return currentActivity;
	}

	public UserPreferences getSessionStore() {
		return sessionStore;
	}

	public Gson getClient() {
		return client;
	}
   
   /**
    * Sends the portfolio request through portfolioService with mode 2 and AppConfig.queryParams.
    * Nothing is sent when userId and password are both empty. Otherwise userId goes upper-cased,
    * with the password if one is set or else the account code from the feed's account flags.
    */
   public void requestPortfolio() {
	   AppConfig.clientTag = this.feed.getAccountFlags().getLabel();
		if (AppConfig.userId.equals("") && AppConfig.password.equals("")) {

		}
		else
		{
			if (!AppConfig.password.equals("") && AppConfig.password != "") 
			{
				portfolioService.sendChange(AppConfig.userId.toUpperCase(), AppConfig.password, AppConfig.clientTag, 2, AppConfig.queryParams);
			}
			else
			{
				portfolioService.sendChange(AppConfig.userId.toUpperCase(), this.feed.getAccountFlags().getCode(), AppConfig.clientTag, 2, AppConfig.queryParams);
			}
		}
   }
   
   /**
    * Restarts live data first, then resends the COMPOSITE subscription through sendWithEcho and
    * then sendPositive.
    */
   public void resubscribeComposite() {
	   marketService.sendLiveStart();
       marketService.sendWithEcho("COMPOSITE", false);
       marketService.sendPositive("COMPOSITE");
   }
   
   public SessionClient getSessionClient() {
		return eventBus;
	}

   private ProtocolBridge orderService;
   /**
    * Shared by all four bridges; also reachable through getSessionClient.
    */
   public SessionClient eventBus;
	private OrderGateway portfolioService;
	private CommandBridge accountService;
	private LiveTradeBridge marketService;
	private ScheduledThreadPoolExecutor scheduler;

	private UserPreferences sessionStore;
	private Activity currentActivity ;

	/**
	 * Callback target of every bridge and the source of every queue the worker threads drain.
	 */
	private StockDataManager feed;
	
   private boolean isMobileNetworkConnected(){
	   // True only when an active network exists, is connected and is not Wi-Fi, so any non-Wi-Fi
	   // type counts; no active network gives false.
	   ConnectivityManager myConnectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo localWiFiinfo = myConnectionManager.getActiveNetworkInfo();
	   
	   boolean mobileNetworkConnected = (localWiFiinfo != null && localWiFiinfo.isConnected() && localWiFiinfo.getType() != ConnectivityManager.TYPE_WIFI);
		
	   return mobileNetworkConnected;
	}
   
   private void sendDeviceInfo() {
	   
	   String ipAddress;
	   if (isMobileNetworkConnected()) {
		   ipAddress = getLocalIpAddress();
	   } else {
		   WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		   WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		   int ip = wifiInfo.getIpAddress();
		   ipAddress = Formatter.formatIpAddress(ip);
	   }
	   
	   Date now = new Date();
	   String timestamp = new SimpleDateFormat("HH:mm:ss.SSS").format(now);

	   StringBuffer requestString = new StringBuffer(ipAddress + "|")
	   .append("drd" + "^").append("|")
	   .append(timestamp);
	   
	   marketService.sendText(requestString.toString().toUpperCase());
   }
   
   @Override
  public void onCreate() {
	  super.onCreate();
      Logger.info("++++++++++++++++++++++++++++++++");
      Logger.info("+RUNNING ANDROID MOBILE TRADING+");
      Logger.info("++++++++++++++++++++++++++++++++");
      factory = new GsonBuilder();
      client = factory.create();
      sessionStore = new UserPreferences(getApplicationContext());
      // Set before the worker threads start, or their loops would exit at once.
      this.running = true;

      // Order matters: the session client and feed must exist before the bridges attach to the one
      // and report to the other, and sendDeviceInfo needs marketService already built.
      eventBus = new SessionClient(System.currentTimeMillis());
      eventBus.setUp();
      this.feed = new StockDataManager();
      orderService = new ProtocolBridge();
      orderService.attach(eventBus);
      orderService.setCallbacks(feed);
	   portfolioService = new OrderGateway();
	   portfolioService.bindConnection(eventBus);
	   portfolioService.setListener(feed);
	   accountService = new CommandBridge();
	   accountService.attach(eventBus);
	   accountService.setCallbacks(feed);
	   marketService = new LiveTradeBridge();
	   marketService.attach(eventBus);
	   marketService.setCallbacks(feed);
	   
	sendDeviceInfo();
      eventBus.addDataListener(new DataHandler(){

		@Override
		public void handle(Object target, DataPayload evt) {
			// On each data event, live data is stopped and the COMPOSITE subscription is
			// withdrawn.
			marketService.sendLiveStop();
    		marketService.sendNegative("COMPOSITE");
		}
    	  
      });
      
      eventBus.addConnectListener(new ChangeHandler(){

		@Override
		public void handle(Object target, ChangeData evt) {
			// On connect, the portfolio request and the COMPOSITE subscription are resent only
			// when autoRefreshEnabled is on; any exception is printed rather than thrown back to
			// the session client.
			try {
          	  if (AppConfig.autoRefreshEnabled) {
          		requestPortfolio();
          		resubscribeComposite();
          	  }
            } catch (Exception e){
          	  e.printStackTrace();
            }
		}
      });
      
   // Worker loops that keep draining the feed queues while the application runs
   new Thread(new Runnable() {

         public void run() {
            // Each pass drains the trade, holding and client queues in that order, then sleeps 5
            // ms; an exception is logged and the loop goes on, as in the three loops below.
            while (running) {
               try {
            	  feed.processTradeQueue();
            	  feed.processHoldingQueue();
            	  feed.processClientQueue();
                  Thread.sleep(5);
               } catch (Exception ex) {
            	   Logger.error(ex.getMessage(), ex);
               }
            }
         }
      }).start();

      new Thread(new Runnable() {
         public void run() {
            while (running) {
               try {
            	  feed.processCashQueue();
                  Thread.sleep(5);
               } catch (Exception ex) {
            	   Logger.error(ex.getMessage(), ex);
               }
            }
         }
      }).start();

      new Thread(new Runnable() {
         public void run() {
            while (running) {
               try {
                  
            	  feed.processMessageQueue();
            	  feed.processOrderQueue();
                  Thread.sleep(5);
               } catch (Exception ex) {
            	   Logger.error(ex.getMessage(), ex);
               }
            }
         }
      }).start();
 
      new Thread(new Runnable() {
          public void run() {
             while (running) {
                try {
                   
             	  feed.processStockQueue();
                   Thread.sleep(5);
                } catch (Exception ex) {
             	   Logger.error(ex.getMessage(), ex);
                }
             }
          }
       }).start();
   
   scheduler = new ScheduledThreadPoolExecutor(1);

      
   }

   @Override
   public void onTerminate() {
      super.onTerminate();
      // Each worker loop leaves after its current pass once it sees running false.
      this.running = false;
   }
}
