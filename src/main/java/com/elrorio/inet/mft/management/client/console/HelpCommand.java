package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

final class HelpCommand extends Command {

   HelpCommand() {
      super("help", "lists the commands");
   }

   public NamedEvent createEvent(ClientSessionContext session, String parameter) {
      return new HandlerListEvent(session);
   }
}
