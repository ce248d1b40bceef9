package stub;

import crypto.Crypto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the broker's trading server: a small loopback program that speaks the app's wire
 * protocol (DLE-stuffed frames, SYN keep-alive, Diffie-Hellman key exchange with its identity
 * frame sent first, bodies through the app's own Crypto) and serves the HTTP JSON endpoints that
 * StockApi posts to. Its state comes from a plain data file (stubs/server/data.txt) and is kept in
 * memory while it runs; every reply is computed from the request and that state.
 * <p>
 * Run: {@code java stub.TradingServer [tcpPort] [httpPort] [dataFile]} (0 = pick a free port; the
 * ports chosen are printed). Requests are dispatched on the record label (kind 1), the message code
 * (kind 4) and the IQP kind (kind 3); see {@link #routes()}. A 1 s tick moves prices, adds a trade,
 * matches crossing orders and streams the subscribed quotes, order books and live trades.
 */
public class TradingServer {

	/** The 1024-bit Oakley group 2 prime, the one in the app's DiffieHellmanKeys; generator 2. */
	static final BigInteger P = new BigInteger(
			"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
			+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
			+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);
	static final BigInteger G = BigInteger.valueOf(2);

	interface Route {
		void handle(Conn c, List<String> f) throws IOException;
	}

	final Map<Integer, Route> records = new LinkedHashMap<>();  // kind 1: by record label
	final Map<Integer, Route> commands = new LinkedHashMap<>(); // kind 4: by message code
	final Map<Integer, Route> iqp = new LinkedHashMap<>();      // kind 3: by IQP kind

	/** An order or a cash withdrawal (side 8) the stand-in keeps; sent as a label-12 record. */
	static class Order {
		long id;
		String client, stock, side, status, board, user, clientOrderId, date, time, expiry, updated, note = "";
		double price, lots, lotSize, shares, done;

		double amount() {
			return side.equals("8") ? shares : price * shares;
		}

		boolean open() {
			return status.equals("O") || status.equals("E");
		}
	}

	// State, loaded from the data file and changed while running. Every access holds the server's lock.
	final Map<String, String[]> users = new LinkedHashMap<>();     // lower-case id -> USER fields
	final Map<String, String[]> clients = new LinkedHashMap<>();   // client id -> CLIENT fields
	final Map<String, double[]> holdings = new LinkedHashMap<>();  // "client|stock" -> {start shares, average}
	final Map<String, String[]> stocks = new LinkedHashMap<>();    // code -> STOCK fields
	final Map<String, Double> prices = new LinkedHashMap<>();      // code -> current price
	final Map<String, String> brokers = new LinkedHashMap<>();     // code -> name
	final List<String[]> regional = new ArrayList<>();             // REGIONAL fields
	final Map<String, double[]> cash = new LinkedHashMap<>();      // client -> {cash, trading limit}
	final List<Order> orders = new ArrayList<>();
	final List<String[]> fills = new ArrayList<>();                // done trades {stock, client, time, side, status, price, shares, trade id}
	final List<String[]> trades = new ArrayList<>();               // today's later tape {ms, stock, buyer, seller, price, volume}
	long nextOrderId = 1001;
	int tick;

	private ServerSocket listener;
	private HttpServer http;
	private ScheduledExecutorService ticker;
	private final SecureRandom random = new SecureRandom();
	final List<Conn> connections = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws Exception {
		TradingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : 0,
				args.length > 2 ? args[2] : "stubs/server/data.txt");
		System.out.println("Stand-in trading server on 127.0.0.1 port " + s.port() + ", HTTP port " + s.httpPort());
		Thread.currentThread().join(); // serve until killed
	}

	/** Loads the data file, opens both listeners on 127.0.0.1, starts the 1 s market tick and returns at once. */
	public static TradingServer start(int port, int httpPort, String dataFile) throws IOException {
		TradingServer s = new TradingServer();
		s.load(dataFile);
		s.routes();
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		s.listener = new ServerSocket(port, 50, lo);
		s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		s.http.createContext("/", s::serveHttp);
		s.http.start();
		Thread t = new Thread(s::acceptLoop, "stand-in accept");
		t.setDaemon(true);
		t.start();
		s.ticker = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread k = new Thread(r, "stand-in tick");
			k.setDaemon(true);
			return k;
		});
		s.ticker.scheduleAtFixedRate(() -> {
			try {
				s.tick();
			} catch (RuntimeException e) {
				e.printStackTrace(); // keep ticking
			}
		}, 1, 1, TimeUnit.SECONDS);
		return s;
	}

	public int port() {
		return listener.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** Closes the listeners and every open connection and stops the tick. */
	public void stop() throws IOException {
		ticker.shutdownNow();
		listener.close();
		http.stop(0);
		for (Conn c : connections) c.socket.close();
	}

	void load(String path) throws IOException {
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.trim().split("\\|", -1);
			switch (f[0]) {
				case "USER": users.put(f[1].toLowerCase(), f); break;
				case "CLIENT":
					clients.put(f[2], f);
					cash.put(f[2], new double[] { Double.parseDouble(f[5]), Double.parseDouble(f[6]) });
					break;
				case "HOLD": holdings.put(f[1] + "|" + f[2], new double[] { Double.parseDouble(f[3]), Double.parseDouble(f[4]) }); break;
				case "STOCK": stocks.put(f[1], f); prices.put(f[1], Double.parseDouble(f[7])); break;
				case "BROKER": brokers.put(f[1], f[2]); break;
				case "REGIONAL": regional.add(f); break;
				default: throw new IOException("Unknown record in " + path + ": " + line);
			}
		}
	}

	// ------------------------------------------------------------------ request dispatch

	/** Which request gets which reply (README "Message table"). One line per request. */
	void routes() {
		records.put(21, (c, f) -> c.record("0", 21));     // ping: heartbeat
		records.put(29, this::stockList);                 // stock master "requestCode;last row"
		records.put(4, this::login);                      // user, password, client tag, type, last message
		records.put(6, this::pinLogin);                   // user, PIN
		records.put(31, (c, f) -> changeSecret(c, f, 2)); // user, current, new password
		records.put(33, (c, f) -> changeSecret(c, f, 3)); // user, current, new PIN
		records.put(25, (c, f) -> quotes(c));             // quotes request (user)
		records.put(86, (c, f) -> { for (String[] k : clientsMatching(cell(f, 7))) account(c, k); });
		records.put(76, (c, f) -> { for (String[] k : clientsMatching(cell(f, 0), cell(f, 1))) portfolio(c, k[2]); });
		records.put(12, this::order);                     // new order, amend, cash withdrawal
		records.put(13, this::withdraw);                  // order id, status, user, label
		records.put(27, (c, f) -> orderList(c, cell(f, 2) + cell(f, 3) + cell(f, 4) + cell(f, 5)));
		records.put(20, (c, f) -> c.message("0", 44, cell(f, 0), fmt(limit(cell(f, 0), null))));
		records.put(18, (c, f) -> c.message("0", 45, cell(f, 0), cell(f, 1), fmt(free(cell(f, 0), cell(f, 1), null))));
		records.put(16, (c, f) -> c.message("0", 41, cell(f, 0), fmt(ratio(cell(f, 0), num(cell(f, 1))))));
		records.put(83, (c, f) -> { for (String[] k : clientsMatching(cell(f, 0))) details(c, k); });
		for (int k : new int[] { 23, 34, 75, 98 }) records.put(k, (c, f) -> { }); // number, session refresh, logout, reset
		commands.put(21, (c, f) -> { for (String[] k : clientsMatching(cell(f, 0))) clientRow(c, k); }); // bind: user, tag
		commands.put(22, (c, f) -> { });                                                                    // unbind
		commands.put(11, (c, f) -> { for (String[] k : clientsMatching(cell(f, 7))) { clientRow(c, k); doneTrades(c, k[2]); } });
		iqp.put(1, (c, f) -> quote(c, cell(f, 1)));           // field-list snapshot: 1|name|27|fields
		iqp.put(7, (c, f) -> subscribe(c, c.quoteSubs, f));   // quote name|1 (on) / |0 (off)
		iqp.put(6, (c, f) -> subscribe(c, c.bookSubs, f));    // order book key|1 / |0
		iqp.put(9, (c, f) -> liveTrades(c, cell(f, 0).equals("1"))); // live trade 1 / 0
		iqp.put(4, (c, f) -> top20(c, cell(f, 0)));           // top 20 key: A-G stocks, O-Q brokers
		for (int k : new int[] { 0, 5, 8 }) iqp.put(k, (c, f) -> { }); // text (device info), key release
	}

	static String cell(List<String> f, int i) {
		return i < f.size() ? f.get(i) : "";
	}

	static double num(String s) {
		try {
			return s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Label 29 rows after the last row the app has: code, name, board, index codes, notation, lot, previous close, step, active, suspended, row, count, index. */
	void stockList(Conn c, List<String> f) throws IOException {
		String[] req = (cell(f, 0) + ";0").split(";");
		int row = 0, after = (int) num(req[1]), n = stocks.size();
		for (String[] s : stocks.values())
			if (++row > after)
				c.record("0", 29, s[1], s[2], s[3], s[5], remark(s[4]), "100", s[6], fmt(step(Double.parseDouble(s[6]))), "1", "0",
						String.valueOf(row), String.valueOf(n), req[0]);
	}

	/**
	 * The exchange's remark string: dashes, with the notation letters at 1-based positions 19-27
	 * and 30 (where BaseActivity.extractAccountDigits reads them).
	 */
	static String remark(String letters) {
		char[] r = "--------------------------------".toCharArray();
		String l = letters.equals("-") ? "" : letters;
		for (int i = 0; i < l.length() && i < 10; i++) r[i < 9 ? 18 + i : 29] = l.charAt(i);
		return new String(r);
	}

	/** Label 4: "1"/"0", message or reason, user name, session id. */
	void login(Conn c, List<String> f) throws IOException {
		String[] u = users.get(cell(f, 0).toLowerCase());
		String reason = u == null || !u[2].equals(cell(f, 1)) ? "Wrong Password" : u[4].equals("Y") ? "Password Already Expired" : null;
		if (reason != null) {
			c.record("0", 4, "0", reason, cell(f, 0), "");
			return;
		}
		c.user = u[1];
		c.record("0", 4, "1", "Login Success.", u[1], Long.toHexString(random.nextLong()));
	}

	/** Label 6: the PIN-login reply text. */
	void pinLogin(Conn c, List<String> f) throws IOException {
		String[] u = users.get(cell(f, 0).toLowerCase());
		c.record("0", 6, u != null && u[3].equals(cell(f, 1)) ? "Login PIN Success." : "Wrong PIN, Login Failed!");
	}

	/** Code 9 kind 2 (label 31, password) or 3 (label 33, PIN): the current value must match. */
	void changeSecret(Conn c, List<String> f, int kind) throws IOException {
		String[] u = users.get(cell(f, 0).toLowerCase());
		String what = kind == 2 ? "Password" : "PIN";
		if (u == null || !u[kind].equals(cell(f, 1))) {
			c.fields(String.valueOf(kind), "Change " + what + " Failed: Wrong Current " + what);
			return;
		}
		u[kind] = cell(f, 2);
		if (kind == 2) u[4] = "N";
		c.fields(String.valueOf(kind), "Change " + what + " Successfull");
	}

	// ------------------------------------------------------------------ accounts

	/** Code 4 code 21: id, display name, name, kind, ref, region, suffix, backup venue, memo, route, broker, slippage, limit, auto-submit, confirm. */
	void clientRow(Conn c, String[] k) throws IOException {
		c.message("0", 21, k[2], k[3], k[3], k[4], k[2], "BEJ", k[1], k[9], k[2], "1", brokers.keySet().iterator().next(), fmt(limit(k[2], null)),
				fmt(limit(k[2], null)), "0", "0");
	}

	/** Label 86: cash (40), ratio (41), RDN (42), bid amount (43) and holdings (11). */
	void account(Conn c, String[] k) throws IOException {
		cash(c, k[2]);
		c.message("0", 41, k[2], fmt(ratio(k[2], 0)));
		details(c, k);
		holdings(c, k[2]);
	}

	/** Label 83: RDN (42) and bid amount (43). */
	void details(Conn c, String[] k) throws IOException {
		c.message("0", 42, k[2], k[9], k[3], k[7], k[8], "", "1");
		c.message("0", 43, k[2], fmt(openAmount(k[2], "B", null)));
	}

	/** Code 4 code 40: client, deposit, cash balance, cap, today's buys, today's sells, open buys, open sells. */
	void cash(Conn c, String client) throws IOException {
		c.message("0", 40, client, fmt(cash.get(client)[0] - openAmount(client, "8", null)), "0", "0",
				fmt(traded(client, "B", null, true)), fmt(traded(client, "S", null, true)),
				fmt(openAmount(client, "B", null)), fmt(openAmount(client, "S", null)));
	}

	/** Code 4 code 11 per stock held: client, stock, cost, bought, start, sold, average, average, open sells, held. */
	void holdings(Conn c, String client) throws IOException {
		List<String> codes = new ArrayList<>();
		for (String key : holdings.keySet()) if (key.startsWith(client + "|")) codes.add(key.substring(client.length() + 1));
		for (String[] t : fills) if (t[1].equals(client) && !codes.contains(t[0])) codes.add(t[0]);
		for (String code : codes) {
			double[] h = holdings.getOrDefault(client + "|" + code, new double[2]);
			double bought = traded(client, "B", code, false), sold = traded(client, "S", code, false), held = h[0] + bought - sold;
			double avg = h[0] + bought == 0 ? 0 : (h[0] * h[1] + traded(client, "B", code, true)) / (h[0] + bought);
			c.message("0", 11, client, code, fmt(held * avg), fmt(bought), fmt(h[0]), fmt(sold), fmt(avg), fmt(avg),
					fmt(openShares(client, code, "S", null)), fmt(held));
		}
	}

	/** Label 76: holdings, orders and done trades of a client. */
	void portfolio(Conn c, String client) throws IOException {
		holdings(c, client);
		for (Order o : orders) if (o.client.equals(client)) c.record("0", 12, cells(o));
		doneTrades(c, client);
	}

	void doneTrades(Conn c, String client) throws IOException {
		for (String[] t : fills) if (t[1].equals(client)) c.record("0", 27, t);
	}

	/** Label 27: every kept order of every client of the user. */
	void orderList(Conn c, String user) throws IOException {
		for (Order o : orders) if (clients.get(o.client)[1].equalsIgnoreCase(user)) c.record("0", 12, cells(o));
	}

	/** Shares (or amount, when amount is set) a client bought or sold today, of one stock or all. */
	double traded(String client, String side, String stock, boolean amount) {
		double sum = 0;
		for (String[] t : fills)
			if (t[1].equals(client) && t[3].equals(side) && (stock == null || t[0].equals(stock)))
				sum += Double.parseDouble(t[6]) * (amount ? Double.parseDouble(t[5]) : 1);
		return sum;
	}

	/** Amount of a client's open orders (or pending withdrawals, side 8) other than one. */
	double openAmount(String client, String side, Order except) {
		double sum = 0;
		for (Order o : orders)
			if (o != except && o.open() && o.client.equals(client) && o.side.equals(side)) sum += side.equals("8") ? o.shares : o.price * (o.shares - o.done);
		return sum;
	}

	double openShares(String client, String stock, String side, Order except) {
		double sum = 0;
		for (Order o : orders) if (o != except && o.open() && o.client.equals(client) && o.stock.equals(stock) && o.side.equals(side)) sum += o.shares - o.done;
		return sum;
	}

	/** Trading limit: the client's limit less today's net buys, open buy orders and pending withdrawals. */
	double limit(String client, Order except) {
		double[] m = cash.get(client);
		if (m == null) return 0;
		return m[1] - traded(client, "B", null, true) + traded(client, "S", null, true) - openAmount(client, "B", except) - openAmount(client, "8", except);
	}

	/** Shares free to sell: held less open sell orders (other than one). */
	double free(String client, String stock, Order except) {
		double[] h = holdings.getOrDefault(client + "|" + stock, new double[2]);
		return h[0] + traded(client, "B", stock, false) - traded(client, "S", stock, false) - openShares(client, stock, "S", except);
	}

	/** Cash-withdrawal ratio: pending withdrawals plus this amount over the cash after today's trades, 0 to 1. */
	double ratio(String client, double amount) {
		double[] m = cash.get(client);
		if (m == null) return 1;
		double base = m[0] - traded(client, "B", null, true) + traded(client, "S", null, true);
		return base <= 0 ? 1 : Math.max(0, Math.min(1, (openAmount(client, "8", null) + amount) / base));
	}

	// ------------------------------------------------------------------ orders

	/** Label 12: a cash withdrawal (cell 6 "8"), an amend (cell 38 "A"/"a") or a new order. */
	void order(Conn c, List<String> f) throws IOException {
		if (cell(f, 6).equals("8")) {
			Order o = newOrder(f, "CASH-WD", "E");
			o.shares = num(cell(f, 22));
			o.lotSize = 1;
			if (o.status.equals("E") && o.shares > cash.get(o.client)[0] - openAmount(o.client, "8", null)) reject(o, "Insufficient cash");
			orders.add(o);
			tell(c, o, null);
			return;
		}
		if (cell(f, 38).equalsIgnoreCase("A")) {
			Order o = find(cell(f, 0));
			if (o == null) return;
			if (!o.status.equals("O")) o.note = "Order cannot be amended";
			else {
				double price = o.price, lots = o.lots;
				o.price = num(cell(f, 21));
				o.lots = num(cell(f, 22));
				o.shares = o.lots * o.lotSize;
				String reason = check(o);
				if (reason != null) {
					o.price = price;
					o.lots = lots;
					o.shares = lots * o.lotSize;
				} else o.clientOrderId = cell(f, 50);
				o.note = reason == null ? "" : reason;
				o.updated = now("yyyy-MM-dd HH:mm:ss");
			}
			tell(c, o, o.status.equals("O") ? match(o) : null);
			return;
		}
		Order o = newOrder(f, cell(f, 10), "O");
		o.price = num(cell(f, 21));
		o.lots = num(cell(f, 22));
		o.lotSize = num(cell(f, 14)) > 0 ? num(cell(f, 14)) : 100;
		o.shares = o.lots * o.lotSize;
		String reason = check(o);
		if (reason != null) reject(o, reason);
		orders.add(o);
		tell(c, o, reason == null ? match(o) : null);
	}

	Order newOrder(List<String> f, String stock, String status) {
		Order o = new Order();
		o.id = nextOrderId++;
		o.client = cell(f, 16);
		o.stock = stock;
		o.side = cell(f, 6);
		o.status = status;
		o.board = cell(f, 4).isEmpty() ? "RG" : cell(f, 4);
		o.user = cell(f, 39);
		o.clientOrderId = cell(f, 50);
		o.date = cell(f, 2);
		o.time = cell(f, 35);
		o.expiry = cell(f, 9);
		o.updated = now("yyyy-MM-dd HH:mm:ss");
		if (!clients.containsKey(o.client)) reject(o, "Unknown client");
		return o;
	}

	static void reject(Order o, String reason) {
		o.status = "R";
		o.note = reason;
	}

	/** Why an order can't stand, or null: unknown stock, a buy over the trading limit, a sell over the free shares. */
	String check(Order o) {
		if (o.status.equals("R")) return o.note;
		if (!stocks.containsKey(o.stock)) return "Unknown stock";
		if (o.side.equals("B") && o.amount() > limit(o.client, o)) return "Order over trading limit";
		if (o.side.equals("S") && o.shares > free(o.client, o.stock, o)) return "Insufficient stock balance";
		return null;
	}

	Order find(String id) {
		for (Order o : orders) if (String.valueOf(o.id).equals(id.trim())) return o;
		return null;
	}

	/** Matches an open order that crosses the stock's current price (buy at or above, sell at or below); returns the done trade or null. */
	String[] match(Order o) {
		Double p = prices.get(o.stock);
		if (p == null || !o.status.equals("O") || !(o.side.equals("B") ? o.price >= p : o.price <= p)) return null;
		o.status = "M";
		o.done = o.shares;
		o.updated = now("yyyy-MM-dd HH:mm:ss");
		String[] fill = { o.stock, o.client, now("HH:mm:ss"), o.side, "M", fmt(p), fmt(o.shares), String.valueOf(o.id) };
		fills.add(fill);
		String[] b = brokers.keySet().toArray(new String[0]);
		String house = b[0], other = b[1 + (int) (o.id % (b.length - 1))];
		addTrade(new String[] { String.valueOf(System.currentTimeMillis()), o.stock, o.side.equals("B") ? house : other,
				o.side.equals("B") ? other : house, String.valueOf(p), fmt(o.shares) });
		return fill;
	}

	/** Label 13: withdraw an open order or cancel a pending cash withdrawal. */
	void withdraw(Conn c, List<String> f) throws IOException {
		Order o = find(cell(f, 0));
		if (o == null) return;
		if (o.open()) {
			o.status = "W";
			o.note = "";
		} else o.note = "Order cannot be withdrawn";
		o.updated = now("yyyy-MM-dd HH:mm:ss");
		tell(c, o, null);
	}

	/**
	 * Sends an order's record (and its done trade, holdings, cash and a text message when it
	 * matched) to the requesting connection and every other connection of the client's user.
	 */
	void tell(Conn origin, Order o, String[] fill) {
		String user = clients.containsKey(o.client) ? clients.get(o.client)[1] : "";
		for (Conn c : connections) {
			if (c != origin && !user.equalsIgnoreCase(c.user)) continue;
			try {
				c.record("0", 12, cells(o));
				if (fill != null) {
					c.record("0", 27, fill);
					holdings(c, o.client);
					c.fields("1", "Order " + o.id + " " + (o.side.equals("B") ? "BUY " : "SELL ") + o.stock + " " + fmt(o.lots) + " lot matched at " + fill[5]);
				}
				if (clients.containsKey(o.client)) cash(c, o.client);
			} catch (IOException e) {
				// that connection went away
			}
		}
	}

	/** Label 12 cells 0-31 (README "Message table"). */
	static String[] cells(Order o) {
		return new String[] { o.client, o.stock, o.status, "BEJ", o.board, o.side, "LO", o.user, o.note, o.note, o.date, "1", o.expiry,
				o.time, o.updated, "0", "0", "0", fmt(o.lotSize), String.valueOf(o.id), fmt(o.done), "0", "0", "0", fmt(o.shares - o.done),
				fmt(o.amount()), "0", fmt(o.price), fmt(o.lots), o.clientOrderId, fmt(o.shares), String.valueOf(700000 + o.id) };
	}

	// ------------------------------------------------------------------ market data

	/** Every second: prices step, one tape trade, open orders that now cross are matched, subscriptions get their updates. */
	synchronized void tick() {
		tick++;
		int i = 0;
		for (String[] s : stocks.values()) {
			double base = Double.parseDouble(s[7]);
			prices.put(s[1], base + step(base) * WAVE[(tick + i++) % WAVE.length]);
		}
		String[] codes = stocks.keySet().toArray(new String[0]), b = brokers.keySet().toArray(new String[0]);
		String code = codes[tick % codes.length];
		String[] trade = { String.valueOf(System.currentTimeMillis()), code, b[tick % b.length], b[(tick + 1 + tick / b.length % (b.length - 1)) % b.length],
				String.valueOf(prices.get(code)), String.valueOf(100 * (1 + tick % 10)) };
		addTrade(trade);
		for (Order o : new ArrayList<>(orders)) {
			String[] fill = o.side.equals("8") ? null : match(o);
			if (fill != null) tell(null, o, fill);
		}
		for (Conn c : connections) {
			try {
				for (String q : c.quoteSubs) quote(c, q);
				for (String q : c.bookSubs) orderBook(c, q);
				if (c.live) liveLine(c, trade);
			} catch (IOException e) {
				// that connection went away
			}
		}
	}

	static final int[] WAVE = { 0, 1, 2, 1, 0, -1, -2, -1 };

	void addTrade(String[] trade) {
		trades.add(trade);
		if (trades.size() > 2000) trades.remove(0);
	}

	void subscribe(Conn c, java.util.Set<String> subs, List<String> f) throws IOException {
		if (!cell(f, 1).equals("1")) {
			subs.remove(cell(f, 0));
			return;
		}
		subs.add(cell(f, 0));
		if (subs == c.quoteSubs) quote(c, cell(f, 0));
		else orderBook(c, cell(f, 0));
	}

	/** Quotes of every stock, regional row and broker (IQP|5) and the broker names (IQP|3). */
	void quotes(Conn c) throws IOException {
		for (String code : stocks.keySet()) quote(c, code);
		for (String[] g : regional) quote(c, g[2]);
		for (Map.Entry<String, String> b : brokers.entrySet()) {
			c.iqpLine("3", b.getKey(), b.getValue(), ";;;;;;;");
			quote(c, b.getKey());
		}
	}

	/**
	 * IQP|5 quote: code, board, remark, then col;value; pairs (FieldParser columns): stocks 24 bid,
	 * 39 offer, 106/110 bid/offer lots, 56 last, 82 change, 117 change %, 54 open, 57 high, 59 low,
	 * 61 previous close, 64 volume, 65 value, 70 frequency, 13 remark; indices and forex also 73
	 * last, 74 open, 76 high, 78 low, 80 previous, 83 change; brokers 64 volume, 65 and 70 value.
	 */
	void quote(Conn c, String code) throws IOException {
		double prev, open, high, low, last, volume = 0, value = 0, freq = 0;
		String board = "RG", notes = "";
		String[] s = stocks.get(code);
		if (s != null) {
			List<String[]> tape = tape(code);
			prev = Double.parseDouble(s[6]);
			last = prices.get(code);
			open = Double.parseDouble(tape.get(0)[4]);
			high = Math.max(open, last);
			low = Math.min(open, last);
			for (String[] t : tape) {
				double p = Double.parseDouble(t[4]), v = Double.parseDouble(t[5]);
				high = Math.max(high, p);
				low = Math.min(low, p);
				volume += v;
				value += v * p;
				freq++;
			}
			board = s[3];
			notes = remark(s[4]);
		} else if (brokers.containsKey(code)) {
			for (String k : stocks.keySet())
				for (String[] t : tape(k))
					if (t[2].equals(code) || t[3].equals(code)) {
						volume += Double.parseDouble(t[5]);
						value += Double.parseDouble(t[5]) * Double.parseDouble(t[4]);
					}
			c.iqpLine("5", code, "RG", "|64;" + fmt(volume) + ";|65;" + fmt(value) + ";|70;" + fmt(value) + ";|61;0;");
			return;
		} else {
			int i = 0;
			String[] g = null;
			for (String[] r : regional) if (r[2].equals(code)) g = r; else if (g == null) i++;
			if (g == null) return;
			prev = Double.parseDouble(g[4]);
			open = Double.parseDouble(g[5]);
			last = Math.round(Double.parseDouble(g[8]) * (1 + WAVE[(tick + i) % WAVE.length] * 0.0005) * 100) / 100.0;
			high = Math.max(Double.parseDouble(g[6]), last);
			low = Math.min(Double.parseDouble(g[7]), last);
			board = g[1];
		}
		double step = step(last);
		Random r = new Random(code.hashCode() + tick);
		double[][] cols = { { 24, last - step }, { 39, last }, { 106, 10 * (1 + r.nextInt(90)) }, { 110, 10 * (1 + r.nextInt(90)) },
				{ 56, last }, { 82, last - prev }, { 117, Math.round((last - prev) / prev * 10000) / 100.0 }, { 54, open }, { 57, high },
				{ 59, low }, { 61, prev }, { 64, volume }, { 65, value }, { 70, freq },
				{ 73, last }, { 74, open }, { 76, high }, { 78, low }, { 80, prev }, { 83, last - prev } };
		StringBuilder b = new StringBuilder(notes.isEmpty() ? "" : "|13;" + notes + ";");
		for (double[] col : cols) b.append('|').append((int) col[0]).append(';').append(fmt(col[1])).append(';');
		c.iqpLine("5", code, board, notes + b);
	}

	/** IQP|1 order book, one line per side, five levels each, best first; the clients' open orders are in the levels. */
	void orderBook(Conn c, String code) throws IOException {
		if (!stocks.containsKey(code)) return;
		double price = prices.get(code), step = step(price);
		Random r = new Random(code.hashCode() * 7L);
		for (String side : new String[] { "B", "S" }) {
			StringBuilder b = new StringBuilder();
			for (int k = 0; k < 5; k++) {
				double level = side.equals("B") ? price - (k + 1) * step : price + k * step, shares = 100 * (1 + r.nextInt(200));
				for (Order o : orders) if (o.open() && o.stock.equals(code) && o.side.equals(side) && o.price == level) shares += o.shares - o.done;
				b.append('|').append(fmt(level)).append(';').append(fmt(shares));
			}
			c.iqpLine("1", "0", "0;" + code, "side;" + side + b);
		}
	}

	/** IQP|9 1: the last 50 trades of the day's tape in time order, then every new one (tick) until IQP|9 0. */
	void liveTrades(Conn c, boolean on) throws IOException {
		c.live = on;
		if (!on) return;
		List<String[]> all = new ArrayList<>();
		for (String code : stocks.keySet()) all.addAll(tape(code));
		all.sort((a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
		for (String[] t : all.subList(Math.max(0, all.size() - 50), all.size())) liveLine(c, t);
	}

	/** IQP|2 code|HHmmss|buyer;type;seller;type;price;change;shares;;;;; */
	void liveLine(Conn c, String[] t) throws IOException {
		double price = Double.parseDouble(t[4]), prev = Double.parseDouble(stocks.get(t[1])[6]);
		java.text.SimpleDateFormat hms = new java.text.SimpleDateFormat("HHmmss");
		hms.setTimeZone(ZONE);
		c.iqpLine("2", t[1], hms.format(new java.util.Date(Long.parseLong(t[0]))),
				t[2] + ";D;" + t[3] + ";D;" + fmt(price) + ";" + fmt(price - prev) + ";" + fmt(Double.parseDouble(t[5])) + ";;;;;");
	}

	/**
	 * IQP|4 top 20 from the day's tape: key A volume, B value, C frequency, D gainers, E losers,
	 * F gainers %, G losers % (lower case: the same for the syariah board) as `IQP|4|S|date|codes`;
	 * O volume, P value, Q frequency of the brokers as `IQP|4|B|...`. Padded to 20 codes.
	 */
	void top20(Conn c, String key) throws IOException {
		char k = key.isEmpty() ? '0' : Character.toUpperCase(key.charAt(0));
		if ((k < 'A' || k > 'G') && (k < 'O' || k > 'Q')) return;
		Map<String, Double> score = new LinkedHashMap<>();
		boolean broker = k >= 'O' && k <= 'Q';
		for (String code : stocks.keySet()) {
			double prev = Double.parseDouble(stocks.get(code)[6]), change = prices.get(code) - prev;
			if (!broker && k >= 'D') score.put(code, (k == 'D' || k == 'F' ? 1 : -1) * (k <= 'E' ? change : change / prev));
			for (String[] t : tape(code)) {
				double v = Double.parseDouble(t[5]), add = k == 'A' || k == 'O' ? v : k == 'B' || k == 'P' ? v * Double.parseDouble(t[4]) : 1;
				if (broker) for (String b : new String[] { t[2], t[3] }) score.merge(b, add, Double::sum);
				else if (k < 'D') score.merge(code, add, Double::sum);
			}
		}
		List<String> ranked = new ArrayList<>(score.keySet());
		ranked.sort((a, b) -> Double.compare(score.get(b), score.get(a)));
		String[] line = new String[22];
		Arrays.fill(line, "");
		line[0] = broker ? "B" : "S";
		line[1] = now("yyyyMMdd");
		for (int i = 0; i < 20 && i < ranked.size(); i++) line[2 + i] = ranked.get(i);
		c.iqpLine("4|" + String.join("|", line));
	}

	List<String[]> clientsMatching(String... who) {
		List<String[]> r = new ArrayList<>();
		for (String[] c : clients.values())
			for (String w : who)
				if (!r.contains(c) && (c[1].equalsIgnoreCase(w) || c[2].equalsIgnoreCase(w))) r.add(c);
		return r;
	}

	static final java.util.TimeZone ZONE = java.util.TimeZone.getTimeZone("GMT+07:00");

	static String now(String pattern) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern);
		f.setTimeZone(ZONE);
		return f.format(new java.util.Date());
	}

	/** The exchange's price step for a price. */
	static double step(double price) {
		return price < 200 ? 1 : price < 500 ? 2 : price < 2000 ? 5 : price < 5000 ? 10 : 25;
	}

	/** Plain decimal, no exponent, no trailing ".0". */
	static String fmt(double v) {
		return new java.math.BigDecimal(v).setScale(4, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	// ------------------------------------------------------------------ TCP side

	private void acceptLoop() {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				Conn c = new Conn(s);
				connections.add(c);
				Thread t = new Thread(c::run, "stand-in conn " + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!listener.isClosed()) e.printStackTrace();
			}
		}
	}

	static byte[] toBytes128(BigInteger v) {
		byte[] raw = v.toByteArray(), out = new byte[128];
		int n = Math.min(raw.length, 128);
		System.arraycopy(raw, raw.length - n, out, 128 - n, n);
		return out;
	}

	/** One client connection: key exchange, frame parsing, dispatch and replies. */
	class Conn {
		final Socket socket;
		OutputStream out;
		BigInteger secret;
		int[] key;
		final byte[] challenge = new byte[16];
		short seq;
		String user; // set by a good login
		final java.util.Set<String> quoteSubs = ConcurrentHashMap.newKeySet(), bookSubs = ConcurrentHashMap.newKeySet();
		volatile boolean live; // live trades subscribed

		Conn(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				out = socket.getOutputStream();
				secret = new BigInteger(160, random);
				random.nextBytes(challenge);
				sendIdentity();
				readLoop(socket.getInputStream());
			} catch (IOException e) {
				// the peer went away
			} finally {
				connections.remove(this);
				try { socket.close(); } catch (IOException e) { }
			}
		}

		/** IDN: [identity u64 LE][public value 128 B big-endian][16 channel bytes][challenge 16 B]. */
		void sendIdentity() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			long identity = 1 + (System.nanoTime() & 0xffffffL) * 0x100; // never 0xff
			for (int i = 0; i < 8; i++) b.write((int) (identity >> (8 * i)) & 0xff);
			b.write(toBytes128(G.modPow(secret, P)));
			for (int i = 0; i < 16; i++) b.write(1);
			b.write(challenge);
			frame(0x07, null, b.toByteArray());
		}

		void readLoop(InputStream in) throws IOException {
			ByteArrayOutputStream hdr = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
			int state = 0, type = 0, c;
			boolean dle = false, inBody = false;
			while ((c = in.read()) >= 0) {
				if (state == 0) { // wait for SYN DLE
					if (c == 0x16) state = 1;
				} else if (state == 1) {
					state = c == 0x10 ? 2 : 0;
				} else if (state == 2) { // frame type
					type = c;
					hdr.reset();
					body.reset();
					dle = false;
					inBody = c == 0x02;
					state = 3;
					if (c == 0x16) { state = 0; send(new byte[] { 0x16, 0x10, 0x16 }); } // SYN: answer in kind
				} else if (dle) {
					dle = false;
					if (c == 0x10) (inBody ? body : hdr).write(0x10);
					else if (c == 0x02 && type == 0x01) inBody = true;
					else if (c == 0x03) { state = 0; onFrame(type, hdr.toByteArray(), inBody ? body.toByteArray() : hdr.toByteArray()); }
					else state = 0;
				} else if (c == 0x10) {
					dle = true;
				} else {
					(inBody ? body : hdr).write(c);
				}
			}
		}

		void onFrame(int type, byte[] hdr, byte[] body) throws IOException {
			if (type == 0x07) { // the client's IDN: [identity 8][public 128][channels 16][encrypted challenge 16]
				if (body.length < 136) return;
				BigInteger y = new BigInteger(1, Arrays.copyOfRange(body, 8, 136));
				byte[] shared = toBytes128(y.modPow(secret, P));
				int[] s = new int[128];
				for (int i = 0; i < 128; i++) s[i] = shared[i] & 0xff;
				key = Arrays.copyOf(Crypto.expandKey(s), 256);
				if (body.length >= 168) {
					byte[] echo = Arrays.copyOfRange(body, 152, 168);
					Crypto.transform(echo, key);
					if (!Arrays.equals(echo, challenge)) System.err.println("stand-in: challenge mismatch");
				}
			} else if (type == 0x01 && key != null && hdr.length >= 4) {
				byte[] plain = body.clone();
				Crypto.transform(plain, key);
				dispatch((hdr[2] & 0xff) | (hdr[3] & 0xff) << 8, new String(plain, StandardCharsets.UTF_8));
			}
		}

		void dispatch(int kind, String text) throws IOException {
			if (kind == 3) { // IQP lines: IQP|n|...
				for (String line : text.split("[\r\n]+")) {
					String[] f = line.split("\\|", -1);
					if (f.length < 2 || !f[0].equals("IQP")) continue;
					Route r = iqp.get(Integer.parseInt(f[1]));
					if (r != null) synchronized (TradingServer.this) { r.handle(this, Arrays.asList(f).subList(2, f.length)); }
					else System.err.println("stand-in: no route for " + line);
				}
				return;
			}
			// kinds 1 and 4: "S21" STX head1 STX head2 STX (cell STX)* ETX; kind 1 routes on the
			// label (head2), kind 4 on the code (head2)
			int end = text.lastIndexOf('\u0003');
			if (!text.startsWith("S21\u0002") || end < 0) return;
			List<String> f = new ArrayList<>(Arrays.asList(text.substring(4, end).split("\u0002", -1)));
			f.remove(f.size() - 1); // each cell ends with STX
			Map<Integer, Route> table = kind == 1 ? records : kind == 4 ? commands : null;
			if (table == null || f.size() < 2) return;
			Route r = table.get(Integer.parseInt(f.get(1).trim()));
			if (r != null) synchronized (TradingServer.this) { r.handle(this, f.subList(2, f.size())); }
			else System.err.println("stand-in: no route for kind " + kind + " " + f.subList(0, 2));
		}

		/** Record reply on code 1 (OrderGateway): "S21" STX code STX label STX (cell STX)* ETX. */
		void record(String code, int label, String... cells) throws IOException {
			data(1, s21(code, String.valueOf(label), cells));
		}

		/** Message reply on code 4 (CommandBridge): "S21" STX type STX code STX (item STX)* ETX. */
		void message(String type, int code, String... items) throws IOException {
			data(4, s21(type, String.valueOf(code), items));
		}

		/** IQP line on code 3 (LiveTradeBridge). */
		void iqpLine(String... fields) throws IOException {
			data(3, ("IQP|" + String.join("|", fields) + "\r\n").getBytes(StandardCharsets.UTF_8));
		}

		/** Field list on code 9 (ProtocolBridge): SOH tag "0" STX kind STX item0 STX ... ETX. */
		void fields(String kind, String... f) throws IOException {
			String s = "\u0001" + "0" + "\u0002" + kind + "\u0002" + String.join("\u0002", f) + "\u0003";
			data(9, s.getBytes(StandardCharsets.UTF_8));
		}

		byte[] s21(String h1, String h2, String... cells) {
			StringBuilder b = new StringBuilder("S21\u0002").append(h1).append('\u0002').append(h2).append('\u0002');
			for (String c : cells) b.append(c == null ? "" : c).append('\u0002');
			return b.append('\u0003').toString().getBytes(StandardCharsets.UTF_8);
		}

		void data(int code, byte[] plain) throws IOException {
			byte[] body = plain.clone();
			Crypto.transform(body, key);
			short s = seq++;
			frame(0x01, new byte[] { (byte) s, (byte) (s >> 8), (byte) code, (byte) (code >> 8) }, body);
		}

		/** 16 10 type [escaped header] [10 02 escaped body] 10 03; IDN has no header. */
		void frame(int type, byte[] hdr, byte[] body) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(0x16);
			b.write(0x10);
			b.write(type);
			if (hdr != null) {
				escape(b, hdr);
				b.write(0x10);
				b.write(0x02);
			}
			escape(b, body);
			b.write(0x10);
			b.write(0x03);
			send(b.toByteArray());
		}

		void escape(ByteArrayOutputStream b, byte[] data) {
			for (byte x : data) {
				if (x == 0x10) b.write(0x10);
				b.write(x);
			}
		}

		synchronized void send(byte[] bytes) throws IOException {
			out.write(bytes);
			out.flush();
		}
	}

	// ------------------------------------------------------------------ HTTP side

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private void serveHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), reply;
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			if (ex.getRequestMethod().equals("GET")) {
				reply = stocks.containsKey(query(ex, "stock")) ? "OK" : "NO"; // checkStock (setwatchlist)
			} else {
				JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				synchronized (this) {
					reply = GSON.toJson(api(name, req));
				}
			}
		} catch (RuntimeException e) {
			reply = "ERROR " + e;
		}
		byte[] b = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.startsWith("[") || reply.startsWith("{") ? "application/json" : "text/plain");
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static String query(HttpExchange ex, String key) {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) for (String kv : q.split("&")) {
			String[] p = kv.split("=", 2);
			if (p[0].equals(key) && p.length > 1) return URLDecoder.decode(p[1], StandardCharsets.UTF_8);
		}
		return "";
	}

	Object api(String name, JsonObject req) {
		switch (name) {
			case "GetOHLCDaily": {
				String id = req.get("stockId").getAsString();
				List<Object> bars = new ArrayList<>();
				for (double[] d : ohlc(id, netDate(req, "from"), netDate(req, "to")))
					bars.add(map("Stamp", netDate((long) d[0]), "Open", d[1], "High", d[2], "Low", d[3], "Close", d[4]));
				return map("StockId", id, "Bars", bars);
			}
			case "SelectTrade": {
				String id = req.get("stockId").getAsString();
				long from = netDate(req, "from"), to = netDate(req, "to");
				List<Object> r = new ArrayList<>();
				for (String[] t : tape(id)) {
					long ms = Long.parseLong(t[0]);
					if (ms >= from && ms <= to)
						r.add(map("TradeTime", netDate(ms), "StockId", t[1], "Buyer", t[2], "Seller", t[3], "Price", Double.parseDouble(t[4]), "Volume", Double.parseDouble(t[5])));
				}
				return r;
			}
			case "GetNetBuySellBroker": {
				// the broker's day across stocks: one row per stock and side it traded, the other side's id "null"
				String id = req.get("broker").getAsString();
				List<Object> r = new ArrayList<>();
				for (String code : stocks.keySet()) {
					List<String[]> day = tape(code);
					for (int side = 2; side <= 3; side++) {
						double[] a = new double[3];
						for (String[] t : day)
							if (t[side].equals(id)) {
								a[0]++;
								a[1] += Double.parseDouble(t[5]);
								a[2] += Double.parseDouble(t[5]) * Double.parseDouble(t[4]);
							}
						boolean buy = side == 2;
						if (a[0] > 0)
							r.add(map("StockId", code, "BrokerIdBuy", buy ? id : "null", "BrokerIdSell", buy ? "null" : id, "Frequency", a[0], "Volume", a[1], "Value", a[2]));
					}
				}
				return r;
			}
			case "GetPriceVsVolume": {
				String id = req.get("stockId").getAsString();
				Map<Double, Double> levels = new java.util.TreeMap<>();
				for (String[] t : tape(id)) levels.merge(Double.parseDouble(t[4]), Double.parseDouble(t[5]), Double::sum);
				List<Object> data = new ArrayList<>();
				for (Map.Entry<Double, Double> e : levels.entrySet()) data.add(map("Price", e.getKey(), "Volume", e.getValue()));
				return map("StockId", id, "Data", data);
			}
			case "RegionalCurrency": {
				String type = req.get("type").getAsString();
				List<Object> r = new ArrayList<>();
				for (String[] g : regional) {
					if (!g[1].equals(type)) continue;
					double prev = Double.parseDouble(g[4]), close = Double.parseDouble(g[8]);
					r.add(map("Code", g[2], "Name", g[3], "Open", Double.parseDouble(g[5]), "High", Double.parseDouble(g[6]), "Low", Double.parseDouble(g[7]),
							"Close", close, "Change", close - prev, "PercentageChange", Math.round((close - prev) / prev * 10000) / 100.0, "Type", type));
				}
				return r;
			}
			default:
				throw new IllegalArgumentException("no endpoint " + name);
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Reads "/Date(ms)/" or "/Date(ms+zzzz)/" from a request field. */
	static long netDate(JsonObject req, String key) {
		String s = req.get(key).getAsString();
		return Long.parseLong(s.substring(s.indexOf('(') + 1).split("(?<=\\d)[+)-]")[0]);
	}

	/** .NET date with the exchange's +0700 offset, the form the app's DateParser needs. */
	static String netDate(long ms) {
		return "/Date(" + ms + "+0700)/";
	}

	static final long DAY = 86400000L;

	/**
	 * Daily bars from a walk seeded by the stock code that ends at today's price: {ms, open,
	 * high, low, close} per weekday between from and to (at most two years back from today).
	 */
	List<double[]> ohlc(String code, long from, long to) {
		String[] s = stocks.get(code);
		if (s == null) return new ArrayList<>();
		long today = System.currentTimeMillis() / DAY * DAY;
		Random r = new Random(code.hashCode());
		double close = Double.parseDouble(s[7]);
		List<double[]> bars = new ArrayList<>();
		for (long day = today; day >= Math.max(from, today - 730 * DAY) / DAY * DAY; day -= DAY) {
			double open = close * (1 + (r.nextDouble() - 0.5) * 0.04);
			double high = Math.max(open, close) * (1 + r.nextDouble() * 0.01), low = Math.min(open, close) * (1 - r.nextDouble() * 0.01);
			int dow = (int) ((day / DAY + 4) % 7); // 0 = Sunday
			if (dow != 0 && dow != 6 && day <= to) bars.add(0, new double[] { day, tick(open), tick(high), tick(low), tick(close) });
			close = open;
		}
		return bars;
	}

	static double tick(double price) {
		return Math.max(1, Math.round(price));
	}

	/**
	 * Today's trades of a stock: those the stand-in matched from orders, after a tape derived from
	 * the stock's price and the broker list (seeded by the code): {ms, stock, buyer, seller, price, volume}.
	 */
	List<String[]> tape(String code) {
		List<String[]> r = new ArrayList<>();
		String[] s = stocks.get(code);
		if (s == null) return r;
		Random rnd = new Random(code.hashCode() * 31L);
		String[] b = brokers.keySet().toArray(new String[0]);
		long open = System.currentTimeMillis() / DAY * DAY + 2 * 3600000L; // 09:00 at +0700
		double prev = Double.parseDouble(s[6]), price = Double.parseDouble(s[7]);
		for (int i = 0; i < 20; i++) {
			double step = step(price), p = Math.max(step, Math.round((prev + (price - prev) * (i + 1) / 20) / step + rnd.nextInt(3) - 1) * step);
			int buyer = rnd.nextInt(b.length), seller = (buyer + 1 + rnd.nextInt(Math.max(1, b.length - 1))) % b.length;
			r.add(new String[] { String.valueOf(open + i * 900000L), code, b[buyer], b[seller],
					String.valueOf(p), String.valueOf(100 * (1 + rnd.nextInt(50))) });
		}
		for (String[] t : trades) if (t[1].equals(code)) r.add(t);
		return r;
	}
}
