/*
 * Handler contract for EmptyRequest. The boolean returned by handle becomes the result of
 * EmptyRequest.accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface EmptyRequestHandler
  extends Request.RequestHandler {
  boolean handle(EmptyRequest request, EventContext context)
    throws Request.RequestException;

}
