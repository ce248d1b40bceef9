/*
 * Callback interface that receives an object together with its TypedRefE event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefE;

public interface VisitorE {

	public void visit(Object object, TypedRefE reference);
	
}
