/*
 * Waits for the response to a numbered request. waitForResponse runs the registered handlers, and
 * one of them is expected to call setResponse, which stores the connection and marks the event
 * handled. assertHandled then checks that this happened.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class RequestResult extends AbstractHandledEvent {
  private final long requestId;

  /**
   * Stays null until setResponse runs; setResponse rejects null.
   */
  private MultiplexedConnection response;

  public RequestResult(ClientSessionContext session, long requestId) {
    super(session);
    this.requestId = requestId;
  }

  public long getRequestId() {
    return requestId;
  }

  public MultiplexedConnection getResponse() {
    return response;
  }

  public void setResponse(MultiplexedConnection response) {
    Assert.notNull(response);
    this.response = response;
    setHandled();
  }

  public RequestResult waitForResponse() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((StatusEventHandler2) handler).handleEvent(this);
  }
}
