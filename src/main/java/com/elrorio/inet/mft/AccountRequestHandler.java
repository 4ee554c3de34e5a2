/*
 * Handler contract for AccountRequest. AccountRequest.accept calls handleAccountRequest and
 * returns its boolean as its own result.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountRequestHandler extends Request.RequestHandler {
  boolean handleAccountRequest(AccountRequest account, EventContext context)
    throws Request.RequestException;
}
