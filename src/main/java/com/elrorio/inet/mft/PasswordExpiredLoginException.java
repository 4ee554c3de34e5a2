package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

/**
 * A sign-in denied because the account's password is older than the domain allows.
 */
public class PasswordExpiredLoginException extends UnhandledRequestException {
  public PasswordExpiredLoginException(Request request) {
    super(request);
  }
}
