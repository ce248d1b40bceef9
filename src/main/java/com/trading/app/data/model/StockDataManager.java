package com.trading.app.data.model;

import com.a.b.c.d.models.Bundle2;
import com.a.b.c.d.models.Catalog;
import com.a.b.c.d.models.Profile;
import com.a.b.c.d.models.Record;
import com.a.b.c.d.models.Session;
import com.a.b.c.e.config.RecordBase;
import com.a.b.holders.ChapterLink;
import com.a.b.holders.ConfigHolder;
import com.a.b.holders.CoverLink;
import com.a.b.holders.FontLink;
import com.a.b.holders.ImageLink;
import com.a.b.holders.IndexLink;
import com.a.b.holders.LayoutLink;
import com.a.b.holders.MarkLink;
import com.a.b.holders.NoteLink;
import com.a.b.holders.ReaderLink;
import com.a.b.holders.RouteLink;
import com.a.b.holders.ShelfLink;
import com.a.b.holders.SlotArray;
import com.a.b.holders.SourceLink;
import com.a.b.holders.StyleLink;
import com.a.b.holders.TagLink;
import com.a.b.holders.TextLink;
import com.a.b.holders.ThemeLink;
import com.a.b.holders.TrackLink;
import com.a.b.util.Visitor;
import com.a.b.util.WrapperBase;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.framed.fields.FieldList;
import com.app.protocol.message.MessageBase;
import com.app.protocol.record.PairRecord;
import com.app.protocol.record.TripleRecord;
import com.app.protocol.record.TwelveFieldRecord;
import com.brilaria.core.api.*;
import com.market.client.api.model.OrderBookEntry;
import sts.android.mone.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feed: the bridges' callbacks only queue what arrives; MainApplication's threads drain the
 * queues, which decode each message (see README "Message table"), keep the state and fire the
 * listeners registered for it.
 */
public class StockDataManager implements ClientCallbacks {
   private final Queue<Message2> tradeQueue = new ConcurrentLinkedQueue<>();
   private final Queue<Message2> holdingQueue = new ConcurrentLinkedQueue<>();
   private final Queue<Message2> clientQueue = new ConcurrentLinkedQueue<>();
   private final Queue<Message2> cashQueue = new ConcurrentLinkedQueue<>();
   private final Queue<Message2> messageQueue = new ConcurrentLinkedQueue<>();
   private final Queue<Message2> orderQueue = new ConcurrentLinkedQueue<>();
   private final Queue<Message2> stockQueue = new ConcurrentLinkedQueue<>();

   private final AccountFlags accountFlags = new AccountFlags();
   private final UserSession session = new UserSession();
   private final HashMap<String, StatusRecord> stocks = new HashMap<>();
   private final HashMap<String, FieldParser> quotes = new HashMap<>();
   private final HashMap<String, TradeSettings> clients = new HashMap<>();
   private final HashMap<String, HashMap<String, Metrics>> holdings = new HashMap<>();
   private final HashMap<String, BookRecord> orders = new HashMap<>();
   private final Map<String, OrderDetails> trades = new LinkedHashMap<>(); // by trade id
   private final HashMap<String, Sector> sectors = new HashMap<>();
   private final HashMap<String, Valuation> valuations = new HashMap<>();
   private final HashMap<String, Reading> readings = new HashMap<>();
   private final HashMap<String, Portfolio> portfolios = new HashMap<>();
   private final HashMap<String, Quote> bids = new HashMap<>();

