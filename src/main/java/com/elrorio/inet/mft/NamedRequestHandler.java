/*
 * Handler contract for NamedRequest. Its boolean result is what NamedRequest.accept returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NamedRequestHandler
  extends Request.RequestHandler {
  boolean handle(NamedRequest parameters, EventContext context)
    throws Request.RequestException;

}
