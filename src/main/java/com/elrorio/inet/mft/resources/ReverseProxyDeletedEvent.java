package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells a domain that one of its remote resources (reverse proxies) was deleted.
 */
public abstract class ReverseProxyDeletedEvent extends AbstractDomainEvent {

  protected ReverseProxyDeletedEvent(EventContext eventContext) {
    super(eventContext);
  }

  public abstract String getReverseProxyName();

  public abstract String getHost();

  public abstract int getPort();

  @Override
  protected void accept(EventHandler eventHandler) {
    ((Handler)eventHandler).handle(this);
  }

  public static interface Handler extends EventHandler {
    void handle(ReverseProxyDeletedEvent event);
  }
}
