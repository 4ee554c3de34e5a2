package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

/**
 * A command the console understands: the word that starts it and the event it asks for.
 */
public abstract class Command {
   private final String name;
   private final String description;

   protected Command(String name, String description) {
      this.name = name;
      this.description = description;
   }

   public String getName() {
      return name;
   }

   public String getDescription() {
      return name + " - " + description;
   }

   /**
    * @param parameter the rest of the typed line, or <code>null</code> when there is none
    */
   public abstract NamedEvent createEvent(ClientSessionContext session, String parameter);
}
