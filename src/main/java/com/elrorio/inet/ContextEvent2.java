package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

public abstract class ContextEvent2 extends AbstractEvent {

  protected ContextEvent2( ClientSessionContext context ) {
    super( context );
  }

  public ClientSessionContext getKernel() {
    return (ClientSessionContext) getContext();
  }

  public void dispatch() {
    iterateHandlers();
  }
}
