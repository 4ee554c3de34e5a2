package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.event.EventHandler;

/** A console request: start all domains. */
public final class StartDomainsEvent extends NamedEvent {

   public StartDomainsEvent(ClientSessionContext session) {
      super(session);
   }

   @Override
   public String getName() {
      return "startall";
   }

   @Override
   public String getParametersString() {
      return "";
   }

   @Override
   protected void accept(EventHandler handler) {
      ((StartDomainsEventHandler) handler).onStartDomains(this);
   }
}
