/*
 * Carries an error string from a source to ClientListener.errorReceived; getError returns it as
 * given, null included.
 */
package com.elrorio.inet.events;

import java.util.EventObject;

public class ErrorEvent2 extends EventObject {
  private String error;

  public ErrorEvent2(Object source, String error) {
    super(source);
    this.error = error;
  }


  public String getError() {
    return error;
  }

}
