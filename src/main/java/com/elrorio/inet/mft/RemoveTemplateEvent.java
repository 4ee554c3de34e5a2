package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Removes the account template of the given name from the domain.
 */
public final class RemoveTemplateEvent extends AbstractEvent {
  private final String name;

  public RemoveTemplateEvent(EventContext context, String name) {
    super(context);
    Assert.notNull(name);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public RemoveTemplateEvent fire() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((TemplateManager) handler).handle(this);
  }
}
