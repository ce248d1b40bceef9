/*
 * Callback interface that receives an object together with its TypedRefG event.
 */
package com.a.b.c.d.visitors;

import com.a.b.c.d.wrappers.TypedRefG;

public interface VisitorG {

	public void visit(Object object, TypedRefG reference);
	
}
