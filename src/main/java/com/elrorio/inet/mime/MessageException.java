package com.elrorio.inet.mime;

import com.elrorio.util.ExceptionWrapper;

/**
 * Signals that an error has occured while accessing MIME elements.
 */
public class MessageException extends Exception implements ExceptionWrapper {

  /**
   * The <code>Exception</code> which caused this 
   * <code>MessageException</code> to be thrown.
   */
  private Exception cause;

  /**
   * Creates a new <code>MessageException</code> object with the specified 
   * error message.
   * 
   * @param message the error message.
   */
  public MessageException(String message) {
    super(message);
  }

  /**
   * Creates a new <code>MessageException</code> object with the specified 
   * error message.
   * 
   * @param message the error message.
   * @param cause the <code>Exception</code> which caused this 
   *        <code>MessageException</code> to be thrown.
   */
  public MessageException(String message, Exception cause) {
    this(message);

    this.cause = cause;
  }

  /**
   * Returns the <code>Exception</code> which caused this 
   * <code>MessageException</code> to be thrown.  Returns null if the 
   * underlying cause of this exception is unknown.
   * 
   * @return the <code>Exception</code> which caused this 
   *         <code>MessageException</code> to be thrown.
   */
  public Exception getException() {
    return this.cause;
  }
}
