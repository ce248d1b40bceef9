/*
 * Base tab screen shared by the app's activities: onCreate pulls the feed manager and four bridges
 * from MainApplication, builds a name-to-Intent table of screens, and registers a listener on the
 * feed for server messages. Those messages are relayed through messageHandler to the UI thread.
 * There a logged-off notice triggers a session re-send, a "[999]" notice marks the user logged in
 * and returns to the home screen, and other text is toasted. Callers navigate by key through
 * launchActivity or startActivityByKey, and setupTabButtons wires the bottom bar. onDestroy
 * removes the feed listener.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.LogHandler;
import com.a.b.holders.CoverLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.StockDataManager;
import com.trading.app.data.model.Token;
import com.trading.app.data.model.TradeSettings;
import com.brilaria.gateway.CommandBridge;
import com.brilaria.gateway.LiveTradeBridge;
import com.brilaria.gateway.OrderGateway;
import com.brilaria.gateway.ProtocolBridge;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.b.a.b_2;

import sts.android.mone.AppConfig;
import sts.android.mone.MainApplication;

public class MainTabActivity extends TabActivity {
	private Activity thisActivity;
	protected Handler messageHandler;
	protected LogHandler dataListener;
	protected StockDataManager client;
	protected MainApplication app;
	protected ProtocolBridge marketClient;
	protected OrderGateway orderClient;
	protected CommandBridge portfolioClient;
	protected LiveTradeBridge accountClient;
	private HashMap<String, Button> tabButtons;
	private HashMap<String, Intent> tabIntents;
	protected AccountFlags sessionService;
	/**
	 * Captured by the constructor from b_2.a_(); reloadSession compares it against a fresh
	 * b_2.a_() and replaces it when they differ.
	 */
	b_2 sessionDate;
	/**
	 * Pattern "#" prints no decimals and rounds half-even, so 2.5 formats as "2" and 3.5 as "4".
	 */
	protected DecimalFormat integerFormat = new DecimalFormat("#");
	/**
	 * Groups thousands with no decimals: 1234567 becomes "1,234,567".
	 */
	protected DecimalFormat thousandsFormat = new DecimalFormat("#,##0");
	/**
	 * Always three decimals: 1234.5 becomes "1,234.500".
	 */
	protected DecimalFormat decimalFormat = new DecimalFormat("#,##0.000");
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	protected AlertDialog dialog;
	protected AlertDialog alertDialog;

	/**
	 * Static, so every instance and subclass shares this one reference.
	 */
	public static TextView titleView;
	protected Button pinButton;

	protected int whiteColor;
	protected int redColor;

	protected int darkGreyColor2;
	protected int greyDarkColor;
	protected int viewColor;
	protected Typeface typeface;

	protected int priceSameColor;
	protected int priceLowerColor;
	protected int priceHigherColor;
	protected Resources resources;
	protected int greenColor;
	protected int backgroundColor;
	protected int greyColor;
	protected int darkGreyColor;

	public MainTabActivity() {
		super();
		sessionDate = b_2.a_();

	}

	private void loadApplication() {
		app = (MainApplication) getApplication();
	}

	/**
	 * darkGreyColor and darkGreyColor2 read the same resource, so they always hold the same value.
	 */
	private void loadColors() {
		resources = getResources();
		priceSameColor = resources.getColor(R.color.price_same);
		priceLowerColor = resources.getColor(R.color.price_lower);
		priceHigherColor = resources.getColor(R.color.price_higher);

		greenColor = resources.getColor(R.color.greeniphone);

		backgroundColor = resources.getColor(R.color.background);
		greyColor = resources.getColor(R.color.greyiphone);
		darkGreyColor = resources.getColor(R.color.darkgreyuno);

		darkGreyColor2 = resources.getColor(R.color.darkgreyuno);
		greyDarkColor = resources.getColor(R.color.greydarkuno);
		redColor = resources.getColor(R.color.reduno);
		whiteColor = resources.getColor(R.color.whiteuno);

		viewColor = resources.getColor(R.color.viewsts);


	}

	/**
	 * Must run after loadApplication, since app is read here; client is then used by
	 * setupMessageHandler, ensureAccountSelected and onDestroy.
	 */
	private void loadFeed() {
		client = app.getStockDataManager();
	}

	/**
	 * Each field here is filled from an app getter whose name differs from the field's name, for
	 * example marketClient from getProtocolBridge. Keep these pairs as they are unless the getters
	 * change too.
	 */
	private void loadMarketClient() {
		marketClient = app.getProtocolBridge();
	}

	private void loadOrderClient() {
		orderClient = app.getOrderGateway();
	}

	private void loadPortfolioClient() {
		portfolioClient = app.getCommandBridge();
	}

	private void loadAccountClient() {
		accountClient = app.getLiveTradeBridge();
	}

	/**
	 * Each key maps to one Intent that is reused on every launch under that key.
	 */
	private void loadIntents() {
		tabIntents = new HashMap<String, Intent>();
		tabIntents.put("Login", new Intent().setClass(this, LoginActivity.class));
		tabIntents.put("LoginPin", new Intent().setClass(this, LoginPinActivity.class));
		tabIntents.put("LoginPinNew", new Intent().setClass(this, LoginPinNewActivity.class));
		tabIntents.put("Gateway", new Intent().setClass(this, GatewayActivity2.class));
		
		tabIntents.put("HomeNew", new Intent().setClass(this, Home_new_Activity.class));
		tabIntents.put("Intraday", new Intent().setClass(this, IntradayActivity.class));
		tabIntents.put("Quotes", new Intent().setClass(this, QuotesActivity.class));
		tabIntents.put("DetailQuotes", new Intent().setClass(this, DetailQuotesActivity.class));
		tabIntents.put("DetailQuotesSimple", new Intent().setClass(this, DetailQuotesActivity_Simple.class));
		tabIntents.put("Order", new Intent().setClass(this, OrderActivity.class));
		tabIntents.put("OrderSummary", new Intent().setClass(this, OrderSummaryActivity.class));
		tabIntents.put("MyAccount", new Intent().setClass(this, MyAccountActivity.class));
		
		tabIntents.put("Chart",new Intent().setClass(this, ChartActivity.class));
		tabIntents.put("ChartWeb", new Intent().setClass(this, ChartWebActivity.class));
		tabIntents.put("IntraChart", new Intent().setClass(this, IntraChartWebActivity.class));

		tabIntents.put("Leaderboard", new Intent().setClass(this, LeaderboardActivity.class));
		tabIntents.put("Heatmap", new Intent().setClass(this, HeatMapActivity.class));
		tabIntents.put("StockScreener", new Intent().setClass(this, StockScreenerActivity.class));
		tabIntents.put("Information", new Intent().setClass(this, InformationActivity.class));
		tabIntents.put("StockDetail", new Intent().setClass(this, StockDetailActivity.class));
		tabIntents.put("StockSummary", new Intent().setClass(this, StockSummaryActivity.class));
		tabIntents.put("StockSummaryWeb", new Intent().setClass(this, StockSummaryActivity_Web.class));
		
		tabIntents.put("StockSummaryWebSimple", new Intent().setClass(this, StockSummaryActivity_Web_Simple.class));
		
		tabIntents.put("Stock", new Intent().setClass(this, StockActivity.class));

		tabIntents.put("Top20Stock", new Intent().setClass(this, Top20StockActivity.class));
		tabIntents.put("Top20Broker", new Intent().setClass(this, Top20BrokerActivity.class));

		tabIntents.put("RunningSummary", new Intent().setClass(this, RunningSummaryActivity.class));
		tabIntents.put("RunningTrade", new Intent().setClass(this, RunningTradeActivity.class));

		tabIntents.put("FavoriteStock", new Intent().setClass(this, FavoriteStockActivity.class));
		tabIntents.put("Watchlist", new Intent().setClass(this, WatchlistActivity.class));
		tabIntents.put("Favorite", new Intent().setClass(this, FavoriteActivity.class));
		tabIntents.put("FavoriteStockSector", new Intent().setClass(this,FaveStockSectorActivity.class));
		tabIntents.put("OrderBuy", new Intent().setClass(this,OrderBuyActivity.class));
		tabIntents.put("OrderSell", new Intent().setClass(this, OrderSellActivity.class));
		tabIntents.put("OrderAmend", new Intent().setClass(this, OrderAmendActivity.class));
		tabIntents.put("OrderWithdraw", new Intent().setClass(this, OrderWithdrawActivity.class));

		tabIntents.put("OrderList", new Intent().setClass(this,OrderListActivity.class));
		tabIntents.put("TradeList", new Intent().setClass(this, TradeListActivity.class));

		tabIntents.put("Portfolio", new Intent().setClass(this, PortfolioActivity.class));
		tabIntents.put("FundTransfer", new Intent().setClass(this,FundTransferActivity.class));
		tabIntents.put("ChangePass", new Intent().setClass(this, ChangePassActivity.class));
		tabIntents.put("ChangePIN", new Intent().setClass(this, ChangePinActivity.class));

		tabIntents.put("ClientInstruction", new Intent().setClass(this,ClientInstructionActivity.class));
		tabIntents.put("WithdrawCash", new Intent().setClass(this,WithdrawMenuActivity.class));
		tabIntents.put("WithdrawalCash", new Intent().setClass(this,WithdrawCashActivity.class));
		tabIntents.put("WithdrawalList", new Intent().setClass(this,WithdrawalListActivity.class));
		tabIntents.put("WebReporting", new Intent().setClass(this,WebReportingActivity.class));
		
		tabIntents.put("NewWebReporting", new Intent().setClass(this,NewWebReportingActivity.class));
		
		tabIntents.put("NewRegional", new Intent().setClass(this,RegionalIndexActivity.class));
		tabIntents.put("Regional", new Intent().setClass(this, NewRegionalActivity.class));
	
		tabIntents.put("Forex", new Intent().setClass(this, ForexActivity.class));
		
		// Replaces the "Forex" entry put just above, so that key launches NewForexActivity, not
		// ForexActivity.
		tabIntents.put("Forex", new Intent().setClass(this, NewForexActivity.class));
		
		
		tabIntents.put("Research", new Intent().setClass(this,ResearchActivity.class));

		tabIntents.put("Announcement", new Intent().setClass(this,AnnouncementActivity.class));

		
		tabIntents.put("ContactUs", new Intent().setClass(this,ContactUsActivity.class));
		tabIntents.put("ContactUs2",new Intent().setClass(this, ContactUsActivity2.class));

		tabIntents.put("Splash", new Intent().setClass(this, SplashActivity.class));
		tabIntents.put("InfoPage", new Intent().setClass(this, InfoPageActivity.class));
		tabIntents.put("News", new Intent().setClass(this, NewsActivity.class));
		tabIntents.put("CompanyProfile", new Intent().setClass(this,CompanyProActivity.class));
		tabIntents.put("CorporateAction", new Intent().setClass(this,CorporateActionActivity.class));
		tabIntents.put("Miscellaneous", new Intent().setClass(this,	MiscellaneousActivity.class));
		tabIntents.put("CACP", new Intent().setClass(this, CacpActivity.class));
		tabIntents.put("MarketInfo", new Intent().setClass(this,MarketInfoActivity.class));
		
		tabIntents.put("Disclaimer", new Intent().setClass(this,	DisclaimerActivity.class));
		tabIntents.put("Writing", new Intent().setClass(this,WritingFileActivity.class));
		tabIntents.put("ExitApplication", new Intent().setClass(this,ExitActivity.class));

	}

	/**
	 * Private-mode preferences file; savePreference writes to it.
	 */
	private SharedPreferences getAppPreferences() {
		return getSharedPreferences("uno.android.iocbc", MODE_PRIVATE);
	}

	// Re-sends the change and bind requests when the date has moved on since the last check.
	private void reloadSession() {

		// A difference in any one of the three compared values is enough to trigger the re-send.
		boolean isModified = false;
		if (sessionDate.g() != b_2.a_().g()) {
			isModified = true;
		}
		if (sessionDate.i() != b_2.a_().i()) {
			isModified = true;
		}
		if (sessionDate.k() != b_2.a_().k()) {
			isModified = true;
		}
		if (isModified) {
			// The new value is stored first, so a repeated notice before the next change compares
			// equal and does nothing.
			sessionDate = b_2.a_();
			AppConfig.clientTag = client.getAccountFlags().getLabel();
			if (!AppConfig.loggedIn) {
				// Runs when either the user id or the password is non-empty; when both are empty
				// the re-send is skipped.
				if (!AppConfig.userId.equals("")
						|| !AppConfig.password.equals("")) {
					orderClient.sendChange(AppConfig.userId.toUpperCase(),
							AppConfig.password, AppConfig.clientTag, 2,
							AppConfig.queryParams);
					// This runs on messageHandler's thread, which is the main thread, so the UI
					// stalls for 300 ms between sendChange and sendBind.
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					portfolioClient.sendBind(AppConfig.userId.toUpperCase(),
							AppConfig.clientTag);
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void setupMessageHandler() {
		// Built with the no-argument constructor during onCreate, so it is bound to the main
		// looper and messages are handled on the UI thread.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				String messageData = bundle.getString("MSG_DATA");
				// The logged-off notice calls reloadSession and then still falls through to
				// showMessage, which drops this text, so no toast appears.
				if (messageData.contains("You are not logged on to this server.")) {
					reloadSession();
				}
				if (messageData.contains("[999]")) {
					AppConfig.loggedIn = true;
					// CLEAR_TOP removes screens above an existing home instance, and the EXIT
					// extra is set to true on the intent.
					Intent myIntent = new Intent(MainTabActivity.this,Home_new_Activity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("EXIT", true);
					startActivity(myIntent);

				} else {
					showMessage(messageData);
				}
			}
		};

		// Rather than act inside the callback, each accepted text is copied into a Bundle under
		// MSG_DATA and sent to messageHandler, which handles it on the UI thread.
		dataListener = new LogHandler() {
			@Override
			public void handle(Object object, CoverLink link) {
				Token token = link.getCover();
				// Texts containing "nego" in any letter case, for example "NEGO deal", are dropped
				// before they reach the handler.
				if (token.getValue().toLowerCase().contains("nego")) {
					return;
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("MSG_DATA", token.getValue());
					message.setData(bundle);
					messageHandler.sendMessage(message);
				}
			}
		};

		// Registered only after both handler objects exist, so the first callback always finds
		// messageHandler set.
		client.addMessageListener(dataListener);
	}

	protected int getTopOffset() {
		final float scale = getResources().getDisplayMetrics().density;
		// Negative offset of 70 dp in pixels; at density 2.0 this is -140.
		return (int) (-70 * scale);
	}

	/**
	 * The stored Intent is shared across calls and putExtras merges into it, so extras from an
	 * earlier launch under the same key remain unless overwritten. An unknown key yields null, and
	 * putExtras then throws NullPointerException.
	 */
	protected void launchActivity(String activityKey, Bundle bundle) {
		Intent intent = tabIntents.get(activityKey);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected void savePreference(String prefKey, String prefValue) {
		SharedPreferences.Editor editor = getAppPreferences().edit();
		editor.putString(prefKey, prefValue);
		editor.commit();
	}

	/**
	 * thisActivity is the running instance, so this compares the concrete subclass name; it stays
	 * null until onCreate assigns it.
	 */
	protected boolean isCurrentActivity(String name) {
		return thisActivity.getComponentName().getClassName().equals(name);
	}

	protected int getBottomOffset() {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (-70 * scale);
	}

	/**
	 * Finishes this screen only when it is neither the application's root activity nor the named
	 * one. For example, PortfolioActivity given OrderActivity's name finishes, while the root
	 * activity is never finished here.
	 */
	protected void finishUnlessTab(String name) {
		if (!thisActivity.getComponentName().getClassName()
				.equals(app.getRootActivity().getComponentName()
						.getClassName())) {
			if (!thisActivity.getComponentName().getClassName().equals(name)) {
				thisActivity.finish();
			}
		}
	}

	/**
	 * pinButton must be assigned before this is called, because this class never sets it;
	 * sessionService comes from onCreate.
	 */
	protected void updatePinButtonColor() {
		if (sessionService.isPinLoggedIn()) {
			pinButton.setTextColor(resources
					.getColor(R.color.bluecorporate));
		} else {

			pinButton.setTextColor(resources.getColor(R.color.pinoff));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Starts the shared Intent carrying any extras left on it by launchActivity; the key must
	 * exist in tabIntents.
	 */
	protected void startActivityByKey(String key) {
		startActivity(tabIntents.get(key));
	}

	/**
	 * Wires the bottom tab bar. The order, order-list and portfolio tabs require
	 * sessionService.isPinLoggedIn() and otherwise route to the PIN login.
	 */
	protected void setupTabButtons() {
		tabButtons = new HashMap<String, Button>();

		// Button ids and map keys differ: btnTBOrderBook opens DetailQuotes with no PIN check, and
		// btnTBQuotes opens OrderSummary under the key OrderList.
		Button btnTBOrderBook = (Button) findViewById(R.id.btnTBOrderBook);

		btnTBOrderBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isCurrentActivity(DetailQuotesActivity.class.getName())) {
					startActivityByKey("DetailQuotes");
				}

				finishUnlessTab(DetailQuotesActivity.class.getName());
			}
		});
		tabButtons.put("DetailQuotes", btnTBOrderBook);

		Button btnTBHome = (Button) findViewById(R.id.btnTBHome);
		btnTBHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// pendingRequest is set before the check, so it is set even when home is already
				// current; otherwise a new home starts with CLEAR_TOP and this screen finishes.
				v.setSelected(true);
				AppConfig.pendingRequest = true;
				if (!isCurrentActivity(Home_new_Activity.class.getName())) {

					Intent myIntent = new Intent(MainTabActivity.this,Home_new_Activity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
					finish();

				}
			}
		});
		tabButtons.put("HomeNew", btnTBHome);

		Button btnTBQuotes = (Button) findViewById(R.id.btnTBQuotes);
		btnTBQuotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// screenAfterPin is recorded before the PIN check, so it is set whichever branch
				// runs.
				AppConfig.screenAfterPin = "OrderSummaryList";
				if (!sessionService.isPinLoggedIn()) {
					startActivityByKey("LoginPin");
				} else {
					Bundle bundle = new Bundle();
					// Passed through launchActivity, so this extra stays on the shared
					// OrderSummary Intent for later launches.
					bundle.putString("ordersummary.command", "OrderList");
					{
						if (!isCurrentActivity(OrderSummaryActivity.class
								.getName())) {
							launchActivity("OrderSummary", bundle);
						}
						// Runs even when OrderSummaryActivity is already current, in which case
						// finishUnlessTab leaves it open.
						finishUnlessTab(OrderSummaryActivity.class.getName());

					}
				}
			}
		});
		tabButtons.put("OrderList", btnTBQuotes);

		Button btnTBOrder = (Button) findViewById(R.id.btnTBOrder);
		btnTBOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.screenAfterPin = "Order";
				if (!sessionService.isPinLoggedIn()) {
					startActivityByKey("LoginPin");
				} else {
					if (!isCurrentActivity(OrderActivity.class.getName())) {
						startActivityByKey("Order");
					}
					finishUnlessTab(OrderActivity.class.getName());
				}
			}
		});
		tabButtons.put("Order", btnTBOrder);

		Button btnTBMyAccount = (Button) findViewById(R.id.btnTBMyAccount);
		btnTBMyAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppConfig.screenAfterPin = "Portfolio";
				if (!sessionService.isPinLoggedIn()) {
					startActivityByKey("LoginPin");
				} else {
					if (!isCurrentActivity(PortfolioActivity.class.getName())) {
						startActivityByKey("Portfolio");
					}
					finishUnlessTab(PortfolioActivity.class.getName());

				}
			}
		});
		tabButtons.put("Portfolio", btnTBMyAccount);

	}

	/**
	 * Both filters drop the message silently. The second compares upper-cased strings, so "you
	 * still not login" in any letter case is hidden.
	 */
	protected void showMessage(String message) {
		if (message.contains("You are not logged on to this server.")) {
			return;
		}
		if (message.toUpperCase().contains("You still not login".toUpperCase())) {
			return;
		}

		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	protected void createDialog() {
		dialog = new AlertDialog.Builder(this).create();
	}

	/**
	 * Fills a null or empty languageCode with the first key from client.getClients(); with no
	 * clients it becomes the empty string.
	 */
	protected void ensureAccountSelected() {
		if (AppConfig.languageCode == null
				|| AppConfig.languageCode.equals("")) {
			if (!client.getClients().keySet().isEmpty()) {
				Iterator<String> iterator = client.getClients().keySet()
						.iterator();
				AppConfig.languageCode = iterator.next();
			} else {
				AppConfig.languageCode = "";
			}

		}
	}

	/**
	 * When getClient returns null, accountType keeps its previous value.
	 */
	protected void refreshCurrentAccount() {
		TradeSettings settings = client.getClient(AppConfig.languageCode);
		if (settings == null) {
			return;
		}
		AppConfig.accountType = settings.getKind();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: app must be loaded before the feed and bridge loaders read it, and client
		// must be loaded before setupMessageHandler and the account calls use it.
		loadApplication();
		loadColors();
		loadFeed();
		loadMarketClient();
		loadOrderClient();
		loadPortfolioClient();
		loadAccountClient();
		loadIntents();
		setupMessageHandler();

		ensureAccountSelected();
		refreshCurrentAccount();
		// thisActivity and sessionService are set only here, so isCurrentActivity, finishUnlessTab
		// and the tab click handlers depend on onCreate having completed.
		thisActivity = this;
		sessionService = client.getAccountFlags();
		alertDialog = new AlertDialog.Builder(this).create();
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener added in setupMessageHandler before super.onDestroy runs.
		if (dataListener != null) {
			client.removeMessageListener(dataListener);
		}
		super.onDestroy();
	}

}
