/*
 * Callback interface that receives an object together with its TypedRefB event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefB;

public interface VisitorB {

	public void visit(Object object, TypedRefB reference);
	
}
