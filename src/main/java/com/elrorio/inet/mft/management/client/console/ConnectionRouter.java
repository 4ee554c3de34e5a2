package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Turns the lines typed on the console into requests, and writes the answers back.
 * A line starts with a command's name (see {@link Command}); the rest of it is the command's parameter.
 */
final class ConnectionRouter {
   private BufferedReader reader;

   NamedEvent createEvent(ClientSessionContext session) throws IOException {
      if(reader == null)
         reader = new BufferedReader(new InputStreamReader(session.getConnection().getInputStream()));
      String line = reader.readLine();
      if(line == null)
         return new QuitEvent(session);

      line = line.trim();
      int space = line.indexOf(' ');
      String name = space < 0 ? line : line.substring(0, space);
      String parameter = space < 0 ? null : line.substring(space + 1).trim();
      Object command = session.getAttribute(name.toUpperCase());
      if(!(command instanceof Command))
         return new InfoEvent(session);
      return ((Command) command).createEvent(session, parameter);
   }

   void route(MessageEvent message) throws IOException {
      OutputStream out = message.getSession().getConnection().getOutputStream();
      out.write((message.getMessage() + System.getProperty("line.separator")).getBytes());
      out.flush();
   }
}
