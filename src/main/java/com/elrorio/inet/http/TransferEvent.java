/*
 * Event object describing a transfer step through a name, a byte count and a state code, with two
 * constants for start and end.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

public class TransferEvent extends EventObject {

  public static final int PROGRESS_START = 0;
  public static final int PROGRESS_END = 1;
  private String name;
  private long byteCount;
  private int state;

  /**
   * The state argument is not checked against the constants; any int is stored.
   */
  public TransferEvent(Object source, String s, long byteCount, int i) {
    super(source);
    state = 0;
    name = s;
    this.byteCount = byteCount;
    state = i;
  }

  public String getName() {
    return name;
  }

  public long getByteCount() {
    return byteCount;
  }

  public int getState() {
    return state;
  }
}
