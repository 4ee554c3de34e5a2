/*
 * An immutable request carrying a host, port and secure flag. It is dispatched to
 * ResourceRequestHandler targets, each of which receives the request together with its event
 * context.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;

public class ResourceRequest implements Request<ResourceRequestHandler> {
  private final String host;
  private final int port;
  private final boolean secure;

  public ResourceRequest(String hostname, int port, boolean secure) {
    // The hostname must not be null. The port is stored without any range check.
    Assert.notNull(hostname);
    host = hostname;
    this.port = port;
    this.secure = secure;
  }

  /**
   * Hands this request and the context to the target and returns false on every call.
   */
  public boolean accept(ResourceRequestHandler target, EventContext context) throws
    RequestException {
    target.handle(this, context);
    return false;
  }

  public void onNotHandled() throws RequestException {}

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public boolean isSecure() {
    return secure;
  }
}
