package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Tells a domain that its Sftp resource was deleted. */
public final class SftpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

  private final SftpResourceDescriptor descriptor;

  public SftpReverseProxyDeletedEvent(EventContext eventContext, SftpResourceDescriptor descriptor) {
    super(eventContext);
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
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
