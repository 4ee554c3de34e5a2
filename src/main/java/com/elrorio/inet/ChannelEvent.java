/*
 * Abstract base for session events that carry a fixed timestamp; fire wraps the event in a new
 * ServiceEvent and fires that instead.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

abstract public class ChannelEvent extends NamedEvent {

  public static long readTimestamp(ClientSessionContext session) {
    ValueEvent event = new ValueEvent(session).dispatch();
    return event.getValue();
  }

  protected static final int LIMIT = 10;

  protected final long timestamp;

  /**
   * Caps values at LIMIT: clamp(15) and clamp(10) give 10, clamp(3) gives 3, and values below
   * LIMIT, negatives included, pass through unchanged.
   */
  protected static int clamp(int data) {
    return data >= LIMIT ? LIMIT : data;
  }

  protected ChannelEvent(ClientSessionContext session, long timestamp) {
    super(session);
    this.timestamp = timestamp;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void fire() {
    try {
      new ServiceEvent(getSession(), this).fire();
    } catch (HandleException e) {
    }
  }
}