   private final List<NoticeHandler> quoteListeners = new CopyOnWriteArrayList<>();
   private final List<AlarmHandler> orderListeners = new CopyOnWriteArrayList<>();
   private final List<AlarmHandler> orderRefreshListeners = new CopyOnWriteArrayList<>();
   private final List<LogHandler> messageListeners = new CopyOnWriteArrayList<>();
   private final List<LogHandler> passwordListeners = new CopyOnWriteArrayList<>();
   private final List<LogHandler> pinListeners = new CopyOnWriteArrayList<>();
   private final List<RetryHandler> orderBookListeners = new CopyOnWriteArrayList<>();
   private final List<CloseHandler> closeHandlers = new CopyOnWriteArrayList<>();
   private final List<ReportHandler> tradeListeners = new CopyOnWriteArrayList<>();
   private final List<StatusHandler> statusListeners = new CopyOnWriteArrayList<>();
   private final List<QueryHandler> queryListeners = new CopyOnWriteArrayList<>();
   private final List<PacketHandler> cashListeners = new CopyOnWriteArrayList<>();
   private final List<PingHandler> pingListeners = new CopyOnWriteArrayList<>();
   private final List<AckHandler> clientListeners = new CopyOnWriteArrayList<>();
   private final List<ReplyHandler> ratioListeners = new CopyOnWriteArrayList<>();
   private final List<ErrorEventHandler> bidListeners = new CopyOnWriteArrayList<>();
   private final List<SignalHandler> top20Listeners = new CopyOnWriteArrayList<>();
   private final List<LoginHandler> loginHandlers = new CopyOnWriteArrayList<>();
   private final List<TimeoutHandler> timeoutHandlers = new CopyOnWriteArrayList<>();
   private final List<ConnectHandler> connectHandlers = new CopyOnWriteArrayList<>();
   private final List<DataEventHandler> dataHandlers = new CopyOnWriteArrayList<>();
   private final List<ResultHandler> handlers = new CopyOnWriteArrayList<>();
   private final List<Visitor> heartbeatListeners = new CopyOnWriteArrayList<>();
   private final List<Visitor> refreshListeners = new CopyOnWriteArrayList<>();

   public StockDataManager() {
      accountFlags.label = AppConfig.devicePrefix;
   }

   // ---- ClientCallbacks: queue only ----
   public void handle(RecordBase message) {
      String label = message.getLabel();
      (label.equals("29") ? stockQueue : label.equals("12") ? orderQueue : label.equals("27") ? tradeQueue : messageQueue).add(message);
   }

   public void handle(MessageBase message) {
      String code = message.getCode();
      (code.equals("11") ? holdingQueue : code.equals("40") ? cashQueue : clientQueue).add(message);
   }

   public void handle(FieldList fields) {
      messageQueue.add(fields);
   }

   public void handle(Message2 message) {
      stockQueue.add(message);
   }

   public void handleTime(Message2 message) {
      tradeQueue.add(message);
   }

   public void handleDevice(Message2 message) {
      stockQueue.add(message);
   }

   public void handleStatus(Message2 message) {
      stockQueue.add(message);
   }

   public void handleSession(Message2 message) {
      stockQueue.add(message);
   }

   // ---- queues drained by MainApplication's threads ----
   public void processTradeQueue() { drain(tradeQueue); }
   public void processHoldingQueue() { drain(holdingQueue); }
   public void processClientQueue() { drain(clientQueue); }
   public void processCashQueue() { drain(cashQueue); }
   public void processMessageQueue() { drain(messageQueue); }
   public void processOrderQueue() { drain(orderQueue); }
   public void processStockQueue() { drain(stockQueue); }

   private void drain(Queue<Message2> queue) {
      for (Message2 m; (m = queue.poll()) != null; ) {
         if (m instanceof RecordBase) {
            decodeRecord(((RecordBase) m).getLabel(), ((RecordBase) m).getCells());
         } else if (m instanceof MessageBase) {
            decodeCommand(((MessageBase) m).getCode(), ((MessageBase) m).getItems());
         } else if (m instanceof FieldList) {
            decodeText((FieldList) m);
         } else {
            decodeLine(m);
         }
      }
   }

   private static String at(com.a.b.util.collect.ObjectList cells, int i) {
      return i < cells.size() && cells.get(i) != null ? (String) cells.get(i) : "";
   }

   private static double num(String s) {
      return s.isEmpty() ? 0 : Double.parseDouble(s);
   }

