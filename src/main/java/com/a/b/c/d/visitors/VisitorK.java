/*
 * Callback interface that receives an object together with its TypedRefK event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefK;

public interface VisitorK {

	public void visit(Object object, TypedRefK reference);
	
}
