/*
 * Callback contract that ConnectionRequest.accept invokes with the request and its event context.
 */
package com.elrorio.inet.ftpsession;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionRequestHandler
        extends Request.RequestHandler
{
    void handleConnectionRequest(ConnectionRequest connectionRequest, EventContext context) throws Request.RequestException;
}
