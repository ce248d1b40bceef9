package com.config;

/**
 * Stock-list poll settings (Record29 "requestCode;row") and the time of the last heartbeat.
 */
public class StockConfig {
   public static int requestCode = 0;
   public static int defaultRequest = 0;
   public static int currentIndex = 0;
   public static long lastAlive = 0;

   public static void markAlive() {
      lastAlive = System.currentTimeMillis();
   }
}
