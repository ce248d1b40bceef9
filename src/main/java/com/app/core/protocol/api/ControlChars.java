/*
 * Shared field, item and line-ending characters that subclass parsers split and build on.
 */
package com.app.core.protocol.api;

public class ControlChars
{
	protected final char fieldSeparator = '|';
	protected final char itemSeparator = ';';
	protected final char carriageReturn = '\r';
	protected final char lineFeed = '\n';
}
