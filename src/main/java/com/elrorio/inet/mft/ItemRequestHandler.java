/*
 * Handler contract whose handle method takes a TemplateLookupRequest and returns a boolean, and
 * may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ItemRequestHandler
  extends Request.RequestHandler {
  boolean handle(TemplateLookupRequest lookup, EventContext context)
    throws Request.RequestException;
}
