/*
 * Keeps process-wide settings and session state in public static fields, so any class reads and
 * writes them directly: credentials, server and web addresses, flags, last-seen values and string
 * lists. The server host and port take system property values when those are set, both at class
 * load and in selectServer. apiUrl swaps a matching host in a URL for apiHost. validateCode sorts
 * a code by the kinds of characters it contains.
 */
package sts.android.mone;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
	public static String authToken;
	public static String deviceId;
	public static String appVersion;
	public static char delimiter;
	public static String reserved;
	public static String languageCode;
	public static String userName;
	public static String sessionId;
	public static String sendTag;
	public static String orderStatus;
	public static String lastStatus;
	public static String lastMessage;
	public static String accountCode;
	public static int clientPosition = 0;
	public static double lastPrice = 0.0;
	public static double lastBalance = 0.0;
    public static int rowCount = 0;
    public static int selectedIndex = 0;
    public static String queryParams;
    public static boolean autoRefreshEnabled = false;
    public static boolean demoMode = false;
    public static String devicePrefix = "DROID^";
    public static String lastStockCode = "";
    public static String lastSymbol = "";
    public static String accountType = "";
    public static String lastAccount = "";
    /**
     * Starting value only; MainApplication.requestPortfolio replaces it with the feed's
     * account-flag label before each portfolio request.
     */
    public static String clientTag = "Droid^";
    public static int maxRows = 0;
    public static String appName = "";
    public static String lastDate = "";
    public static String lastMessageId = "";
    public static String lastStatusText = "";
    public static boolean pendingRequest = false;
    public static boolean streaming = false;
    public static boolean priceUpdating = false;
    public static List<String> watchlist = new ArrayList<>();
    public static List<String> recentStocks = new ArrayList<>();
    public static List<String> favoriteStocks = new ArrayList<>();
    public static List<String> alertList = new ArrayList<>();
    public static List<String> portfolioList = new ArrayList<>();
    public static int watchlistIndex = 0;
    public static int maxHistoryItems = 0;
    public static boolean sessionActive = false;
    public static int orderCount = 0;
    public static boolean isLoading = false;
    public static String lastSearch = "";
    public static boolean rememberMe = false;
	public static String currentHost = "";
	public static boolean loggedIn = false;
	public static boolean debugMode = false;
	public static boolean showLogs = false;
	public static String researchPdfUrl = "https://reports.example/report/ResearchPDF.aspx";
	public static String webTradingPanelUrl = "https://trading.example/WebTrading/Panel";
	public static String webTradingBaseUrl = "https://trading.example";
	/**
	 * Only the reference is final; serverHost reads element 0 once, when the class initializes.
	 */
	public static final String[] serverHosts = {"203.0.113.10"}; ;
	/** Trading server address: system properties mone.server.host / mone.server.port, else serverHosts[0] / 442. */
	public static String serverHost = System.getProperty("mone.server.host", serverHosts[0]);
	/**
	 * Integer.getInteger falls back to 442 if the property is absent or is not a valid integer.
	 */
	public static int serverPort = Integer.getInteger("mone.server.port", 442);
	/** HTTP address "host:port" (system property mone.api.host); replaces the 203.0.113.x host and port of the code's URLs when set. */
	public static String apiHost = System.getProperty("mone.api.host");
	/**
	 * requestPortfolio sends nothing while userId and password are both empty, and it sends the
	 * account code in place of an empty password.
	 */
	public static String userId = "";
	public static String password = "";
	public static String screenAfterPin = "";
	public static String selectedClient = "";
	
	/** The server GatewayActivity2 chose, which LoginActivity connects to; the system properties still win. */
	public static void selectServer(String host, int port) {
		serverHost = System.getProperty("mone.server.host", host);
		serverPort = Integer.getInteger("mone.server.port", port);
	}

	public static String apiUrl(String url) {
		// replaceFirst swaps only the first match, including its port when one is present: with
		// apiHost "h:8080" the matching host and port become h:8080 and the path stays.
		return apiHost == null ? url : url.replaceFirst("203\\.0\\.113\\.\\d+(:\\d+)?", apiHost);
	}

	public static boolean validateCode(String stock, boolean onlyNumber) {
		// Letters set containsAlpha and every other character sets containsNumeric. With
		// onlyNumber true, "1234" passes and "12A" fails; with false, "AB12" passes but "ABCD"
		// fails. An empty code returns false.
		if (!stock.equals(null) && !stock.equals("")) {
			boolean containsAlpha = false;
			boolean containsNumeric = false;
			for (int i = 0; i < stock.length(); i++) {
				if (Character.isLetter(stock.charAt(i))) {
					containsAlpha = true;
				}
					else if (!Character.isLetter(stock.charAt(i))) {
						containsNumeric = true;
					}
				else {
					return false;
				}
			}
			if (onlyNumber) {
				if (containsNumeric && !containsAlpha) {
					return true;
				}
			}
			else {
				if (containsNumeric && containsAlpha) {
					return true;
				}
			}	
		}
		return false;
	}
}
