package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** Tells a domain that its WebDav resource was updated. */
public final class WebDavReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

  private final WebDavResourceDescriptor descriptor;

  public WebDavReverseProxyUpdatedEvent(EventContext eventContext, WebDavResourceDescriptor descriptor) {
    super(eventContext);
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public ResourceDescriptor getReverseProxy() {
    return descriptor;
  }

  public String getReverseProxyName() {
    return descriptor.getName();
  }

  public String getHost() {
    return descriptor.getHost();
  }

  public int getPort() {
    return descriptor.getPort();
  }
}
