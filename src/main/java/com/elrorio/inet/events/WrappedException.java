/*
 * Checked exception that can hold an underlying Exception, exposed through getException from
 * ExceptionWrapper; the one-argument constructor leaves that cause null.
 */
package com.elrorio.inet.events;

import com.elrorio.util.ExceptionWrapper;

public class WrappedException extends Exception implements ExceptionWrapper {
  private Exception cause;
  public static int lastCode;

  public WrappedException(String message) {
    super(message);
  }

  public WrappedException(String message, Exception cause) {
    this(message);
    this.cause = cause;
  }

  public Exception getException() {
    return cause;
  }

}
