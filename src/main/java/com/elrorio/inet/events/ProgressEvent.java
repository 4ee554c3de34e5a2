/*
 * Progress report for ClientListener.progressChanged, holding an int code plus total and done
 * counts. The constructor stores them as given with no range checks, so done may exceed total.
 */
package com.elrorio.inet.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
  private int code;
  private long total;
  private long done;

  //Constructor for the ProgressEvent object
  public ProgressEvent(Object source, int code, long total, long done) {
    super(source);
    this.code = code;
    this.total = total;
    this.done = done;
  }


  public long getTotal() {
    return total;
  }


  public long getDone() {
    return done;
  }


  public int getCode() {
    return code;
  }

}
