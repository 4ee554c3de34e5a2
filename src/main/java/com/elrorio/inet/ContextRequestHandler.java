/*
 * Request handler variant that receives an AccountRequest2 together with its EventContext and may
 * raise a RequestException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ContextRequestHandler extends Request.RequestHandler {

    boolean handleRequest(AccountRequest2 request, EventContext context)
            throws Request.RequestException;
}
