/*
 * Callback for AccountRequest2; its boolean result is returned unchanged from the request's
 * accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountRequestHandler2 extends Request.RequestHandler {
    boolean handle(AccountRequest2 request, EventContext ctx) throws Request.RequestException;
}
