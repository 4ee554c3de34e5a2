package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Deletes the account of the given login from the domain's account store.
 */
public final class TemplateLookupEvent
  extends AbstractEvent {
  private final String name;

  public TemplateLookupEvent(EventContext context, String name) {
    super(context);
    Assert.notNull(name);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setHandled() {
    super.setHandled();
  }

  public TemplateLookupEvent fire()
    throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((ItemEventHandler)handler).onItemEvent(this);
  }
}
