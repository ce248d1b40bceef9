/*
 * MessageEvent that keeps its message cast to Catalog and throws ClassCastException for other
 * types; setCatalog swaps the stored catalog, which getCatalog then returns.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Catalog;

public class TypedRefD extends MessageEvent {

	private Catalog catalog;
	
	public TypedRefD(Message2 message) {
		super(message);
		catalog = (Catalog)message;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}
	
	public Catalog getCatalog() {
		return catalog;
	}
	
}
