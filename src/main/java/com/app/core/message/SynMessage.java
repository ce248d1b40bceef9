package com.app.core.message;

/**
 * A received SYN frame (16 10 16); it carries nothing.
 */
public class SynMessage {
}
