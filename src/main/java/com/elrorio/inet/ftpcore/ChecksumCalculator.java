package com.elrorio.inet.ftpcore;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * <p>This class calculates a CRC32 checksum for an inputstream.</p>
 *
 */
public final class ChecksumCalculator {

  private static final int BUFFER_SIZE = 4096;


  /**
   * Computes the checksum for <code>inStream</code>.  
   * <code>inStream</code> will not be closed by this method.
   *
   * @param inStream the stream to read
   * @param totalBytes the number of bytes to include in the checksum
   * @return long the CRC32 value
   * @throws IOException if reading fails
   */
  public long computeChecksum(InputStream inStream, long totalBytes) throws IOException {
    CheckedInputStream checkedIn = new CheckedInputStream(inStream, new CRC32());
    byte[] buffer = new byte[BUFFER_SIZE];
    long remaining = totalBytes;
    long maxToRead = remaining > buffer.length ? buffer.length : remaining;

    for (int read = 0; (read = checkedIn.read(buffer, 0, (int)maxToRead)) != -1 && remaining > 0L;
         remaining -= (long)read, maxToRead = remaining > (long)buffer.length ? (long)buffer.length : remaining) {
    }

    return checkedIn.getChecksum().getValue();
  }

}
