/*
 * Keeps per-symbol reference counts for quote and order book subscriptions in two static lists
 * shared across all instances, each guarded by its own lock. Acquire adds an entry with count 1
 * and returns true the first time a symbol is seen, otherwise it increments the count and returns
 * false; release decrements and returns true only when the count reaches zero and the entry is
 * removed.
 */
package com.brilaria.gateway;

import com.a.b.buffers.TypedList;

public class Subscription
{
	private String symbol;
	private int refCount;
	
	/**
	 * Static, so every caller shares one list per kind; entries are found by a linear scan.
	 */
	private static TypedList<Subscription> quotes = new TypedList<Subscription>();
	private static TypedList<Subscription> orderBooks = new TypedList<Subscription>(); 
	
	public Subscription(String symbol)
	{
		this.symbol = symbol;
		refCount = 1;
	}
	
	// type is compared by reference against the "QUOTE" and "ORDER_BOOK" literals
	public  static int indexOf(String symbol, String type)
	{ 
		// Because == compares references, a type string built at run time with the same text
		// matches neither branch and the method returns -1.
		if (type=="QUOTE" )
		{
			synchronized (quotes.getLock())
            {
				int size = quotes.size();
				for(int i=0; i < size; i++)
				{
					// equalsIgnoreCase lets "abc" and "ABC" share one entry.
					if( quotes.get(i).symbol.equalsIgnoreCase(symbol) )
					{	
						return i;
					}
				}
            }
		}
		else if (type=="ORDER_BOOK")
		{
			synchronized (orderBooks.getLock())
            {
				int size = orderBooks.size();
				for(int i=0; i < size; i++)
				{
					if( orderBooks.get(i).symbol.equalsIgnoreCase(symbol) )
					{
						return i;
					}
				}
            }
		}
		return -1;
	}
	public static boolean acquireQuote(String symbol)
	{
		// The lookup and the add or increment happen under one lock, so two callers at once
		// cannot add the same symbol twice.
		synchronized (quotes.getLock())
		{
		// indexOf locks the list again; Java monitors are reentrant, so this thread does not block
		// when getLock returns the same object.
		int index =indexOf(symbol, "QUOTE"); 
		if(index==-1)
		{
			quotes.add(new Subscription(symbol));
			return true;
		}else
		{
			Subscription s = quotes.get(index);
			s.refCount++;
		}
	return false;
		}
	}
	
	public static boolean releaseQuote(String symbol)
	{
		synchronized (quotes.getLock())
		{
		int index = indexOf(symbol, "QUOTE");
		// Releasing a symbol that was never acquired changes nothing and returns false.
		if(index != -1)
		{
			Subscription s = quotes.get(index);
			s.refCount--;
			if(s.refCount == 0)
			{
				// Removal happens only at zero, so after two acquires the first release returns
				// false and the second removes the entry and returns true.
				quotes.remove(s);
				return true;
			}
		}
		return false;
		}
	}
	public static boolean acquireOrderBook(String symbol)
	{
		synchronized (orderBooks.getLock())
		{
		int index = indexOf(symbol, "ORDER_BOOK"); 
		if(index == -1)
		{
			orderBooks.add(new Subscription(symbol));
			return true;
		}else 
		{
			Subscription s = orderBooks.get(index);
			s.refCount++;
		}
		return false;
		}
	}
	public static boolean releaseOrderBook(String symbol)
	{
		synchronized (orderBooks.getLock())
		{
		int index = indexOf(symbol, "ORDER_BOOK");
		if(index != -1)
		{
			Subscription s = orderBooks.get(index);
			s.refCount--;
			if(s.refCount == 0)
			{
				orderBooks.remove(s);
				return true;
			}
		}
		return false;
		}
	}
}
