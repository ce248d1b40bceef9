/*
 * Abstract activity base that gives subclasses shared setup and helpers. In onCreate it pulls the
 * stock data manager and four request gateways from the application object, loads colors, builds a
 * name-to-Intent table, and registers heartbeat, refresh and message listeners on the shared
 * manager. Server messages pass from that listener through a Handler to a toast or a jump back to
 * the home screen. Idle timers on timeoutHandler restart on every user interaction and, once due,
 * show a session-expired dialog. onDestroy removes the listeners and pending timer callbacks so
 * the shared manager stops calling into a dead activity.
 */
package sts.android.mone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cimb.android.itradecimb.R;

import com.brilaria.core.api.LogHandler;
import com.a.b.holders.CoverLink;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.StockDataManager;
import com.trading.app.data.model.TradeSettings;
import com.trading.app.data.model.Token;
import com.brilaria.gateway.CommandBridge;
import com.brilaria.gateway.LiveTradeBridge;
import com.brilaria.gateway.OrderGateway;
import com.brilaria.gateway.ProtocolBridge;
import com.a.b.util.Visitor;
import com.a.b.util.WrapperBase;
import com.app.core.log.Logger;
import com.config.StockConfig;

import sts.android.mone.AppConfig;
import sts.android.mone.MainApplication;
import sts.android.mone.adapter.Credentials;
import sts.android.mone.adapter.UserPreferences;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;

import org.b.a.b_2;

public abstract class BaseActivity extends Activity {

	/**
	 * Static, so one instance is shared by every BaseActivity subclass; nothing in this class
	 * assigns it.
	 */
	protected static com.google.gson.Gson googleTracker ;
	protected DecimalFormat integerFormat = new DecimalFormat("#");
	/**
	 * DecimalFormat rounds half-even by default, so 1234.5 formats as "1,234" here and as "1234"
	 * with integerFormat.
	 */
	protected DecimalFormat wholeNumberFormat = new DecimalFormat("#,##0");
	protected DecimalFormat threeDecimalFormat = new DecimalFormat("#,##0.000");
	/**
	 * Two decimals with grouping: 1234.567 becomes "1,234.57".
	 */
	protected DecimalFormat twoDecimalFormat = new DecimalFormat("#,##0.00");
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	protected DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
	protected DecimalFormat twoDecimalFormatAlt = new DecimalFormat("#,##0.00");
	protected DecimalFormat threeDecimalFormatAlt = new DecimalFormat("#,##0.000");
	/**
	 * Filled from color resources in loadColors during onCreate; they hold 0 until then.
	 */
	protected int priceSameColor, priceLowerColor, priceHigherColor, greenColor, backgroundColor, greyColor, darkGreyColor, 
		darkGreyAltColor, darkGreyDarkColor, redColor, whiteColor, greenOrderListColor,
		viewColor;
	protected MainApplication app;
	protected Resources resources;
	protected StockDataManager clientManager;
	/**
	 * One Intent per key, built once in registerActivities and reused on every launch through
	 * openActivity or startActivityWithExtras.
	 */
	protected HashMap<String, Intent> intentsByName;
	protected HashMap<String, TradeSettings> accountsByCode;
	protected ProtocolBridge sessionService;
	protected OrderGateway orderRequester;
	protected CommandBridge portfolioRequester;
	protected LiveTradeBridge favoriteRequester;
	protected AlertDialog errorDialog;
	protected AlertDialog infoDialog;
	protected Handler uiHandler, tradeHandler, messageHandler, quoteHandler; 
	protected AccountFlags loginManager;
	protected String pendingText = "";
	protected Visitor refreshListener;
	protected Visitor heartbeatListener;
	protected LogHandler messageListener;
	protected static String lastRequestKey;
	protected Button pinButton;
	protected static Credentials sessionRequest;
	protected static UserPreferences cachedRequest;
	protected TextView messageView;
	String pendingKey = null, pendingValue = null;
	/**
	 * Snapshot taken at construction; reloadTradingData compares it with a fresh b_2.a_() to
	 * decide whether to resend login requests.
	 */
	b_2 tradingState = b_2.a_();
	Runnable inactivityTask, sessionExpiryTask;
	private Activity currentActivity;
	private HashMap<String, Button> menuButtons = null;  
	/**
	 * Set while a session-expired dialog is being posted, so a second expiry in that window is
	 * ignored.
	 */
	private boolean sessionTimerRunning;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
	 */
	private Handler timeoutHandler;
	
