/*
 * Carries a status string from a source to ClientListener.statusChanged; getStatus returns the
 * value exactly as passed.
 */
package com.elrorio.inet.events;

import java.util.EventObject;

public class StatusEvent2 extends EventObject {
  private String status;

  public StatusEvent2(Object source, String status) {
    super(source);
    this.status = status;
  }


  public String getStatus() {
    return status;
  }

}
