package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

final class StartDomainsCommand extends Command {

   StartDomainsCommand() {
      super("startall", "starts all domains");
   }

   public NamedEvent createEvent(ClientSessionContext session, String parameter) {
      return new StartDomainsEvent(session);
   }
}
