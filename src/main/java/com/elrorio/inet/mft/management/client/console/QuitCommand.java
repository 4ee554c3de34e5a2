package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

final class QuitCommand extends Command {

   QuitCommand() {
      super("quit", "closes the console");
   }

   public NamedEvent createEvent(ClientSessionContext session, String parameter) {
      return new QuitEvent(session);
   }
}
