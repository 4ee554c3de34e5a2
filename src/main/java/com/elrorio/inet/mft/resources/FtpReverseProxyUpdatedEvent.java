package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** Tells a domain that its Ftp resource was updated. */
public final class FtpReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

  private final FtpResourceDescriptor descriptor;

  public FtpReverseProxyUpdatedEvent(EventContext eventContext, FtpResourceDescriptor descriptor) {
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
