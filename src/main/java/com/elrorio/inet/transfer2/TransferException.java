package com.elrorio.inet.transfer2;

import java.io.IOException;

/**
 * Represents exception thrown during transfer.
 */
public final class TransferException extends IOException {

//-------------------------------------------------
//              Initialization methods
//-------------------------------------------------

  /**
   * Initializes transfer exception.
   */
  public TransferException() {
  }

  /**
   * Initializes transfer exception with specified message.
   * @param msg exception message.
   */
  public TransferException(String msg) {
    super(msg);
  }

}
