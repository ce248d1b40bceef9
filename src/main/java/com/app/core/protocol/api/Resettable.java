package com.app.core.protocol.api;

/** 
 Interface to indicate can be reset to some pre-initialized state.
*/
public interface Resettable 
{
	/** Reset.*/
	public void reset();
}
