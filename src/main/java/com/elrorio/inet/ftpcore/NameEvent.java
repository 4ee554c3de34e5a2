package com.elrorio.inet.ftpcore;

public class NameEvent extends ListingEvent {
   private String name;

   /**
    * Creates a new NameEvent object.
    *
    */
   public NameEvent(Object source, String name) {
      super(source);
      this.name = name;
   }

   /**
    * Method getName
    *
    * @return String
    */
   public String getName() {
      return name;
   }

   /**
    * This method dispatches the event to the event listener
    *
    */
   @Override
   public void dispatchTo(com.elrorio.inet.ftpcore.InetEventListener listener) {
      if(listener != null) {
         listener.onQuit(this);
      }
   }
}
