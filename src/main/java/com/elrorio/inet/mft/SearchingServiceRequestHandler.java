/*
 * Handler side of SearchingServiceRequest: it returns whether it dealt with the request and may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

public interface SearchingServiceRequestHandler extends RequestHandler {
    boolean handle(SearchingServiceRequest request, EventContext context) throws RequestException;
}
