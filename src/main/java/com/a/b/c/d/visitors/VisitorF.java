/*
 * Callback interface that receives an object together with its TypedRefF event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefF;

public interface VisitorF {

	public void visit(Object object, TypedRefF reference);
	
}
