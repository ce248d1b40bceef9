/*
 * Mutable parse-state index that starts at -1 until a parser sets it.
 */
package com.app.core.protocol.framed.state;

public class ParseState
{
	public int index;

	public ParseState()
	{
		index = -1;
	}
}
