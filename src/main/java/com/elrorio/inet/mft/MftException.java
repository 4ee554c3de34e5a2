/*
 * General checked exception that offers the four standard Exception constructors and adds no state
 * of its own.
 */
package com.elrorio.inet.mft;

public class MftException
  extends Exception {
  public MftException() {
  }

  public MftException(String message) {
    super(message);
  }

  public MftException(String message, Throwable cause) {
    super(message, cause);
  }

  public MftException(Throwable cause) {
    super(cause);
  }
}
