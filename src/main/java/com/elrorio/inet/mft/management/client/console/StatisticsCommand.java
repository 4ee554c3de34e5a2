package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

final class StatisticsCommand extends Command {

   StatisticsCommand() {
      super("stats", "shows the statistics of a domain: stats DOMAIN");
   }

   public NamedEvent createEvent(ClientSessionContext session, String parameter) {
      return parameter == null ? (NamedEvent) new HelpEvent(session) : new StringParamEvent(session, parameter);
   }
}
