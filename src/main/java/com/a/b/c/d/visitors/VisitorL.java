/*
 * Callback interface that receives an object together with its TypedRefL event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefL;

public interface VisitorL {

	public void visit(Object object, TypedRefL reference);
	
}
