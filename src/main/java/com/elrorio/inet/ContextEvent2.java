/*
 * Base event bound to a ClientSessionContext. Both accessors cast the inherited context, and
 * dispatch runs the handlers without checking whether any of them acted.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

public abstract class ContextEvent2 extends AbstractEvent {

  protected ContextEvent2( ClientSessionContext context ) {
    super( context );
  }

  public ClientSessionContext getSessionContext() {
    return (ClientSessionContext) context;
  }

  @Override
  public ClientSessionContext getContext() {
    return (ClientSessionContext) context;
  }

  public void dispatch() {
    iterateHandlers();
  }
}
