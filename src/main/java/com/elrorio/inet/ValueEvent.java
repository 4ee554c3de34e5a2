/*
 * Represents a handled event that collects one long value from StatusEventHandler7 handlers.
 * dispatch runs the handlers and then asserts that one of them called setValue, which also marks
 * the event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ValueEvent extends AbstractHandledEvent {
   private Long value;

   public ValueEvent(ClientSessionContext context) {
      super(context);
   }

   public long getValue() {
      // Unboxing a value that was never set throws NullPointerException.
      return this.value;
   }

   public void setValue(long value) {
      this.value = new Long(value);
      // Setting the value marks the event handled, which is what assertHandled checks after
      // dispatch.
      this.setHandled();
   }

   public ValueEvent dispatch() {
      this.iterateHandlers();
      this.assertHandled();
      return this;
   }

   @Override
   protected void accept(EventHandler handler) {
      ((StatusEventHandler7) handler).onEvent(this);
   }
}