   /** Code 1 (OrderGateway), by label. */
   private void decodeRecord(String label, com.a.b.util.collect.ObjectList c) {
      if (label.equals("4")) {
         accountFlags.name = at(c, 2);
         accountFlags.userId = at(c, 2);
         accountFlags.sessionKey = at(c, 3);
         session.sessionId = at(c, 3);
         Login login = new Login();
         if (at(c, 0).equals("1")) {
            login.city = at(c, 1);
            for (LoginHandler h : loginHandlers) h.handle(this, new StyleLink(login));
         } else {
            login.password = at(c, 1);
            for (TimeoutHandler h : timeoutHandlers) h.handle(this, new MarkLink(login));
         }
      } else if (label.equals("6")) {
         for (ConnectHandler h : connectHandlers) h.handle(this, new LayoutLink(new com.trading.app.data.model.Profile(at(c, 0))));
         for (DataEventHandler h : dataHandlers) h.handle(this, new ThemeLink(new Account(at(c, 0))));
      } else if (label.equals("21")) {
         for (Visitor v : heartbeatListeners) v.accept(this, new WrapperBase());
      } else if (label.equals("29")) {
         StatusRecord s = new StatusRecord();
         s.setName(at(c, 0));
         s.setCode(at(c, 1));
         s.setLabel(at(c, 2));
         s.setCategory(at(c, 3));
         s.setState(at(c, 4));
         s.setPower(num(at(c, 5)));
         s.setTorque(num(at(c, 6)));
         s.setVoltage(num(at(c, 7)));
         s.setActive(at(c, 8).equals("1"));
         s.setFaulted(at(c, 9).equals("1"));
         s.setCount((int) num(at(c, 10)));
         s.setLevel((int) num(at(c, 11)));
         s.setIndex((int) num(at(c, 12)));
         stocks.put(s.getName(), s);
         for (ResultHandler h : handlers) h.handle(this, new ReaderLink(s));
      } else if (label.equals("12")) {
         BookRecord o = new BookRecord();
         o.setTitle(at(c, 0));
         o.setSubtitle(at(c, 1));
         o.setAuthor(at(c, 2));
         o.setPublisher(at(c, 3));
         o.setEdition(at(c, 4));
         o.setIsbn(at(c, 5));
         o.setLanguage(at(c, 6));
         o.setRating(at(c, 7));
         o.setSummary(at(c, 8));
         o.setCoverUrl(at(c, 9));
         o.setSourceUrl(at(c, 10));
         o.setFormat(at(c, 11));
         o.setBinding(at(c, 12));
         o.setDescription(at(c, 13));
         o.setReviewNote(at(c, 14));
         o.setEnabled(at(c, 15).equals("1"));
         o.setLocked(at(c, 16).equals("1"));
         o.setHidden(at(c, 17).equals("1"));
         o.setPrice(num(at(c, 18)));
         o.setWeight(num(at(c, 19)));
         o.setDiscount(num(at(c, 20)));
         o.setShipping(num(at(c, 21)));
         o.setHandling(num(at(c, 22)));
         o.setCost(num(at(c, 23)));
         o.setMarkup(num(at(c, 24)));
         o.setMargin(num(at(c, 25)));
         o.setFee(num(at(c, 26)));
         o.setHeight(num(at(c, 27)));
         o.setWidth(num(at(c, 28)));
         o.setImagePath(at(c, 29));
         o.setDepth(num(at(c, 30)));
         o.setLength(num(at(c, 31)));
         BookRecord kept = findOrder(String.valueOf((long) o.getWeight()));
         boolean changed = kept == null || !kept.getAuthor().equals(o.getAuthor()) || kept.getHeight() != o.getHeight()
               || kept.getWidth() != o.getWidth() || kept.getDiscount() != o.getDiscount();
         synchronized (orders) { orders.values().removeIf(x -> !o.getImagePath().isEmpty() && x.getImagePath().equals(o.getImagePath())); }
         addOrder(o);
         if (changed) for (AlarmHandler h : orderListeners) h.handle(this, new IndexLink(o));
         for (AlarmHandler h : orderRefreshListeners) h.handle(this, new IndexLink(o));
      } else if (label.equals("27")) {
         OrderDetails t = new OrderDetails();
         t.account = at(c, 0);
         t.memo = at(c, 1);
         t.orderId = at(c, 2);
         t.status = at(c, 3);
         t.reference = at(c, 4);
         t.limit = num(at(c, 5));
         t.fee = num(at(c, 6));
         boolean added;
         synchronized (trades) {
            added = trades.put(at(c, 7), t) == null;
         }
         for (ReportHandler h : tradeListeners) h.handle(this, new RouteLink(t));
         if (added) for (Visitor v : refreshListeners) v.accept(this, new WrapperBase());
      }
   }

