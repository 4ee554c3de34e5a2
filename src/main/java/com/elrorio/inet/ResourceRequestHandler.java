package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

/**
 * Request handler for <i>ResourceRequest</i> requests.
 */
public interface ResourceRequestHandler extends RequestHandler {

    /**
     * Handles a resource request.
     *
     * @param resource - the request to handle
     * @param context  - event context of the request
     * @throws RequestException - if the request cannot be handled
     */
    void handle(ResourceRequest resource, EventContext context) throws RequestException;
}
