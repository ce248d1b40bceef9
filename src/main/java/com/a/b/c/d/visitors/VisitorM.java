/*
 * Callback interface that receives an object together with its TypedRefM event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefM;

public interface VisitorM {

	public void visit(Object object, TypedRefM reference);
	
}
