/*
 * Event passed to each Pop3Listener by PopStore.fireMessageRetrieved, carrying the parsed
 * EmailMessage, with the store as its source.
 */
package com.elrorio.inet.c;

import com.elrorio.inet.EmailMessage;

import java.util.EventObject;

public class MessageRetrievedEvent extends EventObject
{
  private EmailMessage message;

  public MessageRetrievedEvent(Object obj, EmailMessage message)
  {
    super(obj);
    this.message = message;
  }

  public EmailMessage getMessage()
  {
    return this.message;
  }
}
