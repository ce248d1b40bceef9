package com.zenlaren.parser;

import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.f.list.TypedList;
import com.app.protocol.message.MessageBase;
import com.a.b.c.d.values.IntSlotB;
import com.app.core.log.Logger;

import java.io.ByteArrayOutputStream;

public class FrameCodec
   extends CodecBase 
   implements Resettable
{

   public void setup()
   {
      builder  = new MessageBase();
      state    = new IntSlotB();
      listeners = new TypedList<Listener>();
   }

   public void addListener(Listener listener)
   {
      synchronized(listeners.getLock()) {
         listeners.add(listener);
      }
   }

   public void fireAll(Object source, MessageEvent event)
   {
      Listener next;
      synchronized(listeners.getLock()) {
         int length = listeners.size();
         for(int index = 0;
             index < length;
             index++) {
            next = listeners.get(index);
            next.onEvent(source, event);
         }
      }
   }

   // Frame layout: "S21" STX type STX code STX (item STX)* ETX
   public boolean feed(char ch) 
   {

      switch (state.value) {
         case 0:
            if (ch == 'S') {
               state.value = 1;
            }
            return true;
         case 1:
            if (ch == '2') {
               state.value = 2;
            } else if (ch != 'S') {
               state.value = 0;
            }
            return true;
         case 2:
            if (ch == '1') {
               state.value = 3;
            } else if (ch == 'S') {
               state.value = 1;
            } else {
               state.value = 0;
            }
            return true;
         case 3:
            if (ch == '\u0002') {
               builder.reset();
               state.value = 4;
            } else if (ch == 'S') {
               state.value = 1;
            } else {
               state.value = 0;
            }
            return true;
         case 4:
            if (ch == '\u0002') {
               state.value = 5;
            } else {
               builder.setType(
                  new StringBuffer(
                     builder.getType()
                  ).append(ch)
                  .toString());
            }
            return true;
         case 5:
            if (ch == '\u0002') {
               text = "";
               state.value = 6;
            } else {
               builder.setCode(
                  new StringBuffer(
                     builder.getCode()
                  ).append(ch)
                  .toString());
            }
            return true;
         case 6:
            if (ch == '\u0002') {
               builder.addItem(text);
               text = "";
            } else if (ch == '\u0003') {
               fireAll(this, new MessageEvent(new MessageBase(builder)));
               state.value = 0;
            } else {
               text = new StringBuffer(text)
                       .append(ch)
                       .toString();
            }
            return true;
         default:
            state.value = 0;
            return true;
      }

   }

   public byte[] encode(Message2 message, int format) 
   {
      MessageBase frame;
      ByteArrayOutputStream output;
      String next;
      int length;

      frame = (MessageBase) message;

      output = new ByteArrayOutputStream();

      try {

         output.write("S21".getBytes("UTF-8"), 0, 3);
         output.write(2);
         output.write(frame.getType().getBytes("UTF-8"));
         output.write(2);
         output.write(frame.getCode().getBytes("UTF-8"));
         output.write(2);

         TypedList<String> items;
         items = new TypedList<String>(frame.getItems());
         length = frame.itemCount();
         for(int index = 0;
             index < length;
             index++) {
            next = items.get(index);
            output.write(next.getBytes("UTF-8"));
            output.write(2);
         }
         output.write(3);

      } catch (Exception ex) {

         Logger.logException(ex);

      }

      return output.toByteArray();
   }

   @Override
   public void reset()
   {
      builder.reset();

      state.value = 0;
   }

   private MessageBase builder;
   private IntSlotB state;
   private String text;

   private TypedList<Listener> listeners;

}
