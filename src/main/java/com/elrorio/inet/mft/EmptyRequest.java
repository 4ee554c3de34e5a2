/*
 * Request with no data of its own. accept forwards to EmptyRequestHandler.handle and returns its
 * result, and onNotHandled always throws RequestNotHandledException carrying this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class EmptyRequest implements Request<EmptyRequestHandler> {
  public boolean accept(EmptyRequestHandler handler, EventContext context)
    throws Request.RequestException {
    return handler.handle(this, context);
  }

  public void onNotHandled()
    throws Request.RequestException {
    throw new Request.RequestNotHandledException(this);
  }
}
