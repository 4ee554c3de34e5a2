package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** A console request: start the named domain. */
public final class StartDomainEvent extends NamedEvent {
   private final String domainName;

   public StartDomainEvent(ClientSessionContext session, String domainName) {
      super(session);
      Assert.isValidString(domainName);
      this.domainName = domainName;
   }

   public String getDomainName() {
      return domainName;
   }

   @Override
   public String getName() {
      return "start";
   }

   @Override
   public String getParametersString() {
      return domainName;
   }

   @Override
   protected void accept(EventHandler handler) {
      ((StartDomainEventHandler) handler).onStartDomain(this);
   }
}
