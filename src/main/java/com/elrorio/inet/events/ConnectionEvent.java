/*
 * Event object for ClientListener.connectionChanged that pairs the event source with an
 * EmailMessage value, which getConnection returns exactly as it was passed in.
 */
package com.elrorio.inet.events;

import com.elrorio.inet.EmailMessage;

import java.util.EventObject;

public class ConnectionEvent extends EventObject {
  private EmailMessage connection;

  //Constructor for the ConnectionEvent object
  public ConnectionEvent(Object source, EmailMessage connection) {
    super(source);
    this.connection = connection;
  }


  //Returns current connection.
  public EmailMessage getConnection() {
    return connection;
  }

}