   /** Code 4 (CommandBridge), by code. */
   private void decodeCommand(String code, com.a.b.util.collect.ObjectList c) {
      String client = at(c, 0);
      if (code.equals("21")) {
         TradeSettings t = new TradeSettings();
         t.name = client;
         t.code = at(c, 1);
         t.clientName = at(c, 2);
         t.kind = at(c, 3);
         t.ref = at(c, 4);
         t.region = at(c, 5);
         t.suffix = at(c, 6);
         t.backupVenue = at(c, 7);
         t.memo = at(c, 8);
         t.route = at(c, 9);
         t.slippage = num(at(c, 11));
         t.tradingLimit = num(at(c, 12));
         t.autoSubmit = at(c, 13).equals("1");
         t.confirm = at(c, 14).equals("1");
         clients.put(client, t);
         for (StatusHandler h : statusListeners) h.handle(this, new NoteLink(t));
      } else if (code.equals("11")) {
         Metrics m = new Metrics();
         m.code = at(c, 1);
         m.beta = num(at(c, 2));
         m.low = num(at(c, 3));
         m.trades = num(at(c, 4));
         m.volume = num(at(c, 5));
         m.midpoint = num(at(c, 6));
         m.open = num(at(c, 7));
         m.turnover = num(at(c, 8));
         m.yieldRate = num(at(c, 9));
         getClientStocks(client).put(m.code, m);
         for (PingHandler h : pingListeners) h.handle(this, new ImageLink(m));
      } else if (code.equals("40")) {
         Valuation v = new Valuation();
         v.bid = num(at(c, 1));
         v.ask = num(at(c, 2));
         v.cap = num(at(c, 3));
         v.high = num(at(c, 4));
         v.last = num(at(c, 5));
         v.vwap = num(at(c, 6));
         v.volume = num(at(c, 7));
         valuations.put(client, v);
         for (PacketHandler h : cashListeners) h.handle(this, new ShelfLink(v));
      } else if (code.equals("41")) {
         Reading r = new Reading();
         r.setName(client);
         r.setScore(num(at(c, 1)));
         readings.put(client, r);
         for (ReplyHandler h : ratioListeners) h.handle(this, new TrackLink(r));
      } else if (code.equals("42")) {
         Portfolio p = new Portfolio();
         p.tag = at(c, 1);
         p.region = at(c, 2);
         p.category = at(c, 3);
         p.channel = at(c, 4);
         p.stage = at(c, 5);
         p.active = at(c, 6).equals("1");
         portfolios.put(client, p);
         for (AckHandler h : clientListeners) h.handle(this, new TagLink(p));
      } else if (code.equals("43")) {
         Quote q = new Quote();
         q.price = num(at(c, 1));
         bids.put(client, q);
         for (ErrorEventHandler h : bidListeners) h.handle(this, new TextLink(q));
      } else if (code.equals("44")) {
         TradeSettings t = clients.get(client);
         if (t != null) {
            t.tradingLimit = t.slippage = num(at(c, 1));
            for (StatusHandler h : statusListeners) h.handle(this, new NoteLink(t));
         }
      } else if (code.equals("45")) {
         Tick t = new Tick();
         t.balance = num(at(c, 2));
         for (QueryHandler h : queryListeners) h.handle(this, new ChapterLink(t));
      }
   }

   /** Code 9 (ProtocolBridge), by the count field: 1 message, 2 password reply, 3 PIN reply. */
   private void decodeText(FieldList f) {
      Token token = new Token(f.getItems().size() > 0 ? f.getItems().get(0) : "");
      String tag = f.getCount();
      List<LogHandler> list = tag.equals("2") ? passwordListeners : tag.equals("3") ? pinListeners : messageListeners;
      for (LogHandler h : list) h.handle(this, new CoverLink(token));
   }

