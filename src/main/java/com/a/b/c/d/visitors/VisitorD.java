/*
 * Callback interface that receives an object together with its TypedRefD event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefD;

public interface VisitorD {

	public void visit(Object object, TypedRefD reference);
	
}
