package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request$RequestException;
import com.elrorio.util.event.Request$RequestHandler;

public interface ContextRequestHandler extends Request$RequestHandler {

    boolean handleRequest(AccountRequest2 request, EventContext context)
            throws Request$RequestException;
}
