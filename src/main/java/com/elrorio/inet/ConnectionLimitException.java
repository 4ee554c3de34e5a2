package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * Thrown when a connection is refused because a connection limit is reached.
 */
public class ConnectionLimitException extends Request.RequestException {

    public ConnectionLimitException(Request request, String message) {
        super(request, message);
    }
}
