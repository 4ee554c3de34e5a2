package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.event.EventHandler;

/** A console request: a known command given without its parameter. */
public final class HelpEvent extends NamedEvent {

   public HelpEvent(ClientSessionContext session) {
      super(session);
   }

   @Override
   public String getName() {
      return "help";
   }

   @Override
   public String getParametersString() {
      return "";
   }

   @Override
   protected void accept(EventHandler handler) {
      ((HelpEventHandler) handler).onHelp(this);
   }
}
