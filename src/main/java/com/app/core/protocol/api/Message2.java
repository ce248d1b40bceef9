package com.app.core.protocol.api;

/**
Marker for message objects.
*/
public interface Message2 
{

}
