/*
 * Callback interface that receives an object together with its TypedRefH event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefH;

public interface VisitorH {

	public void visit(Object object, TypedRefH reference);
	
}
