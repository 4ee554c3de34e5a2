/*
 * Request with no payload: accept returns the VisitRequestHandler's verdict, and onNotHandled
 * throws RequestNotHandledException carrying this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class VisitRequest implements Request<VisitRequestHandler> {
    public boolean accept(VisitRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