   /** Code 3 (LiveTradeBridge), IQP lines. */
   private void decodeLine(Message2 m) {
      if (m instanceof Session) {
         Session s = (Session) m;
         FieldParser q = requestQuote(s.getTitle());
         List<?> pages = toList(s.getPages());
         synchronized (q) {
            for (Object o : pages) {
               TripleRecord r = (TripleRecord) o;
               try {
                  q.applyField(Integer.parseInt(r.getFirst()), r.getSecond());
               } catch (NumberFormatException ignored) {
               }
            }
         }
         for (NoticeHandler h : quoteListeners) h.handle(this, new SourceLink(q));
      } else if (m instanceof Catalog) {
         UserSession book = new UserSession();
         for (Object o : toList(((Catalog) m).getEntries())) {
            PairRecord p = (PairRecord) o;
            if (p.getFirst().equals("0")) {
               book.userId = p.getSecond();
            } else if (p.getFirst().equals("side")) {
               book.sessionKey = p.getSecond();
            } else {
               book.store.add(new OrderBookEntry(num(p.getFirst()), num(p.getSecond())));
            }
         }
         ConfigHolder holder = new ConfigHolder();
         holder.setConfig(book);
         for (RetryHandler h : orderBookListeners) h.handle(this, holder);
      } else if (m instanceof Bundle2) {
         Bundle2 b = (Bundle2) m;
         TwelveFieldRecord f = b.getSetting();
         Summary t = new Summary();
         t.title = b.getTitle();
         t.label = b.getAuthor();
         t.status = f.getFieldOne();
         t.source = f.getFieldTwo();
         t.note = f.getFieldThree();
         t.kind = f.getFieldFour();
         t.net = num(f.getFieldFive());
         t.fee = num(f.getFieldSix());
         t.gross = num(f.getFieldSeven());
         for (CloseHandler h : closeHandlers) h.handle(this, new FontLink(t));
      } else if (m instanceof Record) {
         Record r = (Record) m;
         String[] codes = {r.getFieldC(), r.getFieldD(), r.getFieldE(), r.getFieldF(), r.getFieldG(), r.getFieldH(), r.getFieldI(), r.getFieldJ(), r.getFieldK(), r.getFieldL(),
               r.getFieldM(), r.getFieldN(), r.getFieldO(), r.getFieldP(), r.getFieldQ(), r.getFieldR(), r.getFieldS(), r.getFieldT(), r.getFieldU(), r.getFieldV()};
         SlotArray slots = new SlotArray();
         for (int i = 0; i < codes.length; i++) {
            NamedValue v = new NamedValue();
            v.setName(r.getFieldA());
            v.setLabel(codes[i]);
            v.setCount(i + 1);
            slots.putSlot(i, v);
         }
         for (SignalHandler h : top20Listeners) h.handle(this, slots);
      } else if (m instanceof Profile) {
         Sector s = new Sector();
         s.code = ((Profile) m).getAuthor();
         s.title = ((Profile) m).getTitle();
         sectors.put(s.code, s);
      }
   }

   private static List<Object> toList(com.a.b.util.collect.ObjectList list) {
      List<Object> out = new ArrayList<>();
      for (int i = 0; i < list.size(); i++) out.add(list.get(i));
      return out;
   }

   // ---- state ----
   public AccountFlags getAccountFlags() { return accountFlags; }
   public UserSession getSession() { return session; }
   public StatusRecord getStock(String code) { return stocks.get(code); }
   public HashMap<String, StatusRecord> getStocks() { return stocks; }
   public FieldParser getQuote(String code) { return quotes.get(code); }
   public TradeSettings getClient(String client) { return clients.get(client); }
   public HashMap<String, TradeSettings> getClients() { return clients; }
   public BookRecord findOrder(String orderId) { return orders.get(orderId); }

   public BookRecord getOrderByClientOrderId(String clientOrderId) {
      for (BookRecord o : getOrders()) {
         if (clientOrderId.equals(o.getImagePath())) return o;
      }
      return null;
   }

   public List<BookRecord> getOrders() {
      synchronized (orders) {
         return new ArrayList<>(orders.values());
      }
   }

   public List<OrderDetails> getTrades() {
      synchronized (trades) {
         return new ArrayList<>(trades.values());
      }
   }

   public HashMap<String, Metrics> getClientStocks(String client) {
      synchronized (holdings) {
         HashMap<String, Metrics> map = holdings.get(client);
         if (map == null) holdings.put(client, map = new HashMap<>());
         return map;
      }
   }

   public Metrics getPortfolio(String client, String stock) { return getClientStocks(client).get(stock); }
   public Portfolio getPortfolio(String client) { return portfolios.get(client); }
   public Valuation getValuation(String client) { return valuations.get(client); }
   public Reading getReading(String client) { return readings.get(client); }
   public Quote getBid(String client) { return bids.get(client); }
   public Sector getSector(String code) { return sectors.get(code); }
   public HashMap<String, Sector> getSectors() { return sectors; }

   /** Keeps an order the user just sent, keyed by order id (cell 19 of label 12). */
   public void addOrder(BookRecord order) {
      synchronized (orders) {
         orders.put(String.valueOf((long) order.getWeight()), order);
      }
   }

   /** Remembers the client of the order being amended. */
   public void recordOrder(String client, String stock) {
      AppConfig.selectedClient = client;
   }

