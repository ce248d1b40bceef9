/*
 * Polls for a status update whose level equals its count, re-sending a request through the gateway
 * while it waits. The constructor registers a handler with the feed; the first update it receives
 * starts a timer that re-sends every three seconds. On a match the handler notifies the registered
 * visitors, stores the record's index in StockConfig.currentIndex, stops the timer and, through
 * notifyListeners, detaches from the feed. The handler and the timer task share ticks, lastValue
 * and timer.
 */
package com.trading.app.data.model;

import com.a.b.util.Visitor;
import com.a.b.util.WrapperBase;
import com.brilaria.core.api.ResultHandler;
import com.a.b.buffers.TypedList;
import com.a.b.holders.ReaderLink;
import com.brilaria.gateway.OrderGateway;
import com.app.core.log.Logger;
import com.config.StockConfig;
import java.util.Timer;
import java.util.TimerTask;

public class PollingController {
   int ticks = 0;
   int lastValue = 0;
   /**
    * True means the next update starts a fresh timer; the 40-update resend sets it back to true.
    */
   boolean initialized = true;
   private StockDataManager feed;
   private TypedList<Visitor> listeners;
   private ResultHandler listener;
   private OrderGateway connection;
   Timer timer;

   public PollingController(OrderGateway connection, StockDataManager feed) {
      this.connection = connection;
      this.feed = feed;
      this.listeners = new TypedList<>();
      this.listener = new ResultHandler() {
         @Override
         public void handle(Object source, ReaderLink link) {
            StatusRecord status = link.getReader();
            int level = status.getLevel();
            PollingController.this.lastValue = status.getCount();
            PollingController.this.ticks = PollingController.this.ticks + 1;
            if(PollingController.this.initialized) {
               PollingController.this.startTimer();
               PollingController.this.initialized = false;
            }

            // After 40 updates without a match the request is sent again and the timer restarts on the next update.
            if(PollingController.this.ticks == 40) {
               Logger.log("TICK REQUEST");
               PollingController.this.sendRequest(StockConfig.requestCode, PollingController.this.lastValue);
               PollingController.this.ticks = 0;
               PollingController.this.timer.cancel();
               PollingController.this.initialized = true;
            }

            // lastValue was just set from this same record, so this compares the record's level
            // with its own count; level 7 with count 7 is a match.
            if(level == PollingController.this.lastValue) {
               PollingController.this.notifyListeners(this, new WrapperBase());
               StockConfig.currentIndex = status.getIndex();
               PollingController.this.timer.cancel();
               PollingController.this.initialized = false;
            }

         }
      };
      this.feed.addHandler(this.listener);
   }

   private void startTimer() {
      // A cancelled Timer cannot be reused, so each start creates a new one; its first run comes
      // 3000 ms after starting.
      this.timer = new Timer();
      this.timer.scheduleAtFixedRate(new PollingController.TickTask(), 3000L, 3000L);
   }

   public void sendRequest(int code, int value) {
      this.connection.sendIndexPair(code, value);
   }

   public void notifyListeners(Object source, WrapperBase event) {
      synchronized(this.listeners.getLock()) {
         int size = this.listeners.size();

         for(int i = 0; i < size; ++i) {
            Visitor visitor = this.listeners.get(i);
            visitor.accept(source, event);
         }
      }

      this.feed.removeHandler(this.listener);
   }

   // Re-sends the request every three seconds while waiting for a match.
   class TickTask extends TimerTask {
      @Override
      public void run() {
         Logger.log("TICK TIMER");
         PollingController.this.sendRequest(StockConfig.requestCode, PollingController.this.lastValue);
         // Resetting ticks here means the 40-update resend fires only when 40 updates arrive
         // between two timer runs.
         PollingController.this.ticks = 0;
      }
   }
}
