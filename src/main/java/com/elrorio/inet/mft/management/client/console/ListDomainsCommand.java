package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

final class ListDomainsCommand extends Command {

   ListDomainsCommand() {
      super("domains", "lists the domains");
   }

   public NamedEvent createEvent(ClientSessionContext session, String parameter) {
      return new ConsoleCommand(session);
   }
}