	/**
	 * Builds the two-stage message path: messageListener receives values from the shared manager
	 * on whatever thread it calls from, and messageHandler handles them on the thread that created
	 * it. Must run after initClientManager, because it registers with clientManager.
	 */
	@SuppressLint("HandlerLeak")
	private void initMessageListeners() {

		// The no-argument Handler binds to the current thread's looper; onCreate calls this on the
		// main thread, so handleMessage can show toasts and start activities.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message = msg.getData().getString("MSG_DATA");
				// This text triggers a login resend. It is also dropped by showMessage, so the
				// user never sees it.
				if (message.contains("You are not logged on to this server.")) {
					reloadTradingData();
				}
				// A "[999]" marker marks the app as logged in and returns to the home screen with
				// the back stack cleared. Every other message becomes a toast.
				if (message.contains("[999]")) {
					AppConfig.loggedIn = true;
					Intent i = new Intent(BaseActivity.this,
							Home_new_Activity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("EXIT", true);
					BaseActivity.this.startActivity(i);
				} else {
					showMessage(message);
				}
			}
		};

		messageListener = new LogHandler() {

			@Override
			public void handle(Object sender, CoverLink wrapper) {
				Token call = wrapper.getCover();
				// Values containing "nego" in any letter case are dropped. All other values are
				// copied into a Bundle under "MSG_DATA", the key handleMessage reads.
				if (call.getValue().toLowerCase().contains("nego")) {

				} else {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("MSG_DATA", call.getValue());
					msg.setData(b);
					messageHandler.sendMessage(msg);
				}
			}

		};
		clientManager.addMessageListener(messageListener);
	}

	/**
	 * Shows the expiry dialog from the sessionExpiryTask timer. A background thread posts the
	 * dialog work to timeoutHandler, so the dialog itself is built and shown on the UI thread.
	 */
	private void showSessionExpired() {
		if(sessionTimerRunning)
			return;
		
		new Thread(new Runnable() {
            public void run() {
            	// Posting through timeoutHandler moves dialog creation back to the thread that
            	// owns the handler; touching the dialog directly from this worker thread would
            	// break Android's single-UI-thread rule.
            	BaseActivity.this.timeoutHandler.post(
                        new Runnable() {
                            public void run() {
                            	try {
                            		// createDialog replaces errorDialog with a fresh themed
                            		// dialog, so the buttons and title from an earlier alert don't
                            		// carry over.
                            		createDialog();
									errorDialog.setTitle("Apps Security");
									errorDialog.setMessage("Your Session has been expired");
									errorDialog.setCancelable(false);
									errorDialog.setButton(
											DialogInterface.BUTTON_POSITIVE,"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// OK sends the user to the home screen with
													// CLEAR_TOP and an EXIT extra, the same route used
													// for the "[999]" message.
													Intent i = new Intent(BaseActivity.this,
															Home_new_Activity.class);
													i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													i.putExtra("EXIT", true);
													BaseActivity.this.startActivity(i);
												}
											}
									);	
									errorDialog.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
                            	                            	
                            }
                        }
					);
            	sessionTimerRunning = false;
            }
        }).start();
		sessionTimerRunning = true;
	}

	private void initApplication() {
		app = (MainApplication) this.getApplication();
	}

	// Keeps positions 19-27 and 30 of the part before ':', skipping dashes
	public static String extractAccountDigits(String codeAccount) {
		// A null input is treated as empty, and empty returns "". Positions are counted from 1
		// within the text before the first colon. Example: "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234:x"
		// keeps S through '1' (positions 19-27) and '4' (position 30), giving "STUVWXYZ14". A dash
		// at a kept position is skipped, and text shorter than 19 characters yields "".
		if (codeAccount == null)
			codeAccount = "";
		if (codeAccount.length() < 1)
			return "";

		String[] digits = codeAccount.split(":");
		if (digits.length < 0)
			return "";

		String parsing = digits[0];
		String accountCode = "";
		char[] charParsing = parsing.toCharArray();
		int loop = 1;

		for (int i = 0; i < parsing.length(); i++) {
			if (loop >= 19 && loop <= 27) {
				if (charParsing[i] != '-')
					accountCode += charParsing[i];
			} else if (loop == 30) {
				if (charParsing[i] != '-')
					accountCode += charParsing[i];
			}
			loop++;
		}
		return accountCode;
	}

	/**
	 * Keeps only position 30 of the text before the first colon, which is the last character
	 * extractAccountDigits would add. With the example there this returns "4"; shorter text
	 * returns "".
	 */
	public static String extractCheckDigit(String codeAccount) {
		if (codeAccount == null)
			codeAccount = "";
		if (codeAccount.length() < 1)
			return "";

		String[] digits = codeAccount.split(":");
		if (digits.length < 0)
			return "";

		String parsing = digits[0];
		String accountCode = "";
		char[] charParsing = parsing.toCharArray();
		int loop = 1;

		for (int i = 0; i < parsing.length(); i++) {

			// loop runs one ahead of the index i, so loop == 30 means charParsing[29].
			if (loop == 30) {
				if (charParsing[i] != '-')
					accountCode += charParsing[i];
			}
			loop++;
		}
		return accountCode;
	}

	// One line per notation character; known codes get their description
	public static String describeNotations(String notations) {
		// Every character, known or not, first adds a newline, so the result starts with "\n" and
		// unknown letters leave blank lines. "AX" gives "\nA - ...\nX - ...", and an empty string
		// gives "".
		boolean first = true;
		String result = "";

		for (int i = 0; i < notations.length(); i++) {
			if (first) {
				result = "";
				first = false;
			}
			result += "\n";
			switch (notations.charAt(i)) {
			case 'A':
				result += "A - Adverse opinion of the audited financial report";
				break;
			case 'B':
				result += "B - Bankruptcy filing against the company";
				break;
			case 'D':
				result += "D - Disclaimer opinion of the audited financial report";
				break;
			case 'E':
				result += "E - Negative equity";
				break;
			case 'L':
				result += "L - Late submission of financial report";
				break;
			case 'M':
				result += "M - Moratorioum of debt payment";
				break;
			case 'S':
				result += "S - No sales based on latest financial report";
				break;
			case 'X':
				result += "X - Securities Under Special Monitoring";
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Reads every color once per activity so the apply*Color helpers can use plain ints. The two
	 * darkGrey fields read the same resource.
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
		darkGreyAltColor = resources.getColor(R.color.darkgreyuno);
		darkGreyDarkColor = resources.getColor(R.color.greydarkuno);
		redColor = resources.getColor(R.color.reduno);
		whiteColor = resources.getColor(R.color.whiteuno);
		greenOrderListColor = resources.getColor(R.color.greenorderlist);
		viewColor = resources.getColor(R.color.viewsts);
	}

	/**
	 * The manager comes from the application object, so all activities share it; listeners added
	 * to it must be removed in onDestroy.
	 */
	private void initClientManager() {
		clientManager = app.getStockDataManager();
	}

	private void initSessionService() {
		sessionService = app.getProtocolBridge();
	}

	private void initOrderRequester() {
		orderRequester = app.getOrderGateway();
	}

	private void initPortfolioRequester() {
		portfolioRequester = app.getCommandBridge();
	}

	private void initFavoriteRequester() {
		favoriteRequester = app.getLiveTradeBridge();
	}

	/**
	 * Resends login requests when the server reports the session is not logged on. It returns
	 * early when g(), i() and k() of the stored tradingState all match a fresh b_2.a_(), so
	 * repeated notices with unchanged values do nothing.
	 */
	private void reloadTradingData() {

		if (tradingState.g() == b_2.a_().g()
				&& tradingState.i() == b_2.a_().i()
				&& tradingState.k() == b_2.a_().k())
			return;

		tradingState = b_2.a_();
		// The client tag is refreshed before the loggedIn check, so it is updated even when no
		// requests are sent.
		AppConfig.clientTag = clientManager.getAccountFlags().getLabel();
		
		if (AppConfig.loggedIn)
			return;

		// Uses OR, so the requests go out when either the user id or the password is non-empty.
		if (!AppConfig.userId.equals("")
				|| !AppConfig.password.equals("")) {
			orderRequester.sendChange(AppConfig.userId.toUpperCase(),
					AppConfig.password, AppConfig.clientTag, 2,
					AppConfig.queryParams);
			try {
				// Waits 300 ms between the two requests so sendChange goes out before sendBind.
				// This runs on messageHandler's thread, the UI thread, which blocks for that time.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			portfolioRequester.sendBind(AppConfig.userId.toUpperCase(),
					AppConfig.clientTag);
		}
	}

	/**
	 * Only views whose layout params support margins are changed; any other view is left as is.
	 * requestLayout makes the new margins take effect.
	 */
	protected void setViewMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			params.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}
	
	protected void applyWhiteColor(TextView tv) {
		tv.setTextColor(whiteColor);
	}
	
	protected void applyGreenColor(TextView tv) {
		tv.setTextColor(greenOrderListColor);
	}

	protected void applyRedColor(final TextView tv) {
		tv.setTextColor(Color.RED);
	}

	/**
	 * Below the old price uses priceLowerColor, equal uses white, above uses priceHigherColor. If
	 * either value is NaN, no comparison is true and the color stays unchanged.
	 */
	protected void applyPriceColor(final TextView tv, double price,
			double priceOld) {

		if (price < priceOld) {
			tv.setTextColor(priceLowerColor);
			return;
		} else if (price == priceOld) {
			tv.setTextColor(whiteColor);
			return;
		} else if (price > priceOld) {
			tv.setTextColor(priceHigherColor);
		}
	}

	protected int getSidebarWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 84 dp to pixels. The cast truncates, so density 1.5 gives 126 and density 2.0
		// gives 168.
		return (int) (84 * dm.density);
	}
	
	protected int getSidebarOffset() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Negative offset of 70 dp, for example -105 px at density 1.5.
		return (int) (-70 * dm.density);
	}

	/**
	 * Writes the id as UTF-8 to an app-private file, replacing earlier contents. Concatenating
	 * with "" turns a null id into the text "null". Failures are logged, not thrown.
	 */
	@SuppressWarnings("resource")
	protected void saveClientId(String clientId) {
		try {
			FileOutputStream outputStream = openFileOutput("sts.clientid",
					Context.MODE_PRIVATE);
			String fileContents = "" + clientId;
			outputStream.write(fileContents.getBytes("UTF-8"));
			outputStream.close();

		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Returns the trimmed file text, "AGRI" when the file is empty, or null when opening or
	 * reading fails (for example when the file doesn't exist). Trimming also strips the zero bytes
	 * of unused buffer space, because trim removes characters at or below a space.
	 */
	@SuppressWarnings("resource")
	protected String loadSectorId() {
		String result;
		try {
			FileInputStream fis = openFileInput("sts.sectorid");
			byte[] buffer = new byte[1024];
			StringBuilder total = new StringBuilder();

			while (fis.read(buffer) != -1) {
				total.append(new String(buffer));
			}

			fis.close();
			result = total.toString().trim();
			if (result.equals(""))
				result = "AGRI";
		} catch (Exception e) {
			result = null;
			Logger.error(e.getMessage(), e);
		}
		return result;
	}

	protected void openActivity(String key) {
		// Launches the stored Intent for the key. The same Intent object is reused on every call.
		Intent i = intentsByName.get(key);
		startActivity(i);
	}
	
	protected void updatePinButtonColor() {
		// Pin-on color while the account flags report a PIN login, pin-off color otherwise.
		// Requires setupMenuButtons-style code in the subclass to have set pinButton.
		this.pinButton.setTextColor(loginManager.isPinLoggedIn() ? resources
				.getColor(R.color.pinon) : resources.getColor(R.color.pinoff));
	}
	

	protected void showMessage(String message) {
		// Filters two known login-state notices so they never reach the screen. The second match
		// ignores letter case, the first does not.
		if(message.contains("You are not logged on to this server.")) {
			return;
		}
		if(message.toUpperCase().contains("You still not login".toUpperCase())) {
			return;
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Keys are the names passed to openActivity and startActivityWithExtras. A repeated key keeps
	 * only its last put: "Forex" opens NewForexActivity.
	 */
	protected void registerActivities() {
		intentsByName = new HashMap<String, Intent>();
		intentsByName.put("Login", new Intent().setClass(this,
				LoginActivity.class));
		intentsByName.put("LoginPin", new Intent().setClass(this,
				LoginPinActivity.class));
		 intentsByName
		 .put("LoginPinNew", new Intent().setClass(this, LoginPinNewActivity.class));
		intentsByName.put("Gateway", new Intent().setClass(this,
				GatewayActivity2.class));
		intentsByName.put("HomeNew", new Intent().setClass(this,
						Home_new_Activity.class));
		intentsByName.put("Intraday", new Intent().setClass(this,
				IntradayActivity.class));
		intentsByName.put("Quotes", new Intent().setClass(this,
				QuotesActivity.class));
		intentsByName.put("DetailQuotes", new Intent().setClass(this,
				DetailQuotesActivity.class));
		intentsByName.put("DetailQuotesSimple", new Intent().setClass(this,
				DetailQuotesActivity_Simple.class));
		intentsByName.put("Order", new Intent().setClass(this,
				OrderActivity.class));
		intentsByName.put("OrderSummary", new Intent().setClass(this,
						OrderSummaryActivity.class));
		intentsByName.put("MyAccount", new Intent().setClass(this,
				MyAccountActivity.class));
		intentsByName.put("Chart", new Intent().setClass(this,
				ChartActivity.class));
		intentsByName.put("ChartWeb", new Intent().setClass(this,
				ChartWebActivity.class));
		intentsByName.put("IntraChart", new Intent().setClass(this,
				IntraChartWebActivity.class));
		
		intentsByName.put("Leaderboard", new Intent().setClass(this,
				LeaderboardActivity.class));
		intentsByName.put("Heatmap", new Intent().setClass(this,
				HeatMapActivity.class));
		intentsByName.put("StockScreener", new Intent().setClass(this,
				StockScreenerActivity.class));
		intentsByName.put("Information", new Intent().setClass(this,
				InformationActivity.class));
		intentsByName.put("Favorite", new Intent().setClass(this,
				FavoriteActivity.class));
		intentsByName.put("FavoriteStockSector", new Intent().setClass(this,
				FaveStockSectorActivity.class));
		intentsByName.put("StockDetail", new Intent().setClass(this,
				StockDetailActivity.class));
		intentsByName.put("StockSummary", new Intent().setClass(this,
				StockSummaryActivity.class));
		intentsByName.put("StockSummaryWeb", new Intent().setClass(this,
				StockSummaryActivity_Web.class));
		intentsByName.put("StockSummaryWebSimple", new Intent().setClass(this,
				StockSummaryActivity_Web_Simple.class));
		intentsByName.put("Stock", new Intent().setClass(this,
				StockActivity.class));
		intentsByName.put("Top20Stock", new Intent().setClass(this,
				Top20StockActivity.class));
		intentsByName.put("Top20Broker", new Intent().setClass(this,
				Top20BrokerActivity.class));
		intentsByName.put("RunningSummary", new Intent().setClass(this,
				RunningSummaryActivity.class));
		intentsByName.put("RunningTrade", new Intent().setClass(this,
				RunningTradeActivity.class));
		intentsByName.put("FavoriteStock", new Intent().setClass(this,
				FavoriteStockActivity.class));
		intentsByName.put("Watchlist", new Intent().setClass(this,
				WatchlistActivity.class));
		 intentsByName.put("NewRegional", new Intent().setClass(this, RegionalIndexActivity.class));
		 intentsByName.put("Regional", new Intent().setClass(this, NewRegionalActivity.class));
		 intentsByName.put("Forex", new Intent().setClass(this, ForexActivity.class));
		 intentsByName.put("Forex", new Intent().setClass(this, NewForexActivity.class));
		intentsByName.put("OrderBuy", new Intent().setClass(this,
				OrderBuyActivity.class));
		intentsByName.put("OrderSell", new Intent().setClass(this,
				OrderSellActivity.class));
		intentsByName.put("OrderAmend", new Intent().setClass(this,
				OrderAmendActivity.class));
		intentsByName.put("OrderWithdraw", new Intent().setClass(this,
				OrderWithdrawActivity.class));
		intentsByName.put("OrderList", new Intent().setClass(this,
				OrderListActivity.class));
		intentsByName.put("TradeList", new Intent().setClass(this,
				TradeListActivity.class));
		intentsByName.put("Portfolio", new Intent().setClass(this,
				PortfolioActivity.class));
		intentsByName.put("WebReporting", new Intent().setClass(this,
				WebReportingActivity.class));
		intentsByName.put("NewWebReporting", new Intent().setClass(this,
				NewWebReportingActivity.class));
		intentsByName.put("TestWebReport", new Intent().setClass(this,
				TestWebReportActivity.class));
		intentsByName.put("ChangePass", new Intent().setClass(this,
				ChangePassActivity.class));
		intentsByName.put("ChangePIN", new Intent().setClass(this,
				ChangePinActivity.class));
		 intentsByName.put("ClientInstruction", new
		 Intent().setClass(this, ClientInstructionActivity.class));
		 intentsByName.put("WithdrawCash", new
		 Intent().setClass(this, WithdrawMenuActivity.class));
		 intentsByName.put("WithdrawalCash", new
		 Intent().setClass(this,WithdrawCashActivity.class));
		 intentsByName.put("WithdrawalList", new
		 Intent().setClass(this,WithdrawalListActivity.class));
		 intentsByName.put("Research", new
		 Intent().setClass(this,ResearchActivity.class));
		 intentsByName.put("Announcement", new
		 Intent().setClass(this,AnnouncementActivity.class));
		
		intentsByName.put("ContactUs", new Intent().setClass(this,
				ContactUsActivity.class));
		intentsByName.put("ContactUs2", new Intent().setClass(this,
						ContactUsActivity2.class));
		intentsByName.put("Splash", new Intent().setClass(this,
				SplashActivity.class));
		intentsByName.put("InfoPage", new Intent().setClass(this,
				InfoPageActivity.class));
		intentsByName.put("News", new Intent().setClass(this,
				NewsActivity.class));
		intentsByName.put("CompanyProfile", new Intent().setClass(this,
				CompanyProActivity.class));
		intentsByName.put("CorporateAction", new Intent().setClass(this,
				CorporateActionActivity.class));
		intentsByName.put("Miscellaneous", new Intent().setClass(this,
				MiscellaneousActivity.class));
		intentsByName.put("CACP", new Intent().setClass(this,
				CacpActivity.class));
		intentsByName.put("MarketInfo", new Intent().setClass(this,
				MarketInfoActivity.class));
		intentsByName.put("Disclaimer", new Intent().setClass(this,
				DisclaimerActivity.class));

		intentsByName.put("FaveStock", new Intent().setClass(this,
				FaveStockTradeActivity.class));
		intentsByName.put("Writing", new Intent().setClass(this,
				WritingFileActivity.class));
		intentsByName.put("ExitApplication", new Intent().setClass(this,
				ExitActivity.class));
		intentsByName.put("FundTransfer", new Intent().setClass(this,
				FundTransferActivity.class));
		intentsByName.put("TabInformation", new Intent().setClass(this,
				TabInformationActivity.class));
	}
	
	protected void updateFavorite(String stockCode) {
		// A "-R" found past the first character gets "TN" appended, so "ABCD-R" is sent as
		// "ABCD-RTN". The same rewrite is applied in all four favorite helpers.
		if (stockCode.indexOf("-R") > 0) {
			stockCode += "TN";
		}
		// Sends the echo request with false and then sendPositive. addFavorite differs by passing
		// true and adding sendOnline and sendText.
		favoriteRequester.sendWithEcho(stockCode, false); 
		favoriteRequester.sendPositive(stockCode);
	}


	protected void addFavorite(String stockCode) {
		if (stockCode.indexOf("-R") > 0) {
			stockCode += "TN";
		}
		favoriteRequester.sendWithEcho(stockCode, true);
		favoriteRequester.sendOnline(stockCode);
		favoriteRequester.sendPositive(stockCode);
		favoriteRequester.sendText(stockCode);
	}

	protected void removeFavorite(String stockCode) {
		if (stockCode.indexOf("-R") > 0) {
			stockCode += "TN";
		}
		favoriteRequester.sendOffline(stockCode);
	}

	protected void deleteFavorite(String stockCode) {
		if (stockCode.indexOf("-R") > 0) {
			stockCode += "TN";
		}
		// Unlike removeFavorite, this adds sendNegative after sendOffline.
		favoriteRequester.sendOffline(stockCode);
		favoriteRequester.sendNegative(stockCode);
	}

	protected void startActivityWithExtras(String key, Bundle b) {
		Intent i = intentsByName.get(key);
		// putExtras merges into the shared stored Intent, so these extras stay on it for later
		// launches under the same key unless they are overwritten.
		i.putExtras(b);
		startActivity(i);
	}

	protected void sendRequest(String code, String nrcic) {
		// Serializes a Credentials object built from the two arguments to JSON and stores that
		// string in the application's session store.
		String reqId = ((MainApplication) getApplication()).getClient()
				.toJson(new Credentials(code, nrcic));
		((MainApplication) getApplication()).getSessionStore().save(reqId);
	}

	protected void requestAccountInfo() {
		orderRequester.sendMessagePair(AppConfig.userId, loginManager.getLabel());
	}

	protected void requestPortfolioData() {
		portfolioRequester.sendBind(AppConfig.userId, AppConfig.clientTag);
	}

	protected void registerHeartbeat() {
		// Each heartbeat from the shared manager logs and refreshes StockConfig's alive mark. The
		// listener is removed in onDestroy.
		heartbeatListener = new Visitor() {

			@Override
			public void accept(Object sender, WrapperBase wrapper) {
				Log.i("RT Heartbeat", "<<Hearbeat Ok");
				StockConfig.markAlive();
			}

		};

		clientManager.addHeartbeatListener(heartbeatListener);
	}
	
	protected void registerRefreshListener() {
		// Every refresh event triggers a new portfolio bind request with the current user id and
		// client tag.
		refreshListener = new Visitor() {
			@Override
			public void accept(Object sender, WrapperBase wrapper) {
				requestPortfolioData();
			}
		};
		clientManager.addRefreshListener(refreshListener);
	}

	/**
	 * Compares fully qualified class names, which is why callers pass Class.getName().
	 * currentActivity is this activity, set in onCreate.
	 */
	protected boolean isCurrentActivity(String activityName) {
		return this.currentActivity.getComponentName().getClassName()
				.equals(activityName);
	}

	protected void finishIfOtherActivity(String activityName) {
		// Finishes this activity unless it is the application's root activity or the one being
		// navigated to, so menu navigation doesn't pile up screens while keeping the root and the
		// target.
		if (currentActivity.getComponentName().getClassName()
				.equals(app.getRootActivity().getComponentName().getClassName())) {

		} else if (currentActivity.getComponentName().getClassName()
				.equals(activityName)) {

		} else {
			currentActivity.finish();
		}
	}

	protected void createDialog() {
		// Builds a new themed dialog on every call, replacing the plain one made in onCreate.
		// Callers set its title, message and buttons afterwards.
		errorDialog = new AlertDialog.Builder(BaseActivity.this,
				R.style.MyDialogTheme).create();	
		

	}

	protected void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard: it hides it if shown and shows it if hidden, rather than
		// always opening it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	protected enum AlertType {
		ERROR, INFORMATION, SYARIAH_BUY, SYARIAH_RIBA, SYARIAH_SHORTSELLING, PASSWORD, ORDERINFO; 
	}

	protected void showAlert(AlertType type, String message) {
		// Uses a fresh dialog so buttons from earlier alerts don't remain. The three Syariah
		// titles are fixed Indonesian text instead of string resources.
		createDialog();
		switch (type) {
		case ERROR:
			errorDialog.setTitle(R.string.app_erroralert_title);
			break;
		case INFORMATION:
			errorDialog.setTitle(R.string.app_infoalert_title);
			break;
		case SYARIAH_BUY:
			errorDialog.setTitle("\t\tSaham yang ditransaksikan\n\t\tbukan saham syariah");
			break;
		case SYARIAH_RIBA:
			errorDialog.setTitle("\t\tTransaksi Anda Ditolak Karena\n\t\tTerindikasi Riba");
			break;
		case SYARIAH_SHORTSELLING:
			errorDialog.setTitle("\t\tTransaksi Anda Ditolak Karena\n\t\tTermasuk Ba'l al-maksyuf");
			break;
		case PASSWORD:
			errorDialog.setTitle("Password Validation");
			
			
			break;
		case ORDERINFO:
			errorDialog.setTitle("Order Info");
			break;		
		}

		errorDialog.setCancelable(false);

		errorDialog.setMessage(message);

		// The OK button just dismisses; nothing else happens on close.
		errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		errorDialog.show();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The setup order matters: app must be set before the manager and gateways are read from it,
	 * and clientManager must exist before listeners register or the default account is chosen.
	 * timeoutHandler and sessionExpiryTask must exist before startIdleTimers posts them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initApplication();
		loadColors();
		initClientManager();
		initSessionService();
		initOrderRequester();
		initPortfolioRequester();
		initFavoriteRequester();
		registerActivities();
		registerHeartbeat();
		registerRefreshListener();
		initMessageListeners();
		selectDefaultAccount();
		loadSelectedAccount();

		// Stored for isCurrentActivity and finishIfOtherActivity, and published to the application
		// as its current activity.
		currentActivity = this;
		app.setCurrentActivity(this);

		errorDialog = new AlertDialog.Builder(BaseActivity.this).create();
		infoDialog = new AlertDialog.Builder(BaseActivity.this).create();
		// Assigned after the listeners are registered; only button and dialog callbacks read it,
		// and they run after onCreate.
		loginManager = clientManager.getAccountFlags();
		
		
		
		this.timeoutHandler = new Handler();

        this.sessionExpiryTask = new Runnable() {
                public void run() {
                        showSessionExpired();
                }
        };
		
		this.startIdleTimers();
		
		if (Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * When no account code is set, takes the first key the clients map's key set returns, or ""
	 * when there are no clients. Which key is first depends on the map's iteration order.
	 */
	protected void selectDefaultAccount() {
		if ((AppConfig.languageCode == null || AppConfig.languageCode
				.equals(""))) {
			AppConfig.languageCode = clientManager.getClients().keySet().isEmpty() ? ""
					: clientManager.getClients().keySet().iterator().next();
		}
	}

	protected void loadSelectedAccount() {
		// Copies the chosen account's kind into AppConfig. An unknown code leaves accountType
		// unchanged.
		TradeSettings account = clientManager
				.getClient(AppConfig.languageCode);
		if (account == null)
			return;
		AppConfig.accountType = account.getKind();
	}
	
	/**
	 * Wires the bottom toolbar; it must be called after the subclass's setContentView, because it
	 * looks the buttons up by id. Button ids don't match their targets by name (btnTBQuotes opens
	 * the order summary), so go by the handlers.
	 */
	protected void setupMenuButtons() {
		menuButtons = new HashMap<String, Button>();

		final Button buttonQuotes = (Button) findViewById(R.id.btnTBOrderBook);
		buttonQuotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (!isCurrentActivity(DetailQuotesActivity.class.getName()))
						openActivity("DetailQuotes");
					finishIfOtherActivity(DetailQuotesActivity.class.getName());
			}
		});
		menuButtons.put("DetailQuotes", buttonQuotes);

		final Button buttonHome = (Button) findViewById(R.id.btnTBHome);
		buttonHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home sets AppConfig.pendingRequest, then opens home with CLEAR_TOP and finishes
				// this screen, unless home is already showing.
				v.setSelected(true);
				AppConfig.pendingRequest = true;
				final Intent intent = new Intent(BaseActivity.this,
						Home_new_Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (!isCurrentActivity(Home_new_Activity.class.getName())) {
					startActivity(intent);
					finish();
				}
			}
		});
		menuButtons.put("HomeNew", buttonHome);

		final Button buttonOverview = (Button) findViewById(R.id.btnTBQuotes);
		buttonOverview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intended screen is recorded in AppConfig.screenAfterPin before the PIN
				// check, so a PIN login started here can know the destination.
				AppConfig.screenAfterPin = "OrderSummaryList";
				if (!loginManager.isPinLoggedIn()) {
					openActivity("LoginPin");
				} else {
					Bundle b = new Bundle();
					// Passes "OrderList" under "ordersummary.command" to the order summary screen.
					// The extra stays on the shared Intent afterwards.
					b.putString("ordersummary.command", "OrderList");
					if (!isCurrentActivity(OrderSummaryActivity.class
							.getName()))
						startActivityWithExtras("OrderSummary", b);
					finishIfOtherActivity(OrderSummaryActivity.class.getName());
				}
			}
		});
		menuButtons.put("OrderList", buttonOverview);

		final Button buttonStock = (Button) findViewById(R.id.btnTBOrder);
		buttonStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConfig.screenAfterPin = "Order";
				if (!loginManager.isPinLoggedIn()) {
					openActivity("LoginPin");
				} else {
					if(!isCurrentActivity(OrderActivity.class.getName())) {
						openActivity("Order");
					}
					finishIfOtherActivity(OrderActivity.class.getName());
				}
			}
		});
		menuButtons.put("Order", buttonStock);

		final Button buttonConversion = (Button) findViewById(R.id.btnTBMyAccount);
		buttonConversion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConfig.screenAfterPin = "Portfolio";
				if (!loginManager.isPinLoggedIn()) {
					openActivity("LoginPin");
				} else {
					if (!isCurrentActivity(PortfolioActivity.class.getName())) {
						openActivity("Portfolio");
					}
					finishIfOtherActivity(PortfolioActivity.class.getName());
				}
			}
		});
		menuButtons.put("Portfolio", buttonConversion);

	}

	@Override
	protected void onDestroy() {
		// Each listener is removed from the shared manager so it no longer holds this activity
		// after destruction. The null checks cover an onCreate that stopped partway.
		if (heartbeatListener != null)
			clientManager.removeHeartbeatListener(heartbeatListener);

		if (refreshListener != null)
			clientManager.removeRefreshListener(refreshListener);

		if (messageListener != null) {
			clientManager.removeMessageListener(messageListener);
		}

		if (timeoutHandler != null)
			timeoutHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		 super.onResume();
	}
	
	  /**
	   * Every touch or key press cancels and reposts the idle timers, so the expiry fires 30
	   * minutes after the last interaction, not after start.
	   */
	  @Override
      public void onUserInteraction() {
              super.onUserInteraction();
              this.stopIdleTimers();
              this.startIdleTimers();
      }

	protected void showLogoutConfirm() {
		StringBuffer sb = new StringBuffer();

		sb.append("Logout Trading ?");

		createDialog();
		errorDialog.setCancelable(false);
		errorDialog.setTitle("Logout Confirmation");
		errorDialog.setMessage(sb.toString());
		// Yes only clears the PIN-login flag; the AlertDialog button closes the dialog by itself.
		// Nothing else is sent to the server here.
		errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (loginManager.isPinLoggedIn()) {
							loginManager.setPinLoggedIn(false);
						}
					}
				});

		errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		errorDialog.show();
	}
	
	public void stopIdleTimers() {
		// Removal is by Runnable identity, so these must be the same objects that startIdleTimers
		// posted.
		timeoutHandler.removeCallbacks(inactivityTask);
		timeoutHandler.removeCallbacks(sessionExpiryTask);
	}

	public void startIdleTimers() {
	        timeoutHandler.postDelayed(inactivityTask, 1000 * 60 * 5); // 5 minutes
	        timeoutHandler.postDelayed(sessionExpiryTask, 1000 * 60 * 30); // 30 minutes
	}

	
	/**
	 * Typeface.createFromAsset is costly, so fonts are cached per asset path. Hashtable
	 * synchronizes access. A failed load returns null and is not cached, so the next call tries
	 * again.
	 */
	protected static class TypefaceCache {
	    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	    public static Typeface loadTypeface(String path, Context context) {
	    	Typeface typeface = cache.get(path);
	    	if (typeface == null) {
	    		try {
	    			typeface = Typeface.createFromAsset(
	    				context.getAssets(), path);
	    		} catch (Exception e) { 
	    			return null; 
	    		}
	    		
	    		cache.put(path, typeface);
	    	}
	        
	    	return typeface;
	    }
	 
}

	// Time since 2015 in tenths of a second, counting 31-day months
	protected double currentTimeValue() {		
		// A new b_2 instance is read for each call; its accessors are combined into one increasing
		// number.
		b_2 now = new b_2();
	
		// Each accessor gets a fixed weight: 10, 600, 36000, 864000 (24 × 36000), 26,784,000 (31 ×
		// 24 × 36000), and 321,408,000 for c() minus 2015. The 12L makes that last product long
		// arithmetic before it is added to the double total.
		double tm = now.l()/100 +
			now.j() * 10 +
			now.h() * 600 +
			now.g() * 36000 +
			now.f() * 24 * 36000 +
			now.e() * 24 * 31 * 36000 + 
			(now.c()-2015) * 12L * 24 * 31 * 36000;

		return tm;
	}
}
