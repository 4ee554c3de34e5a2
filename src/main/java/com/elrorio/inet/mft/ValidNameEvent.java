/*
 * Carries a name to handlers cast to ValidNameEventHandler. A handler shows that it took the event
 * by calling setHandled, and fire() then checks that flag with assertHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ValidNameEvent extends AbstractEvent {
  private final String name;

  public ValidNameEvent(EventContext context, String name) {
    super(context);
    // Uses Assert.isValidString where the other events use notNull, so the name is checked before
    // it is stored.
    Assert.isValidString(name);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setHandled() {
    super.setHandled();
  }

  public ValidNameEvent fire() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((ValidNameEventHandler) handler).handle(this);
  }
}
