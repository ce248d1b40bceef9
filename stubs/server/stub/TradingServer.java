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

/**
 * Stand-in for the broker's trading server: a small loopback program that speaks the app's wire
 * protocol (DLE-stuffed frames, SYN keep-alive, Diffie-Hellman key exchange with its identity
 * frame sent first, bodies through the app's own Crypto) and serves the HTTP JSON endpoints that
 * StockApi posts to. Its state comes from a plain data file (stubs/server/data.txt) and is kept in
 * memory while it runs; every reply is computed from the request and that state.
 * <p>
 * Run: {@code java stub.TradingServer [tcpPort] [httpPort] [dataFile]} (0 = pick a free port; the
 * ports chosen are printed). Requests are dispatched on the record label (kind 1), the message code
 * (kind 4) and the IQP kind (kind 3); see {@link #routes()}.
 */
public class TradingServer {

	/** The 1024-bit Oakley group 2 prime, the one in the app's DiffieHellmanKeys; generator 22. */
	static final BigInteger P = new BigInteger(
			"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
			+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
			+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);
	static final BigInteger G = BigInteger.valueOf(22);

	interface Route {
		void handle(Conn c, List<String> f) throws IOException;
	}

	final Map<Integer, Route> records = new LinkedHashMap<>();  // kind 1: by record label
	final Map<Integer, Route> commands = new LinkedHashMap<>(); // kind 4: by message code
	final Map<Integer, Route> iqp = new LinkedHashMap<>();      // kind 3: by IQP kind

	// State, loaded from the data file and changed while running.
	final Map<String, String[]> users = new ConcurrentHashMap<>();     // id -> USER fields
	final Map<String, String[]> clients = new LinkedHashMap<>();       // client id -> CLIENT fields
	final Map<String, double[]> holdings = new ConcurrentHashMap<>();  // "client|stock" -> {shares, avg}
	final Map<String, String[]> stocks = new LinkedHashMap<>();        // code -> STOCK fields
	final Map<String, String> brokers = new LinkedHashMap<>();         // code -> name
	final List<String[]> regional = new ArrayList<>();                 // REGIONAL fields
	final Map<String, double[]> cash = new ConcurrentHashMap<>();      // client -> {cash, limit}
	final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
	final List<String[]> trades = new CopyOnWriteArrayList<>();        // {ms, stock, buyer, seller, price, volume}
	final List<String[]> withdrawals = new CopyOnWriteArrayList<>();

