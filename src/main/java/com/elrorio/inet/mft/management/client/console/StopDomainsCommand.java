package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

final class StopDomainsCommand extends Command {

   StopDomainsCommand() {
      super("stopall", "stops all domains");
   }

   public NamedEvent createEvent(ClientSessionContext session, String parameter) {
      return new StopDomainsEvent(session);
   }
}
