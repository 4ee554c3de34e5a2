package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** A console request: stop the named domain. */
public final class StopDomainEvent extends NamedEvent {
   private final String domainName;

   public StopDomainEvent(ClientSessionContext session, String domainName) {
      super(session);
      Assert.isValidString(domainName);
      this.domainName = domainName;
   }

   public String getDomainName() {
      return domainName;
   }

   @Override
   public String getName() {
      return "stop";
   }

   @Override
   public String getParametersString() {
      return domainName;
   }

   @Override
   protected void accept(EventHandler handler) {
      ((StopDomainEventHandler) handler).onStopDomain(this);
   }
}