	private ServerSocket listener;
	private HttpServer http;
	private final SecureRandom random = new SecureRandom();
	final List<Conn> connections = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws Exception {
		TradingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? Integer.parseInt(args[1]) : 0,
				args.length > 2 ? args[2] : "stubs/server/data.txt");
		System.out.println("Stand-in trading server on 127.0.0.1 port " + s.port() + ", HTTP port " + s.httpPort());
		Thread.currentThread().join(); // serve until killed
	}

	/** Loads the data file, opens both listeners on 127.0.0.1 and returns at once. */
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
		return s;
	}

	public int port() {
		return listener.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	/** Closes the listeners and every open connection. */
	public void stop() throws IOException {
		listener.close();
		http.stop(0);
		for (Conn c : connections) c.socket.close();
	}

	void load(String path) throws IOException {
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.trim().split("\\|", -1);
			switch (f[0]) {
				case "USER": users.put(f[1], f); break;
				case "CLIENT":
					clients.put(f[2], f);
					cash.put(f[2], new double[] { Double.parseDouble(f[5]), Double.parseDouble(f[6]) });
					break;
				case "HOLD": holdings.put(f[1] + "|" + f[2], new double[] { Double.parseDouble(f[3]), Double.parseDouble(f[4]) }); break;
				case "STOCK": stocks.put(f[1], f); break;
				case "BROKER": brokers.put(f[1], f[2]); break;
				case "REGIONAL": regional.add(f); break;
				default: throw new IOException("Unknown record in " + path + ": " + line);
			}
		}
	}

	// ------------------------------------------------------------------ request dispatch

	/** The message table: which request gets which reply. One line per request. */
	void routes() {
		records.put(21, (c, f) -> { });                   // ping
		records.put(23, (c, f) -> { });                   // number
		records.put(29, this::stockList);                 // stock-list poll "code;value"
		records.put(4, this::login);                      // user, password, client tag, type, last message
		records.put(6, this::pinLogin);                   // user, PIN
		records.put(31, this::changeSecret);              // user, current, new (password or PIN)
		records.put(33, this::changeSecret);
		records.put(25, (c, f) -> quotes(c));             // quotes request (user)
		records.put(86, (c, f) -> account(c, f.get(7)));  // account query: date, name, flags…, user or client
		records.put(76, (c, f) -> { });                   // date, user: orders and trades (none kept yet)
		commands.put(21, (c, f) -> clientRows(c, f.get(0))); // client info (bind): user, client tag
		commands.put(22, (c, f) -> { });                     // unbind
		commands.put(11, (c, f) -> clientRows(c, f.get(7))); // client id: user or client in item 7
		iqp.put(1, (c, f) -> quote(c, f.get(1)));            // subscribe with field list: 1|name|27|fields
		iqp.put(7, (c, f) -> { if (f.get(1).equals("1")) quote(c, f.get(0)); }); // quote name|1 (on) / |0 (off)
		iqp.put(6, (c, f) -> { if (f.get(1).equals("1")) orderBook(c, f.get(0)); }); // order book key|1 / |0
		iqp.put(9, (c, f) -> { if (f.get(0).equals("1")) liveTrades(c); });        // live trade 1 / 0
		for (int k : new int[] { 4, 5, 8 }) iqp.put(k, (c, f) -> { });
	}

	/** Label 29 rows, one per stock: code, name, board, index codes, notation, lot, previous close, step, active, suspended, row, count, index. */
	void stockList(Conn c, List<String> f) throws IOException {
		String index = f.get(0).split(";")[0];
		int row = 0, n = stocks.size();
		for (String[] s : stocks.values())
			c.record("0", 29, s[1], s[2], s[3], s[5], s[4].equals("-") ? "" : s[4], "100", s[6], fmt(step(Double.parseDouble(s[7]))), "1", "0",
					String.valueOf(++row), String.valueOf(n), index);
	}

	/** Label 4: "1"/"0", message or reason, user name, session id. */
	void login(Conn c, List<String> f) throws IOException {
		String[] u = users.get(f.get(0));
		String reason = u == null || !u[2].equals(f.get(1)) ? "Wrong Password" : u[4].equals("Y") ? "Password Already Expired" : null;
		if (reason != null) {
			c.record("0", 4, "0", reason, f.get(0), "");
			return;
		}
		c.user = u[1];
		c.record("0", 4, "1", "Login Success.", u[1], Long.toHexString(random.nextLong()));
	}

	/** Label 6: the PIN-login reply text. */
	void pinLogin(Conn c, List<String> f) throws IOException {
		String[] u = users.get(f.get(0));
		c.record("0", 6, u != null && u[3].equals(f.get(1)) ? "Login PIN Success." : "Wrong PIN");
	}

	/** Code 9 tag 2 (password) or 3 (PIN), told apart by which secret the current value matches. */
	void changeSecret(Conn c, List<String> f) throws IOException {
		String[] u = users.get(f.get(0));
		int field = u == null ? 0 : u[2].equals(f.get(1)) ? 2 : u[3].equals(f.get(1)) ? 3 : 0;
		if (field == 0) {
			c.fields("2", "Change Failed: Wrong Current Password or PIN");
			return;
		}
		u[field] = f.get(2);
		if (field == 2) u[4] = "N";
		c.fields(String.valueOf(field), field == 2 ? "Change Password Successfull" : "Change PIN Successfull");
	}

	/** Code 4 code 21, one per client of the user (or the one client named). */
	void clientRows(Conn c, String who) throws IOException {
		String house = brokers.keySet().iterator().next();
		for (String[] k : clientsMatching(who))
			c.message("0", 21, k[2], k[3], k[3], k[4], k[2], "BEJ", k[1], k[9], k[2], "1", house, "0", fmt(cash.get(k[2])[1]), "0");
	}

	/** Per client: cash (40), ratio (41), RDN (42) and holdings (11). */
	void account(Conn c, String who) throws IOException {
		for (String[] k : clientsMatching(who)) {
			String id = k[2];
			double[] m = cash.get(id);
			c.message("0", 40, id, fmt(m[0]), fmt(m[0]), fmt(m[1]), "0", "0", "0", "0");
			c.message("0", 41, id, fmt(Math.min(1, m[0] / m[1])));
			c.message("0", 42, id, k[9], k[3], k[7], k[8], "", "1");
			for (Map.Entry<String, double[]> h : holdings.entrySet()) {
				String[] key = h.getKey().split("\\|");
				if (!key[0].equals(id) || !stocks.containsKey(key[1])) continue;
				double shares = h.getValue()[0], avg = h.getValue()[1], price = Double.parseDouble(stocks.get(key[1])[7]);
				c.message("0", 11, id, key[1], fmt(shares * avg), "0", fmt(shares), "0", fmt(avg), "0", fmt(shares * price),
						fmt(Math.round((price - avg) / avg * 10000) / 100.0));
			}
		}
	}

	/** Quotes of every stock and regional row (IQP|5) and the broker names (IQP|3). */
	void quotes(Conn c) throws IOException {
		for (String code : stocks.keySet()) quote(c, code);
		for (String[] g : regional) quote(c, g[2]);
		for (Map.Entry<String, String> b : brokers.entrySet()) c.iqpLine("3", b.getKey(), b.getValue(), ";;;;;;;");
	}

	/**
	 * IQP|5 quote: code, board, notation, then col;value; pairs (FieldParser columns: 24 bid, 39
	 * offer, 56 last, 82 change, 59 volume, 8 bid lots, 46 offer lots; 73 last, 74 open, 76 high,
	 * 78 low, 80 previous, 83 change as the index and forex screens read them).
	 */
	void quote(Conn c, String code) throws IOException {
		double prev, open, high, low, last, volume = 0;
		String board = "RG", notes = "";
		String[] s = stocks.get(code);
		if (s != null) {
			List<String[]> tape = tape(code);
			prev = Double.parseDouble(s[6]);
			last = Double.parseDouble(s[7]);
			open = Double.parseDouble(tape.get(0)[4]);
			high = Math.max(open, last);
			low = Math.min(open, last);
			for (String[] t : tape) {
				high = Math.max(high, Double.parseDouble(t[4]));
				low = Math.min(low, Double.parseDouble(t[4]));
				volume += Double.parseDouble(t[5]);
			}
			board = s[3];
			notes = s[4].equals("-") ? "" : s[4];
		} else {
			String[] g = regional.stream().filter(r -> r[2].equals(code)).findFirst().orElse(null);
			if (g == null) return;
			prev = Double.parseDouble(g[4]);
			open = Double.parseDouble(g[5]);
			high = Double.parseDouble(g[6]);
			low = Double.parseDouble(g[7]);
			last = Double.parseDouble(g[8]);
			board = g[1];
		}
		double step = step(last);
		Random r = new Random(code.hashCode());
		double[][] cols = { { 24, last - step }, { 39, last }, { 56, last }, { 82, last - prev }, { 59, volume },
				{ 8, 10 * (1 + r.nextInt(90)) }, { 46, 10 * (1 + r.nextInt(90)) },
				{ 73, last }, { 74, open }, { 76, high }, { 78, low }, { 80, prev }, { 83, last - prev } };
		StringBuilder b = new StringBuilder();
		for (double[] col : cols) b.append('|').append((int) col[0]).append(';').append(fmt(col[1])).append(';');
		c.iqpLine("5", code, board, notes + b);
	}

	/** IQP|1 order book, one line per side, five levels each, best first. */
	void orderBook(Conn c, String code) throws IOException {
		String[] s = stocks.get(code);
		if (s == null) return;
		double price = Double.parseDouble(s[7]), step = step(price);
		Random r = new Random(code.hashCode() * 7L);
		for (String side : new String[] { "B", "S" }) {
			StringBuilder b = new StringBuilder();
			for (int k = 0; k < 5; k++)
				b.append('|').append(fmt(side.equals("B") ? price - (k + 1) * step : price + k * step)).append(';').append(100 * (1 + r.nextInt(200)));
			c.iqpLine("1", "0", "0;" + code, "side;" + side + b);
		}
	}

	/** IQP|2 live trades: the day's tape of every stock, in time order. */
	void liveTrades(Conn c) throws IOException {
		List<String[]> all = new ArrayList<>();
		for (String code : stocks.keySet()) all.addAll(tape(code));
		all.sort((a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
		java.text.SimpleDateFormat hms = new java.text.SimpleDateFormat("HHmmss");
		hms.setTimeZone(java.util.TimeZone.getTimeZone("GMT+07:00"));
		for (String[] t : all) {
			double price = Double.parseDouble(t[4]), prev = Double.parseDouble(stocks.get(t[1])[6]);
			c.iqpLine("2", t[1], hms.format(new java.util.Date(Long.parseLong(t[0]))),
					t[2] + ";D;" + t[3] + ";D;" + fmt(price) + ";" + fmt(price - prev) + ";" + fmt(Double.parseDouble(t[5]) / 100) + ";;;;;");
		}
	}

	List<String[]> clientsMatching(String who) {
		List<String[]> r = new ArrayList<>();
		for (String[] c : clients.values()) if (c[1].equalsIgnoreCase(who) || c[2].equalsIgnoreCase(who)) r.add(c);
		return r;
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
					if (r != null) r.handle(this, Arrays.asList(f).subList(2, f.length));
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
			if (r != null) r.handle(this, f.subList(2, f.size()));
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

		/** Field list on code 9 (ProtocolBridge): SOH tag STX count STX f1 STX ... fn ETX. */
		void fields(String tag, String... f) throws IOException {
			String s = "\u0001" + tag + "\u0002" + f.length + "\u0002" + String.join("\u0002", f) + "\u0003";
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
				reply = GSON.toJson(api(name, req));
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
			case "GetNetBuySellBroker": { // the app passes a stock id as "broker"
				String id = req.get("broker").getAsString();
				Map<String, double[]> pairs = new LinkedHashMap<>();
				for (String[] t : tape(id)) {
					double[] a = pairs.computeIfAbsent(t[2] + "|" + t[3], k -> new double[3]);
					a[0]++;
					a[1] += Double.parseDouble(t[5]);
					a[2] += Double.parseDouble(t[5]) * Double.parseDouble(t[4]);
				}
				List<Object> r = new ArrayList<>();
				for (Map.Entry<String, double[]> e : pairs.entrySet()) {
					String[] k = e.getKey().split("\\|");
					r.add(map("StockId", id, "BrokerIdBuy", k[0], "BrokerIdSell", k[1], "Frequency", e.getValue()[0], "Volume", e.getValue()[1], "Value", e.getValue()[2]));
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
		return Long.parseLong(s.substring(s.indexOf('(') + 1).split("[+)-]")[0]);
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
