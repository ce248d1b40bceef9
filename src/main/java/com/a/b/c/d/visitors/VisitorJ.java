/*
 * Callback interface that receives an object together with its TypedRefJ event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefJ;

public interface VisitorJ {

	public void visit(Object object, TypedRefJ reference);
	
}
