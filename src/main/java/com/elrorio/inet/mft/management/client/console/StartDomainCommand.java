package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

final class StartDomainCommand extends Command {

   StartDomainCommand() {
      super("start", "starts a domain: start DOMAIN");
   }

   public NamedEvent createEvent(ClientSessionContext session, String parameter) {
      return parameter == null ? (NamedEvent) new HelpEvent(session) : new StartDomainEvent(session, parameter);
   }
}
