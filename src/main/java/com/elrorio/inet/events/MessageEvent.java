package com.elrorio.inet.events;

import java.util.EventObject;

public class MessageEvent extends EventObject {
  private String message;

  //Constructor for the MessageEvent object
  public MessageEvent(Object source, String message) {
    super(source);
    this.message = message;
  }


  //Returns event message.
  public String getMessage() {
    return message;
  }

}
