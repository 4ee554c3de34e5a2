/*
 * Abstract event carrying a reverse proxy's descriptor, name, host and port, which subclasses
 * supply; accept routes it to a Handler.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public abstract class ReverseProxyUpdatedEvent extends AbstractDomainEvent {

  /**
   * Shared static flag: when it is 0, the resource factories' createDirectory skips the
   * isDirectory check on a log directory it has just created.
   */
  public static int directoryCheckMode;

  protected ReverseProxyUpdatedEvent(EventContext eventContext) {
    super(eventContext);
  }

  public abstract ResourceDescriptor getReverseProxy();


  public abstract String getReverseProxyName();

  public abstract String getHost();

  public abstract int getPort();


  /**
   * The handler passed in must implement Handler, or the cast fails with a ClassCastException.
   */
  @Override
  protected void accept(EventHandler eventHandler) {
    ((Handler)eventHandler).handle(this);
  }

  public static interface Handler extends EventHandler {
    void handle(ReverseProxyUpdatedEvent event);
  }
}
