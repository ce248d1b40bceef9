/*
 * Callback interface that receives an object together with its TypedRefI event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefI;

public interface VisitorI {

	public void visit(Object object, TypedRefI reference);
	
}
