/*
 * Checked error thrown by PopStore operations, optionally keeping an underlying exception that
 * getException returns.
 */
package com.elrorio.inet.c;

import com.elrorio.util.ExceptionWrapper;

public class PopException extends Exception
  implements ExceptionWrapper
{
  private Exception e;
  /**
   * Copied into a local guard by many methods; PopStore.connect raises it by one when
   * AbstractEvent.toggled is set.
   */
  public static int counter = 0;

  public PopException(String message)
  {
    super(message);
  }

  public PopException(String message, Exception cause)
  {
    this(message);
    this.e = cause;
  }

  public Exception getException()
  {
    return this.e;
  }
}
