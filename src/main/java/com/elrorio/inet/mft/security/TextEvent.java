/*
 * An event that carries a non-null text message through the context's handlers; dispatch visits
 * every bound handler and then checks, through assertHandled, that one of them marked it handled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class TextEvent
    extends AbstractEvent {

  private final String message;

  public TextEvent(EventContext context,
                   String message) {
    super(context);
    Assert.notNull(message);
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Declared public here so handlers can mark the event handled.
   */
  @Override
  public void setHandled() {
    super.setHandled();
  }

  /**
   * Returns this, so a caller can dispatch and read the message in one expression.
   */
  public TextEvent dispatch()
      throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    // Handlers bound for this event must implement KeyExpiredHandler, or the cast fails.
    KeyExpiredHandler handler = (KeyExpiredHandler) eventHandler;
    handler.handle(this);
  }

}
