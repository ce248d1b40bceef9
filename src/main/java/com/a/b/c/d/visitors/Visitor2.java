/*
 * Callback interface that receives an object together with its TypedRefA2 event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefA2;

public interface Visitor2 {

	public void visit(Object object, TypedRefA2 reference);
	
}
