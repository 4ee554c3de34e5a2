/*
 * Encoding for data transfer that copies bytes between streams in either direction and reports
 * through a TransferEvent.
 */
package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

public interface TransferMode {

  boolean isStreamable();

  void transferCompressed(InputStream data, OutputStream destination, TransferEvent event);

  void transferDecompressed(InputStream source, OutputStream data, TransferEvent event);
}
