package com.elrorio.inet;

import com.elrorio.ByteBuffer2;
import com.elrorio.DigestEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Helpers that read a limited number of bytes from a stream.
 */
public final class InputStreamUtils {
  private static final int bufferSize = 8192;

  /**
   * Computes the CRC32 checksum of at most count bytes read from the stream.
   *
   * @param inputStream stream to read.
   * @param count       maximum number of bytes to read.
   * @return the checksum value.
   * @exception IOException if an IO error occurs.
   */
  public static long checksum(InputStream inputStream, long count) throws IOException {
    CheckedInputStream checkedInputStream = new CheckedInputStream(inputStream, new CRC32());
    byte[] buffer = new byte[bufferSize];
    long len = (buffer.length > count) ? count : buffer.length;
    int read;
    while((read = checkedInputStream.read(buffer, 0, (int) len)) != -1) {
      if(count <= 0) {
        break;
      }
      count -= read;
      len = (buffer.length > count) ? count : buffer.length;
    }
    return checkedInputStream.getChecksum().getValue();
  }

  /**
   * Reads at most offset bytes from the stream into a new DigestEngine.
   *
   * @param inputStream stream to read.
   * @param offset      maximum number of bytes to read.
   * @return the result of the buffer.
   * @exception IOException if an IO error occurs.
   */
  public static byte[] readBytes(InputStream inputStream, long offset) throws IOException {
    return readBytesTo(inputStream, offset, new DigestEngine());
  }

  /**
   * Writes at most offset bytes read from the stream to the output buffer
   * and returns the buffer's result.
   *
   * @param inputStream stream to read.
   * @param offset      maximum number of bytes to read.
   * @param outBuffer   buffer that receives the bytes.
   * @return byte array.
   * @throws IOException if an IO error occurs.
   */
  public static byte[] readBytesTo(InputStream inputStream, long offset,
      ByteBuffer2 outBuffer) throws IOException {
    byte[] buffer = new byte[bufferSize];
    long len = (buffer.length > offset) ? offset : buffer.length;
    int read;
    while((read = inputStream.read(buffer, 0, (int) len)) != -1) {
      if(offset <= 0) {
        break;
      }
      offset -= read;
      len = (buffer.length > offset) ? offset : buffer.length;
      outBuffer.writeRange(buffer, 0, read);
    }
    return outBuffer.toByteArray();
  }
}
