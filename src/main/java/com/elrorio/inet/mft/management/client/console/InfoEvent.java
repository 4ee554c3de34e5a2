package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.event.EventHandler;

/** A console request: a line that names no known command. */
public final class InfoEvent extends NamedEvent {

   public InfoEvent(ClientSessionContext session) {
      super(session);
   }

   @Override
   public String getName() {
      return "info";
   }

   @Override
   public String getParametersString() {
      return "";
   }

   @Override
   protected void accept(EventHandler handler) {
      ((InfoEventHandler) handler).onInfo(this);
   }
}
