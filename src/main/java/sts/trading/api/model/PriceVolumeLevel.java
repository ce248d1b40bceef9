/*
 * Pairs one price with its volume inside a PriceVolumeProfile.
 */
package sts.trading.api.model;

public class PriceVolumeLevel {
	   public double price;
	   
	   public double volume;
}
