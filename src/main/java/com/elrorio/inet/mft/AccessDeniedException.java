package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

/**
 * A sign-in denied because the password breaks the domain's password rules
 * (minimum length, upper and lower case letters, digits, other characters).
 */
public class AccessDeniedException extends Request.RequestException {
  public AccessDeniedException(Request request, Integer minPasswordLength, boolean uppercaseRequired,
                               boolean lowercaseRequired, boolean numericRequired,
                               boolean nonAlphaNumericRequired) {
    super(request);
  }
}
