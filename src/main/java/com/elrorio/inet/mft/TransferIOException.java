/*
 * IOException subclass that links a cause with initCause.
 */
package com.elrorio.inet.mft;

import java.io.IOException;

public class TransferIOException
  extends IOException {
  public TransferIOException() {
  }

  public TransferIOException(String message) {
    super(message);
  }

  public TransferIOException(String message, Throwable cause) {
    this(message);
    initCause(cause);
  }

  /**
   * Leaves the message null, unlike IOException(Throwable), which takes its message from the
   * cause.
   */
  public TransferIOException(Throwable cause) {
    initCause(cause);
  }
}
