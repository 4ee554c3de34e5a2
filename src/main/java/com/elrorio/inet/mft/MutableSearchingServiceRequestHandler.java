/*
 * Handler side of MutableSearchingServiceRequest: its boolean result is what accept returns, and
 * it may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface MutableSearchingServiceRequestHandler extends RequestHandler {
    boolean handle(MutableSearchingServiceRequest request, EventContext context) throws RequestException;
}
