package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

final class StopDomainCommand extends Command {

   StopDomainCommand() {
      super("stop", "stops a domain: stop DOMAIN");
   }

   public NamedEvent createEvent(ClientSessionContext session, String parameter) {
      return parameter == null ? (NamedEvent) new HelpEvent(session) : new StopDomainEvent(session, parameter);
   }
}
