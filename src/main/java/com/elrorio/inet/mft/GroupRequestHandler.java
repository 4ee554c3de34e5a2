/*
 * Handler contract for GroupRequest. Its boolean result is what GroupRequest.accept returns.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface GroupRequestHandler
  extends Request.RequestHandler {
  boolean handleGroupRequest(GroupRequest request, EventContext context)
    throws Request.RequestException;
}
