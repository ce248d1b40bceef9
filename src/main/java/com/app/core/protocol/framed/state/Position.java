/*
 * Holds one public mutable offset, which starts at zero as Java's default.
 */
package com.app.core.protocol.framed.state;

public class Position
{
	public int offset;
}
