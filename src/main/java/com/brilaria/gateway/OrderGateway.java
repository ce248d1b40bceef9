/*
 * Builds outgoing protocol records from plain arguments and app objects and sends them, and turns
 * incoming channel data into records for a ClientCallbacks listener. bindConnection wires both
 * directions: it stores the channel, registers a handler that feeds each received byte into the
 * codec, creates the codec, and adds a listener that forwards each decoded RecordBase, wrapped in
 * a new RecordBase, to the callbacks. Every send method creates a record, fills its cells or
 * entries with strings, encodes it with 0 and writes the result. Until bindConnection runs,
 * connection and sender are null, so any send throws NullPointerException.
 */
package com.brilaria.gateway;

import com.brilaria.core.api.ClientCallbacks;
import com.trading.app.data.model.AccountFlags;
import com.trading.app.data.model.BookRecord;
import com.trading.app.data.model.StatusRecord;
import com.trading.app.data.model.TradeSettings;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.event.MessageEvent;
import com.app.core.protocol.MessageChannel;
import com.app.core.protocol.Transmittable;
import com.app.core.protocol.handler.HeaderHandler;
import com.app.core.protocol.event.DataEvent;
import com.app.protocol.frame.FrameCodec;
import com.a.b.c.e.config.LoggingConfig;
import com.a.b.c.e.config.Record04;
import com.a.b.c.e.config.Record06;
import com.a.b.c.e.config.Record12;
import com.a.b.c.e.config.Record13;
import com.a.b.c.e.config.Record16;
import com.a.b.c.e.config.Record18;
import com.a.b.c.e.config.Record20;
import com.a.b.c.e.config.Record21;
import com.a.b.c.e.config.Record23;
import com.a.b.c.e.config.Record25;
import com.a.b.c.e.config.Record27;
import com.a.b.c.e.config.Record29;
import com.a.b.c.e.config.Record31;
import com.a.b.c.e.config.Record33;
import com.a.b.c.e.config.Record34;
import com.a.b.c.e.config.RecordBase;
import com.a.b.c.e.config.ServerConfig;
import com.a.b.c.e.config.StorageConfig;
import com.a.b.c.e.config.ThemeConfig;
import com.a.b.c.e.config.UpdateConfig;
import sts.android.mone.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderGateway {
	/**
	 * One codec serves both directions: the send methods call encode on it, while the channel
	 * handler feeds it incoming bytes and its listener emits the decoded records.
	 */
	private FrameCodec sender;
	private MessageChannel connection;
	/**
	 * Read each time a record is decoded, so replacing it through setListener redirects all later
	 * records without rebinding.
	 */
	private ClientCallbacks listener;
	/**
	 * Used only by sendNewOrder; the pattern gives two-digit month, day and year separated by
	 * slashes, and timeFormat gives a 24-hour time with seconds.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
//--------------------------------------------------------------------
	
	public void sendPing()
	{
		Record21 aa1 = new Record21();
		aa1.setCell0("");
		connection.write(sender.encode(aa1, 0));	
	}
	public void sendNumber(int data)
	{
		Record23 aa1 = new Record23();
		// String concatenation turns the int into decimal text, e.g. 42 becomes "42".
		aa1.setCell0(""+data);
		connection.write(sender.encode(aa1, 0));
	}
	public void sendIndexPair(int idx1, int idx2)
	{
		// Joins the two indexes with a semicolon, e.g. 3 and 7 give "3;7".
		StringBuffer bf = new StringBuffer(String.valueOf(idx1)).append(";").append(String.valueOf(idx2)); 
		Record29 aa2 = new Record29();
		aa2.setCell0(bf.toString());
		connection.write(sender.encode(aa2, 0));
	}
	public void sendNewOrder(BookRecord stock, double volume, String listID, Date date, double price, String account, int buysell, double priceType, double timeInForce)
	{
		// Most cells get fixed literals; only the stock's image path, volume, listID, date,
		// account, buysell, timeInForce and priceType come from arguments, and the session cells
		// come from AppConfig static values.
		Record12 aa12 = new Record12();
		aa12.setCell50(""+stock.getImagePath());
		aa12.setCell0("0");
		aa12.setCell1("0");
		aa12.setCell21("1");
		// Concatenation uses Java's double text, so a volume of 100 is sent as "100.0".
		aa12.setCell22(""+volume);
		aa12.setCell16(listID);
		aa12.setCell7("LO");
		aa12.setCell2(this.dateFormat.format(date));
		aa12.setCell8("6");
		// Cell 9 is the same date text followed by the fixed time " 16:15:00", while cell 35 below
		// carries the time of day of date.
		aa12.setCell9(this.dateFormat.format(date)+" 16:15:00");
		aa12.setCell4("RG");
		aa12.setCell3("BEJ");
		aa12.setCell10("AALI");
		aa12.setCell27("0");
		aa12.setCell14("1");
		aa12.setCell6("8");
		aa12.setCell25("o");
		aa12.setCell34("0");
		aa12.setCell48("1");
		aa12.setCell51("0");
		aa12.setCell35(this.timeFormat.format(date));
		aa12.setCell23("0");
		aa12.setCell28("0");
		aa12.setCell29("0");
		aa12.setCell30(AppConfig.sendTag);
		aa12.setCell31(AppConfig.accountCode);
		aa12.setCell32(AppConfig.userName);
		aa12.setCell33(AppConfig.authToken);
		aa12.setCell49(AppConfig.appVersion);
		aa12.setCell17(AppConfig.deviceId);
		aa12.setCell59("9");
		aa12.setCell20("");
		aa12.setCell40(listID);
		aa12.setCell41(AppConfig.deviceId);
		aa12.setCell26(""+timeInForce);
		// Account and side are joined by a semicolon, e.g. account X with buysell 1 gives "X;1".
		aa12.setCell60(account + ";" +buysell);
		aa12.setCell44("1");
		aa12.setCell39(AppConfig.userId);
		aa12.setCell36(AppConfig.userId);
		aa12.setCell37(AppConfig.clientTag);
		aa12.setCell11("RG");
		aa12.setCell13("1");
		aa12.setCell18("IDR");
		aa12.setCell24("00:00:00");
		aa12.setCell38("O");
		aa12.setCell15("0");
		aa12.setCell42("0");
		aa12.setCell43("0");
		// The cast truncates toward zero before formatting, so 2.9 is sent as "2" with no decimal
		// point, unlike the plain double text in cell 26.
		aa12.setCell45(""+(long)priceType);
		aa12.setCell46("1");
		aa12.setCell47("1");
		aa12.setCell5("");
		aa12.setCell12("");
		aa12.setCell19("");
		connection.write(sender.encode(aa12, 0));				
	}
	
	public void sendPosition(BookRecord stock, AccountFlags acc)
	{
		Record13 aa2 = new Record13();
		// The long cast drops the fraction, so a weight of 12.7 is sent as "12".
		aa2.setCell0(""+(long)stock.getWeight());
		aa2.setCell1(stock.getAuthor());
		aa2.setCell2(acc.getName());
		aa2.setCell3(acc.getLabel());
		connection.write(sender.encode(aa2, 0));
	}
	public void sendOrderUpdate(BookRecord stock, BookRecord newStock, StatusRecord status, TradeSettings settings, AccountFlags account)
	{
		// every stock field is taken from newStock
		Record12 aa12 = new Record12();
		// Concatenating with "" renders a null image path as the text "null" instead of throwing.
		aa12.setCell50(""+newStock.getImagePath());
		// The int and long casts truncate toward zero, e.g. 12.9 becomes "12" and -1.5 becomes
		// "-1".
		aa12.setCell0(""+(int)newStock.getWeight());
		aa12.setCell1(""+(long)newStock.getLength());
		aa12.setCell21(""+(int)newStock.getHeight());
		aa12.setCell22(""+(int)newStock.getWidth());
		aa12.setCell16(newStock.getTitle());
		aa12.setCell7(newStock.getLanguage());
		aa12.setCell2(newStock.getSourceUrl());
		aa12.setCell8(newStock.getFormat());
		aa12.setCell9(newStock.getBinding());
		aa12.setCell4(newStock.getEdition());
		aa12.setCell3(newStock.getPublisher());
		aa12.setCell10(newStock.getSubtitle());
		aa12.setCell27(""+(int)newStock.getFee());
		aa12.setCell14(""+(int)newStock.getPrice());
		aa12.setCell6(newStock.getIsbn());
		// Keeps the author only when its upper-cased form equals one of the two literals,
		// otherwise sends "a"; a null author throws NullPointerException here.
		aa12.setCell25((newStock.getAuthor().toUpperCase().equals("B") || newStock.getAuthor().toUpperCase().equals("o"))?newStock.getAuthor():"a");
		aa12.setCell34(""+(int)newStock.getDiscount());
		aa12.setCell48(""+(int)newStock.getWidth());
		aa12.setCell51(""+(int)newStock.getHandling());
		aa12.setCell52(""+(int)newStock.getShipping());
		aa12.setCell35(newStock.getDescription());
		// Cell 23 is fixed at "0" here, whereas sendOrderStatus derives it from isEnabled.
		aa12.setCell23("0");
		aa12.setCell28((newStock.isLocked())?"1":"0");
		aa12.setCell29((newStock.isHidden())?"1":"0");
		// An author of exactly "o" maps to "a"; any other value, including "O", maps to "A".
		aa12.setCell38(newStock.getAuthor().equals("o") ? "a" : "A");
		aa12.setCell30(settings.getRef());
		aa12.setCell31(settings.getRegion());
		aa12.setCell32(settings.getSuffix());
		aa12.setCell33(settings.getBackupVenue());
		aa12.setCell49(settings.getRoute());
		// The memo fills cells 17, 20 and 41, and the account name fills both 39 and 36.
		aa12.setCell17(settings.getMemo());
		aa12.setCell20(settings.getMemo());
		aa12.setCell40(settings.getName());
		aa12.setCell41(settings.getMemo());
		aa12.setCell26(""+settings.getSlippage());
		aa12.setCell44(""+status.getVoltage());
		aa12.setCell39(account.getName());
		aa12.setCell36(account.getName());
		aa12.setCell37(account.getLabel());
		// A status name containing "-W" in any case, e.g. "abc-w", selects "WR"; every other name
		// selects "RG".
		aa12.setCell11(status.getName().toUpperCase().contains("-W") ? "WR" : "RG");
		aa12.setCell13("1");
		aa12.setCell18("IDR");
		aa12.setCell24("00:00:00");
		aa12.setCell15("0");
		aa12.setCell42("0");
		aa12.setCell43("0");
		aa12.setCell45("0");
		aa12.setCell46("0");
		aa12.setCell47("0");
		aa12.setCell5("");
		aa12.setCell12("");
		aa12.setCell19("");
		connection.write(sender.encode(aa12, 0));
	}
	/**
	 * Fills the record from stock exactly as sendOrderUpdate does from newStock, except that cell
	 * 23 follows isEnabled, cell 25 takes the author unchanged, and cells 11 and 38 are fixed at
	 * "RG" and "O".
	 */
	public void sendOrderStatus(BookRecord stock, StatusRecord status, TradeSettings settings, AccountFlags account)
	{
		Record12 aa12 = new Record12();
		aa12.setCell50(""+stock.getImagePath());
		aa12.setCell0(""+(int)stock.getWeight());
		aa12.setCell1(""+(long)stock.getLength());
		aa12.setCell21(""+(int)stock.getHeight());
		aa12.setCell22(""+(int)stock.getWidth());
		aa12.setCell16(stock.getTitle());
		aa12.setCell7(stock.getLanguage());
		aa12.setCell2(stock.getSourceUrl());
		aa12.setCell8(stock.getFormat());
		aa12.setCell9(stock.getBinding());
		aa12.setCell4(stock.getEdition());
		aa12.setCell3(stock.getPublisher());
		aa12.setCell10(stock.getSubtitle());
		aa12.setCell27(""+(int)stock.getFee());
		aa12.setCell14(""+(int)stock.getPrice());
		aa12.setCell6(stock.getIsbn());
		aa12.setCell25(stock.getAuthor());
		aa12.setCell34(""+(int)stock.getDiscount());
		aa12.setCell48(""+(int)stock.getWidth());
		aa12.setCell51(""+(int)stock.getHandling());
		aa12.setCell52(""+(int)stock.getShipping());
		aa12.setCell35(stock.getDescription());
		aa12.setCell23((stock.isEnabled())?"1":"0");
		aa12.setCell28((stock.isLocked())?"1":"0");
		aa12.setCell29((stock.isHidden())?"1":"0");
		aa12.setCell30(settings.getRef());
		aa12.setCell31(settings.getRegion());
		aa12.setCell32(settings.getSuffix());
		aa12.setCell33(settings.getBackupVenue());
		aa12.setCell49(settings.getRoute());
		aa12.setCell17(settings.getMemo());
		aa12.setCell20(settings.getMemo());
		aa12.setCell40(settings.getName());
		aa12.setCell41(settings.getMemo());
		aa12.setCell26(""+settings.getSlippage());
		aa12.setCell44(""+status.getVoltage());
		aa12.setCell39(account.getName());
		aa12.setCell36(account.getName());
		aa12.setCell37(account.getLabel());
		aa12.setCell11("RG");
		aa12.setCell13("1");
		aa12.setCell18("IDR");
		aa12.setCell24("00:00:00");
		aa12.setCell38("O");
		aa12.setCell15("0");
		aa12.setCell42("0");
		aa12.setCell43("0");
		aa12.setCell45("0");
		aa12.setCell46("0");
		aa12.setCell47("0");
		aa12.setCell5("");
		aa12.setCell12("");
		aa12.setCell19("");
		connection.write(sender.encode(aa12, 0));				
	}		
	public void setListener(ClientCallbacks listener)
	{
		this.listener = listener;
	}
	
	public void bindConnection(Transmittable connection)
	{
		// The cast throws ClassCastException unless the given Transmittable is a MessageChannel.
		this.connection = (MessageChannel) connection;	
		// incoming bytes are fed one by one into the frame codec
		this.connection.write(new HeaderHandler()
		{
			@Override
			public void handle(Object sender, DataEvent e)
			{
				byte[] buf = e.getPayload().getBytes();
				for(int i = 0; i < buf.length; i++) {
					// The qualified OrderGateway.this.sender is needed because the handler's own
					// parameter is named sender; the field is read per byte, so the codec assigned
					// below is the one that receives the data.
					OrderGateway.this.sender.feed(((char)buf[i]));
				}
			}
		});
		// Each call builds a fresh codec, so rebinding replaces the previous codec together with
		// the listener attached to it.
		this.sender = new FrameCodec();
		this.sender.initialize();
		this.sender.reset();
		// decoded records are copied and passed on to the client callbacks
		this.sender.addListener(new Listener()
		{
			@Override
			public void onEvent(Object sender, MessageEvent e)
			{
				// A decoded message that is not a RecordBase fails this cast with
				// ClassCastException.
				RecordBase msg = (RecordBase) e.getMessage();			
				RecordBase record = new RecordBase(msg);
				// Resolves to the outer listener field, since the only parameters here are sender
				// and e.
				listener.handle(record);
			}
		});
	}	
	//--------------------------------------------------------------------

	public void sendQuoteRequest(String symbol)
	{
		Record25 akk5 = new Record25();
		akk5.setCell0(symbol);
		connection.write(sender.encode(akk5, 0));
	}
	
	public void sendPriceRange(String symbol, double topPrice, double bottomPrice)
	{
		Record16 pkk4 = new Record16();
		pkk4.setCell0(symbol);
		// Prices go out as Java double text, e.g. 1500 becomes "1500.0".
		pkk4.setCell1(""+topPrice);
		pkk4.setCell2(""+bottomPrice);
		connection.write(sender.encode(pkk4, 0));
	}

	public void sendAmend (String orderNo, double HRG, String lisID, String Memostock)
	{
		Record20 ag10 = new Record20();
		ag10.setCell0(orderNo);
		ag10.setCell1(""+HRG);
		ag10.setCell2(lisID);
		ag10.setCell3(Memostock);
		connection.write(sender.encode(ag10, 0));		
	}	
	public void sendOrderAction(String broker, int actionType, String note)
	{
		Record27 aa3 = new Record27();
		aa3.setCell0("BEJ");
		aa3.setCell1("");
		// Cell 5 keeps note only when actionType matches no case; cases 1 to 3 overwrite it with
		// an empty string and case 4 with broker.
		aa3.setCell5(note); 
		// the action type decides which field carries the broker value;
		// unknown types leave cells 2-4 and 9 unset
		switch(actionType)
		{
		case 1:
			aa3.setCell2(broker);
			aa3.setCell3("");
			aa3.setCell4("");
			aa3.setCell5("");
			// Cell 9 is "13" for types 1 and 2 and "5" for types 3 and 4.
			aa3.setCell9("13");
			break;
		case 2:
			aa3.setCell2("");
			aa3.setCell3(broker);
			aa3.setCell4("");
			aa3.setCell5("");
			aa3.setCell9("13");	
		    break;
		case 3:
			aa3.setCell2("");
			aa3.setCell3("");
			aa3.setCell4(broker);
			aa3.setCell5("");
			aa3.setCell9("5");
			break;
		case 4:
			aa3.setCell2("");
			aa3.setCell3("");
			aa3.setCell4("");
			aa3.setCell5(broker);
			aa3.setCell9("5");
			break;
		default:
			break;
		};
		// These remaining cells are filled for every action type, whether or not a case matched.
		aa3.setCell6("");
		aa3.setCell7("");
		aa3.setCell8("");
		aa3.setCell10("");
		aa3.setCell11("");
		aa3.setCell12("");
		aa3.setCell13("");
		aa3.setCell14("");
		aa3.setCell18("0");
		aa3.setCell17("0");
		connection.write(sender.encode(aa3, 0));
	}
	public void sendAccountQuery(String account, AccountFlags flags, String popID, String cPopID)
	{
		ThemeConfig aa6 = new ThemeConfig();
		aa6.setEntry0(account);
		// Concatenation turns a null name into the text "null"; the three flags below become
		// "true" or "false".
		aa6.setEntry1(""+flags.getName());
		aa6.setEntry2(String.valueOf(flags.isActive()) ); 
		aa6.setEntry3(String.valueOf(flags.isEnabled() ));
		aa6.setEntry4(String.valueOf(flags.isLocked() ));
		aa6.setEntry5("");
		aa6.setEntry6("");
		aa6.setEntry7(popID);
		aa6.setEntry8(cPopID);	
		connection.write(sender.encode(aa6, 0));		
	}

	public void sendCredentials(String username, String password)
	{
		Record06 pkk6 = new Record06();
		pkk6.setCell0(username);
		pkk6.setCell1(password);
		connection.write(sender.encode(pkk6, 0));
	}

	public void sendTransfer(String productId, String dealingPrice, String side)
	{
		Record33 pkk8 = new Record33();
		pkk8.setCell0(productId);
		pkk8.setCell1(dealingPrice);
		pkk8.setCell2(side);
		connection.write(sender.encode(pkk8, 0));
	}
	public void sendChange(String userId, String password, String newPassword, int securityType, String orderId)
	{
		Record04 aa2 = new Record04();
		aa2.setCell0(userId);
		aa2.setCell1(password);
		aa2.setCell2(newPassword);
		aa2.setCell3(""+securityType);
		aa2.setCell4(orderId);
		connection.write(sender.encode(aa2, 0));	
	}
	
	public void sendLogout(String reason)
	{
		LoggingConfig aa5 = new LoggingConfig();
		aa5.setEntry0(reason);
		connection.write(sender.encode(aa5, 0));		
	}	
	
	public void sendMessagePair(String recipient, String subject)
	{
		Record34 pkk5 = new Record34();
		pkk5.setCell0(recipient);
		pkk5.setCell1(subject);
		connection.write(sender.encode(pkk5, 0));
	}

	public void sendThreeFieldMessage(String ticker, String orderType, String priceText)
	{
		Record31 pkk6 = new Record31();
		pkk6.setCell0(ticker);
		pkk6.setCell1(orderType);
		pkk6.setCell2(priceText);
		connection.write(sender.encode(pkk6, 0));	
	}

	public void sendStatusRequest(String orderId)
	{		
		StorageConfig aa8 = new StorageConfig();
		aa8.setEntry0(orderId);
		connection.write(sender.encode(aa8, 0));
	}

	public void sendTwoFieldMessage(String orderId1, String orderId2)
	{
		ServerConfig aa5 = new ServerConfig();
		aa5.setEntry0(orderId1);
		aa5.setEntry1(orderId2);
		connection.write(sender.encode(aa5, 0));	
	}
	
	public void sendReset(String orderId)
	{
		UpdateConfig aa5 = new UpdateConfig();
		aa5.setEntry0(orderId);
		connection.write(sender.encode(aa5, 0));		
	}
	
	public void sendDualFieldMessage(String bid, String ask)
	{		
		Record18 pkk3 = new Record18();
		pkk3.setCell0(bid);
		pkk3.setCell1(ask);
		connection.write(sender.encode(pkk3, 0));	
	}
}
