package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.event.EventHandler;

/** A console request: stop all domains. */
public final class StopDomainsEvent extends NamedEvent {

   public StopDomainsEvent(ClientSessionContext session) {
      super(session);
   }

   @Override
   public String getName() {
      return "stopall";
   }

   @Override
   public String getParametersString() {
      return "";
   }

   @Override
   protected void accept(EventHandler handler) {
      ((StopDomainsEventHandler) handler).onStopDomains(this);
   }
}
