package com.trading.app.data.model;

/**
 * Common base of the model types; Serializable so screens can pass them in a Bundle.
 */
public abstract class BaseModel implements java.io.Serializable {

}