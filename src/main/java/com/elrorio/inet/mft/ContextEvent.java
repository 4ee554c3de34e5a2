/*
 * Announces a change to one remote file. fire() runs each handler cast to ItemChangeHandler and
 * returns the event without checking whether any handler set it handled.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ContextEvent extends AbstractEvent {
  private final RemoteFileInfo target;

  public ContextEvent(EventContext context, RemoteFileInfo target) {
    super(context);
    Assert.notNull(target);
    this.target = target;
  }

  public RemoteFileInfo getTarget() {
    return target;
  }

  /**
   * Overrides the inherited setHandled publicly so that handlers can call it, and adds no
   * behaviour of its own.
   */
  public void setHandled() {
    super.setHandled();
  }

  public ContextEvent fire() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((ItemChangeHandler) handler).onItemChange(this);
  }
}