   /** The quote held for a code, made empty when none has arrived yet. */
   public FieldParser requestQuote(String code) {
      synchronized (quotes) {
         FieldParser q = quotes.get(code);
         if (q == null) {
            q = new FieldParser();
            q.setTitle(code);
            quotes.put(code, q);
         }
         return q;
      }
   }

   // ---- listeners ----
   public void addQuoteListener(NoticeHandler h) { quoteListeners.add(h); }
   public void removeQuoteListener(NoticeHandler h) { quoteListeners.remove(h); }
   public void addOrderListener(AlarmHandler h) { orderListeners.add(h); }
   public void addRefreshListener(AlarmHandler h) { orderRefreshListeners.add(h); }
   public void removeRefreshListener(AlarmHandler h) { orderRefreshListeners.remove(h); }
   public void removeOrderListener(AlarmHandler h) { orderListeners.remove(h); }
   public void addMessageListener(LogHandler h) { messageListeners.add(h); }
   public void removeMessageListener(LogHandler h) { messageListeners.remove(h); }
   public void addPasswordListener(LogHandler h) { passwordListeners.add(h); }
   public void removePasswordListener(LogHandler h) { passwordListeners.remove(h); }
   public void addPinListener(LogHandler h) { pinListeners.add(h); }
   public void removePinListener(LogHandler h) { pinListeners.remove(h); }
   public void addOrderBookListener(RetryHandler h) { orderBookListeners.add(h); }
   public void removeOrderBookListener(RetryHandler h) { orderBookListeners.remove(h); }
   public void addCloseHandler(CloseHandler h) { closeHandlers.add(h); }
   public void removeCloseHandler(CloseHandler h) { closeHandlers.remove(h); }
   public void addTradeListener(ReportHandler h) { tradeListeners.add(h); }
   public void removeTradeListener(ReportHandler h) { tradeListeners.remove(h); }
   public void addStatusListener(StatusHandler h) { statusListeners.add(h); }
   public void removeStatusListener(StatusHandler h) { statusListeners.remove(h); }
   public void addQueryListener(QueryHandler h) { queryListeners.add(h); }
   public void removeStatusListener(QueryHandler h) { queryListeners.remove(h); }
   public void addCashListener(PacketHandler h) { cashListeners.add(h); }
   public void removeCashListener(PacketHandler h) { cashListeners.remove(h); }
   public void addPingListener(PingHandler h) { pingListeners.add(h); }
   public void removePingListener(PingHandler h) { pingListeners.remove(h); }
   public void addClientListener(AckHandler h) { clientListeners.add(h); }
   public void removeClientListener(AckHandler h) { clientListeners.remove(h); }
   public void addRatioListener(ReplyHandler h) { ratioListeners.add(h); }
   public void removeRatioListener(ReplyHandler h) { ratioListeners.remove(h); }
   public void addBidListener(ErrorEventHandler h) { bidListeners.add(h); }
   public void removeBidListener(ErrorEventHandler h) { bidListeners.remove(h); }
   public void addTop20Listener(SignalHandler h) { top20Listeners.add(h); }
   public void unregister(SignalHandler h) { top20Listeners.remove(h); }
   public void addLoginHandler(LoginHandler h) { loginHandlers.add(h); }
   public void removeLoginHandler(LoginHandler h) { loginHandlers.remove(h); }
   public void addTimeoutHandler(TimeoutHandler h) { timeoutHandlers.add(h); }
   public void removeTimeoutHandler(TimeoutHandler h) { timeoutHandlers.remove(h); }
   public void addConnectHandler(ConnectHandler h) { connectHandlers.add(h); }
   public void removeConnectHandler(ConnectHandler h) { connectHandlers.remove(h); }
   public void addDataHandler(DataEventHandler h) { dataHandlers.add(h); }
   public void removeDataHandler(DataEventHandler h) { dataHandlers.remove(h); }
   public void addHandler(ResultHandler h) { handlers.add(h); }
   public void removeHandler(ResultHandler h) { handlers.remove(h); }
   public void addHeartbeatListener(Visitor v) { heartbeatListeners.add(v); }
   public void removeHeartbeatListener(Visitor v) { heartbeatListeners.remove(v); }
   public void addRefreshListener(Visitor v) { refreshListeners.add(v); }
   public void removeRefreshListener(Visitor v) { refreshListeners.remove(v); }
}
