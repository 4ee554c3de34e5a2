/*
 * Request exception subtype that passes the failing request and its message straight to
 * Request.RequestException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Request;

public class RequestFailure extends Request.RequestException {
   public RequestFailure(Request request, String message) {
      super(request, message);
   }
}
