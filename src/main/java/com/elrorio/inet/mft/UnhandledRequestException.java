/*
 * RequestException that passes the given request to its superclass constructor.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

public class UnhandledRequestException extends Request.RequestException {
  public UnhandledRequestException(Request request) {
    super(request);
  }
}
