package com.app.core.protocol;

/**
 * Transmittable interface
 */
public interface Transmittable {

}
