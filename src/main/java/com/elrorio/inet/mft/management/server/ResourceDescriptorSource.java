/*
 * An event that gathers Class objects from its handlers. dispatch runs iterateHandlers, and accept
 * passes this event to each handler after casting it to RequestEventHandler; handlers contribute
 * through addClass, and getClasses returns them in the order added.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ResourceDescriptorSource
  extends AbstractEvent {
  private final List classes;

  public ResourceDescriptorSource(final EventContext context) {
    super(context);
    classes = new ArrayList();
  }

  public Class[] getClasses() {
    return (Class[]) classes.toArray(new Class[classes.size()]);
  }

  public void addClass(final Class c0) {
    Assert.notNull(c0);
    classes.add(c0);
  }

  /**
   * Returns this so that a caller can chain dispatch().getClasses().
   */
  public ResourceDescriptorSource dispatch() {
    iterateHandlers();

    return this;
  }

  /**
   * A handler bound to this event that is not a RequestEventHandler fails with a
   * ClassCastException.
   */
  @Override
  protected void accept(final EventHandler e0) {
    ((RequestEventHandler) e0).handleRequest(this);
  }
}
