package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * This handler process AccountRequest events.
 */
public interface RequestHandler extends Request.RequestHandler {

  /**
   * This method processes the specified AccountRequest.
   * @param event the request to process.
   * @param context the context of the request.
   * @return A boolean indicating whether the request was handled or not.
   * @throws Request.RequestException to indicate the request could not be handled.
   */
  public abstract boolean handle(AccountRequest event, EventContext context) throws
      Request.RequestException;

}
