package com.elrorio.inet.ftpcore;

import java.util.Enumeration;

public class ListingEvent2 extends ListingEvent {
   private Enumeration entries;

   /**
    * Creates a new ListingEvent2 object.
    *
    */
   public ListingEvent2(Object source, Enumeration entries) {
      super(source);
      this.entries = entries;
   }

   /**
    * Method getEntries
    *
    * @return Enumeration
    */
   public Enumeration getEntries() {
      return entries;
   }

   /**
    * Method dispatchTo
    *
    * @param listener InetEventListener
    */
   @Override
   public void dispatchTo(InetEventListener listener) {
      if(listener != null) {
         listener.onProgress(this);
      }
   }
}
