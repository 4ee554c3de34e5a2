/*
 * Event carrying a non-null text. fire passes the event to each handler that iterateHandlers
 * visits.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TextEvent extends AbstractEvent {

  private final String text;


  public TextEvent(EventContext context, String text) {
    super(context);
    Assert.notNull(text);
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void fire() {
    iterateHandlers();
  }

  /**
   * Every handler reached here must be a StatusEventHandler, or the cast throws
   * ClassCastException.
   */
  protected void accept(EventHandler eventHandler) {
    ((StatusEventHandler) eventHandler).handleEvent(this);
  }
}
