package com.app.protocol.frame;

/**
 * 
 * Base class of the frame-level protocol codecs.
 * 
 * */
public class ProtocolBase {}
