/*
 * Request handler that processes a ServiceClassRequest within a given EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TbRequestHandler extends Request.RequestHandler {

    void processRequest(ServiceClassRequest request, EventContext context) throws Request.RequestException;
}
