/*
 * Callback for AccountPasswordRequest; its boolean becomes the request's accept result, and a
 * thrown RequestException propagates out of accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface PasswordRequestHandler extends Request.RequestHandler {
    boolean onPasswordRequest(AccountPasswordRequest request, EventContext ctx) throws Request.RequestException;
}
