/*
 * Request.RequestException subtype tying a failure message to the Request that failed.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

public class RequestFailedException extends Request.RequestException {
    public RequestFailedException(Request request, String message) {
        super(request, message);
    }
}
