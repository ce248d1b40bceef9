/*
 * Callback interface that receives an object together with its TypedRefC event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefC;

public interface VisitorC {

	public void visit(Object object, TypedRefC reference);
	
}
