/*
 * Splits an incoming character stream among ten sub-parsers. parseChar watches every character for
 * a header "IQP|<digits>|". When one completes, feed resets the matching sub-parser and forwards
 * each following character to it until it returns false or another header arrives. Events the
 * sub-parsers report are routed by setup's anonymous listeners into typed visitor lists through
 * the fire methods, and for six of them also to the general listeners. encode works the other way,
 * picking a sub-parser by the message's class to format it as text. setup must run first, since it
 * creates all state that feed, parseChar and reset share.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.f.list.TypedList;
import com.a.b.c.d.models.Bundle2;
import com.a.b.c.d.models.Catalog;
import com.a.b.c.d.models.Index;
import com.a.b.c.d.models.Label;
import com.a.b.c.d.models.Pair;
import com.a.b.c.d.models.Profile;
import com.a.b.c.d.models.Range;
import com.a.b.c.d.models.Record;
import com.a.b.c.d.models.Session;
import com.a.b.c.d.models.Setting;
import com.a.b.c.d.models.Span;
import com.a.b.c.d.models.Title;
import com.a.b.c.d.models.Token;
import com.a.b.c.d.values.IntSlot2;
import com.a.b.c.d.visitors.VisitorM;
import com.a.b.c.d.visitors.VisitorB;
import com.a.b.c.d.visitors.VisitorH;
import com.a.b.c.d.visitors.VisitorC;
import com.a.b.c.d.visitors.VisitorG;
import com.a.b.c.d.visitors.VisitorE;
import com.a.b.c.d.visitors.VisitorL;
import com.a.b.c.d.visitors.VisitorF;
import com.a.b.c.d.visitors.Visitor2;
import com.a.b.c.d.visitors.VisitorI;
import com.a.b.c.d.visitors.VisitorK;
import com.a.b.c.d.visitors.VisitorD;
import com.a.b.c.d.visitors.VisitorJ;
import com.a.b.c.d.wrappers.TypedRefM;
import com.a.b.c.d.wrappers.TypedRefB;
import com.a.b.c.d.wrappers.TypedRefH;
import com.a.b.c.d.wrappers.TypedRefC;
import com.a.b.c.d.wrappers.TypedRefG;
import com.a.b.c.d.wrappers.TypedRefE;
import com.a.b.c.d.wrappers.TypedRefL;
import com.a.b.c.d.wrappers.TypedRefF;
import com.a.b.c.d.wrappers.TypedRefA2;
import com.a.b.c.d.wrappers.TypedRefI;
import com.a.b.c.d.wrappers.TypedRefD;
import com.a.b.c.d.wrappers.TypedRefK;
import com.a.b.c.d.wrappers.TypedRefJ;
import com.app.core.log.Logger;

public class ProtocolHandler
   extends ControlChars
   implements Resettable
{

   // Recognizes a header of the form "IQP|<code>|"; returns the dispatch
   // state for the code (code + 5), or 0 while no complete header was seen.
   private int parseChar(char ch)
   {
      int code;
      int value;

      // pendingState counts how much of the header has matched: 0 is nothing, 1 is "I", 2 is "IQ",
      // 3 is "IQP", and 4 is "IQP|" with digits being collected.
      switch(pendingState.value) {
         case 0:
            if (ch == 'I') {
               pendingState.value = 1;
               return 0;
            }
            return 0;

         case 1:
            if (ch == 'Q') {

               pendingState.value = 2;
               return 0;

            } else if (ch == 'I') {

               // A repeated 'I' may itself begin the header, so staying at state 1 lets "IIQP|"
               // still match.
               pendingState.value = 1;

            } else {

               pendingState.value = 0;

            }
            return 0;

         case 2:
            if (ch == 'P') {

               pendingState.value = 3;
               return 0;

            } else if (ch == 'I') {

               // An 'I' after "IQ" restarts the match at state 1 rather than 0, because that 'I'
               // can be the start of a new header.
               pendingState.value = 1;

            } else {

               pendingState.value = 0;

            }
            return 0;

         case 3:
            if (ch == '|') {

               pendingState.value = 4;
               // Clears the buffer so that digits from an earlier header are not carried into this
               // code.
               numberBuffer = "";
               return 0;

            } else if (ch == 'I') {

               pendingState.value = 1;

            } else {

               pendingState.value = 0;

            }
            return 0;

         case 4:
            if (ch == '|') {

               // -1 marks an unparsable code. An empty buffer, as in "IQP||", or a digit run too
               // long for an int makes parseInt throw and leaves -1, which maps to 0 below.
               code = -1;

               try {

                  code = Integer.parseInt(numberBuffer);

               } catch (Exception ex) {

               }

               // The header is finished whether or not the code is valid, so the recognizer starts
               // over. A bad code then returns 0, and feed leaves mainState unchanged.
               pendingState.value = 0;

               // Codes 0 to 10 map to code + 5, which leaves 0 free to mean "no header". For
               // example, "IQP|3|" gives 8, which feed uses to reset and select deviceHandler; any
               // other number gives 0.
               switch (code) {
                  case 0 :
                     value = 5;
                     break;
                  case 1 :
                     value = 6;
                     break;
                  case 2 :
                     value = 7;
                     break;
                  case 3 :
                     value = 8;
                     break;
                  case 4 :
                     value = 9;
                     break;
                  case 5 :
                     value = 10;
                     break;
                  case 6 :
                     value = 11;
                     break;
                  case 7 :
                     value = 12;
                     break;
                  case 8 :
                     value = 13;
                     break;
                  case 9 :
                     value = 14;
                     break;
                  case 10 :
                     value = 15;
                     break;
                  default:
                     value = 0;
                     break;

               }

               return value;

            } else if (ch >= '0' && ch <= '9') {

               // Leading zeros stay in the text but parseInt ignores them, so "IQP|03|" also
               // yields code 3.
               numberBuffer = 
                  new StringBuffer(numberBuffer)
                       .append(ch)
                       .toString();

            } else if (ch == 'I') {

               // A stray 'I' among the digits abandons this header and counts as the first
               // character of a new one.
               pendingState.value = 1;

            } else {

               pendingState.value = 0;

            }

            break;
      }
      return 0; 

   }

   /**
    * Tests the message's class in a fixed order, so a message matching several tests goes to the
    * first match. An unmatched type, including null because instanceof is false for null, yields
    * an empty string.
    */
   public String encode(Message2 message) 
   {

      if (message instanceof Session) {
         return dataHandler.format(message); 
      }
      if (message instanceof Label) {
         return dataHandler.format(message); 
      }
      if (message instanceof Token) {
         return sessionHandler.format(message);
      }
      if (message instanceof Profile) {
         return deviceHandler.format(message); 
      }
      if (message instanceof Catalog) {
         return configHandler.format(message);
      }
      if (message instanceof Index) {
         return configHandler.format(message);
      }
      // Record and Setting share labelHandler, which, like the later sub-parsers here, is called
      // through serialize rather than format.
      if (message instanceof Record) {
         return labelHandler.serialize(message);
      }
      if (message instanceof Setting) {
         return labelHandler.serialize(message);
      }
      if (message instanceof Bundle2) {
         return tagHandler.serialize(message);
      }
      if (message instanceof Pair) {
         return sensorHandler.serialize(message);
      }
      if (message instanceof Range) {
         return gpsHandler.serialize(message);
      }
      if (message instanceof Span) {
         return timeHandler.serialize(message);
      }
      if (message instanceof Title) {
         return statusHandler.format(message);
      }
      return "";
   
   }

   /**
    * Creates all state. feed, encode, reset and every add and fire method dereference these
    * fields, so they throw NullPointerException if called before this. Calling it again replaces
    * the lists and drops visitors registered earlier.
    */
   public void setup() 
   {

      lock = new Object();

      mainState = new IntSlot2();

      pendingState = new IntSlot2();

      listeners = new TypedList<Listener>();

      configVisitors = new TypedList<VisitorB>();


      tagVisitors = new TypedList<VisitorD>();

      tagValueVisitors = new TypedList<VisitorK>();


      commandVisitors = new TypedList<VisitorM>();

      deviceVisitors = new TypedList<VisitorC>();

      locationVisitors = new TypedList<VisitorL>();

      sensorVisitors = new TypedList<VisitorF>();

      sessionVisitors = new TypedList<Visitor2>();

      labelVisitors = new TypedList<VisitorE>();

      dataVisitors = new TypedList<VisitorH>();

      statusVisitors = new TypedList<VisitorI>();

      timeVisitors = new TypedList<VisitorJ>();

      gpsVisitors = new TypedList<VisitorG>();


      // Each sub-parser is initialized, reset to idle, and given a listener that forwards its
      // events into this handler's visitor lists.
      sessionHandler = new AckParser();
      sessionHandler.init();
      sessionHandler.reset();
      sessionHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            // The cast assumes this sub-parser only reports TypedRefB events. Any other type
            // throws ClassCastException, which feed's catch block turns into a reset and a log
            // entry when raised while feed is running.
            TypedRefB e2 = (TypedRefB) e;
            fireConfig(this, e2);
            fireAll(this, e);
         }
      });

      configHandler = new SubscriptionParser();
      configHandler.init();
      configHandler.reset();
      configHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            // Events of neither type skip the typed lists but still reach fireAll.
            if (e instanceof TypedRefD) {
               fireTag(this, (TypedRefD) e);
            } else if (e instanceof TypedRefK) {
               fireTagValue(this, (TypedRefK) e);
            }
            fireAll(this, e);
         }
      });

      tagHandler = new Iqp2Parser();
      tagHandler.initialize();
      tagHandler.reset();
      tagHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            TypedRefM e2 = (TypedRefM) e;
            fireCommand(this, e2);
            fireAll(this, e);
         }
      });

      deviceHandler = new StatusParser();
      deviceHandler.init();
      deviceHandler.reset();
      deviceHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            TypedRefC e2 = (TypedRefC) e;
            fireDevice(this, e2);
            fireAll(this, e);
         }
      });

      labelHandler = new Iqp4Parser();
      labelHandler.initialize();
      labelHandler.reset();
      labelHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            if (e instanceof TypedRefL) {
               fireLocation(this, (TypedRefL) e);
            } else if (e instanceof TypedRefF) {
               fireSensor(this, (TypedRefF) e);
            }
            fireAll(this, e);
         }
      });

      dataHandler = new ItemListParser();
      dataHandler.init();
      dataHandler.reset();
      dataHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            if (e instanceof TypedRefA2) {
               fireSession(this, (TypedRefA2) e);
            } else if (e instanceof TypedRefE) {
               fireLabel(this, (TypedRefE) e);
            }
            fireAll(this, e);
         }
      });

      sensorHandler = new Iqp6Parser();
      sensorHandler.initialize();
      sensorHandler.reset();
      // Unlike the first six sub-parsers, the last four send events only to one typed visitor list
      // and never to fireAll.
      sensorHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            TypedRefH e2 = (TypedRefH) e;
            fireData(this, e2);
         }
      });

      gpsHandler = new Iqp7Parser();
      gpsHandler.initialize();
      gpsHandler.reset();
      gpsHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            TypedRefI e2 = (TypedRefI) e;
            fireStatus(this, e2);
         }
      });

      timeHandler = new Iqp8Parser();
      timeHandler.initialize();
      timeHandler.reset();
      timeHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            TypedRefJ e2 = (TypedRefJ) e;
            fireTime(this, e2);
         }
      });

      statusHandler = new PingParser();
      statusHandler.init();
      statusHandler.reset();
      statusHandler.addListener(new Listener() {
         @Override
         public void onEvent(Object o, MessageEvent e)
         {
            // Events from statusHandler are delivered to gpsVisitors through fireGps.
            TypedRefG e2 = (TypedRefG) e;
            fireGps(this, e2);
         }
      });

      // Entry order matches the dispatch states. Index i holds the sub-parser selected by state i
      // + 5; for example, index 3 is deviceHandler for state 8.
      handlers = new Resettable[10];

      handlers[0] = sessionHandler;
      handlers[1] = configHandler;
      handlers[2] = tagHandler;
      handlers[3] = deviceHandler;
      handlers[4] = labelHandler;
      handlers[5] = dataHandler;
      handlers[6] = sensorHandler;
      handlers[7] = gpsHandler;
      handlers[8] = timeHandler;
      handlers[9] = statusHandler;
      
   }

   /**
    * Each add method locks its list with the same monitor that the matching fire method holds
    * while iterating. A registration from another thread therefore waits until a dispatch pass
    * ends.
    */
   public void addSessionListener(Visitor2 visitor)
   {
      synchronized(sessionVisitors.getLock()) {
         sessionVisitors.add(visitor);
      }
   }

   public void addConfigListener(VisitorB visitor)
   {
      synchronized(configVisitors.getLock()) {
         configVisitors.add(visitor);
      }
   }

   public void addDeviceListener(VisitorC visitor)
   {
      synchronized(deviceVisitors.getLock()) {
         deviceVisitors.add(visitor);
      }
   }

   public void addTagListener(VisitorD visitor)
   {
      synchronized(tagVisitors.getLock()) {
         tagVisitors.add(visitor);
      }
   }

   /**
    * Registers on locationVisitors, the list that fireLocation walks for labelHandler's TypedRefL
    * events.
    */
   public void addStatusListener(VisitorL visitor)
   {
      synchronized(locationVisitors.getLock()) {
         locationVisitors.add(visitor);
      }
   }

   /**
    * Registers on commandVisitors, which tagHandler's events reach through fireCommand.
    */
   public void addTimeListener(VisitorM visitor)
   {
      synchronized(commandVisitors.getLock()) {
         commandVisitors.add(visitor);
      }
   }

   /**
    * Calls each general listener in registration order while holding the list's lock. The size is
    * read once, so a listener appended during the pass is not called until the next event.
    */
   public void fireAll(Object source, MessageEvent event)
   {
      Listener listener;
      synchronized(listeners.getLock()) {
         int length = listeners.size();
         for(int index = 0;
             index < length;
             index++) {
            listener = listeners.get(index);
            listener.onEvent(source, event);
         }
      }
   }

   /**
    * Same pattern as fireAll: visitors run in registration order under the list's lock. An
    * exception thrown by one visitor ends the pass for the visitors after it.
    */
   public void fireSession(Object source, TypedRefA2 event)
   {
      Visitor2 listener;
      synchronized(sessionVisitors.getLock()) {  
         int length = sessionVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            listener = sessionVisitors.get(index);
            listener.visit(source, event);
         }
      }
   }

   /**
    * Within this class, called only from sessionHandler's listener.
    */
   public void fireConfig(Object source, TypedRefB event)
   {
      VisitorB visitor;
      synchronized(configVisitors.getLock()) {   
         int length = configVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = configVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   public void fireDevice(Object source, TypedRefC event)
   {
      VisitorC visitor;
      synchronized(deviceVisitors.getLock()) { 
         int length = deviceVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = deviceVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   /**
    * Within this class, reached from configHandler's listener for TypedRefD events.
    */
   public void fireTag(Object source, TypedRefD event)
   {
      VisitorD visitor;
      synchronized(tagVisitors.getLock()) {
         int length = tagVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = tagVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   public void fireLabel(Object source, TypedRefE event)
   {
      VisitorE visitor;
      synchronized(labelVisitors.getLock()) {
         int length = labelVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = labelVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   public void fireSensor(Object source, TypedRefF event)
   {
      VisitorF visitor;
      synchronized(sensorVisitors.getLock()) {
         int length = sensorVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = sensorVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   /**
    * Within this class, reached from statusHandler's listener.
    */
   public void fireGps(Object source, TypedRefG event)
   {
      VisitorG visitor;
      synchronized(gpsVisitors.getLock()) { 
         int length = gpsVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = gpsVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   public void fireData(Object source, TypedRefH event)
   {
      VisitorH visitor;
      synchronized(dataVisitors.getLock()) {
         int length = dataVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = dataVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   /**
    * Within this class, reached from gpsHandler's listener.
    */
   public void fireStatus(Object source, TypedRefI event)
   {
      VisitorI visitor;
      synchronized(statusVisitors.getLock()) {
         int length = statusVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = statusVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   public void fireTime(Object source, TypedRefJ event)
   {
      VisitorJ visitor;
      synchronized(timeVisitors.getLock()) {
         int length = timeVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = timeVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   /**
    * Within this class, reached from configHandler's listener for TypedRefK events.
    */
   public void fireTagValue(Object source, TypedRefK event)
   {
      VisitorK visitor;
      synchronized(tagValueVisitors.getLock()) {
         int length = tagValueVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = tagValueVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   public void fireLocation(Object source, TypedRefL event)
   {
      VisitorL visitor;
      synchronized(locationVisitors.getLock()) {
         int length = locationVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = locationVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   public void fireCommand(Object source, TypedRefM event)
   {
      VisitorM visitor;
      synchronized(commandVisitors.getLock()) {
         int length = commandVisitors.size();
         for(int index = 0;
             index < length;
             index++) {
            visitor = commandVisitors.get(index);
            visitor.visit(source, event);
         }
      }
   }

   /**
    * Always returns true. Failures inside are absorbed by resetting and logging rather than
    * reported to the caller.
    */
   public boolean feed(char ch) 
   {
      boolean result;
      int temp;

      result = true;

      try {

         // parseChar sees every character, even while a sub-parser is active, so a header inside a
         // payload switches to a new sub-parser. Header characters before the final '|' are also
         // forwarded to the active sub-parser, because parseChar returns 0 for them.
         if ((temp = parseChar(ch)) != 0) {

            // The newly selected sub-parser is reset before its first payload character. The
            // closing '|' is consumed here and never forwarded.
            mainState.value = temp;

            switch (mainState.value) {
               case 5:
                  sessionHandler.reset();
                  break;
               case 6:
                  configHandler.reset();
                  break;
               case 7:
                  tagHandler.reset();
                  break;
               case 8:
                  deviceHandler.reset();
                  break;
               case 9:
                  labelHandler.reset();
                  break;
               case 10:
                  dataHandler.reset();
                  break;
               case 11:
                  sensorHandler.reset();
                  break;
               case 12:
                  gpsHandler.reset();
                  break;
               case 13:
                  timeHandler.reset();
                  break;
               case 14:
                  statusHandler.reset();
                  break;
            }

            return result;

         } else if ((temp = mainState.value) != 0) {

            // Forwards the character to the sub-parser chosen by the most recent header.
            switch (temp) {
               case 5:
                  if (sessionHandler.onChar(ch)) {
                     // note that no reset upon return needed

                  } else {

                     // A false return ends the frame. With mainState at 0, further characters are
                     // dropped until parseChar completes another header.
                     mainState.value = 0;

                  }
                  break;
               case 6:
                  if (configHandler.onChar(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
               case 7:
                  if (tagHandler.accept(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
               case 8:
                  if (deviceHandler.onChar(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
               case 9:
                  if (labelHandler.accept(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
               case 10:
                  if (dataHandler.onChar(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
               case 11:
                  if (sensorHandler.accept(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
               case 12:
                  if (gpsHandler.accept(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
               case 13:
                  if (timeHandler.accept(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
               case 14:
                  if (statusHandler.onChar(ch)) {
                     // note that no reset upon return needed

                  } else {

                     mainState.value = 0;

                  }
                  break;
            }

         }

      } catch (Exception ex) {

         // Any exception from a sub-parser or listener clears parsing state before logging, so the
         // next header starts from idle; result stays true.
         reset();

         Logger.logException(ex);

      }

      return result;

   }

   @Override
   public void reset()
   {
      // Returns both recognizers to idle, then resets the sub-parsers held in handlers entries 0
      // through 5.
      mainState.value = 0;

      pendingState.value = 0;

      for(int index = 0;
          index < 6;
          index++) {
         handlers[index].reset();
      }
   }

   /**
    * Returns the object created in setup. It is separate from the per-list monitors used by the
    * add and fire methods.
    */
   public Object getLock()
   {
      return lock;
   }

   private Iqp2Parser tagHandler;
   private Iqp4Parser labelHandler;
   private ItemListParser dataHandler;
   private Iqp6Parser sensorHandler;
   private Iqp7Parser gpsHandler;
   private Iqp8Parser timeHandler;
   private PingParser statusHandler;
   private Object lock;
   /**
    * Digits seen after "IQP|"; meaningful only while pendingState is 4.
    */
   private String numberBuffer;
   /**
    * The last nonzero value from parseChar, which selects the sub-parser that receives characters;
    * 0 means characters are dropped.
    */
   private IntSlot2 mainState;
   /**
    * Header recognizer progress, 0 to 4, advanced only by parseChar and cleared by reset.
    */
   private IntSlot2 pendingState;
   private TypedList<Listener> listeners;
   private TypedList<VisitorB> configVisitors;
   private TypedList<VisitorD> tagVisitors;
   private TypedList<VisitorK> tagValueVisitors;
   private TypedList<VisitorM> commandVisitors;
   private TypedList<VisitorC> deviceVisitors;
   private TypedList<VisitorL> locationVisitors;
   private TypedList<VisitorF> sensorVisitors;
   private TypedList<Visitor2> sessionVisitors;
   private TypedList<VisitorE> labelVisitors;
   private TypedList<VisitorH> dataVisitors;
   private TypedList<VisitorI> statusVisitors;
   private TypedList<VisitorJ> timeVisitors;
   private TypedList<VisitorG> gpsVisitors;
   /**
    * The same sub-parsers as the named fields, held by index so reset can loop over them.
    */
   private Resettable[] handlers;
   private AckParser sessionHandler;
   private SubscriptionParser configHandler;
   private StatusParser deviceHandler;
   
}
