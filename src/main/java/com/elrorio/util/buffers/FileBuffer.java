package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A {@link Buffer} that stores its data in a temporary file on disk.  Data written to this
 * buffer may be re-positioned for reading once it is written.
 *
 * @see MemoryBuffer
 * @see AdaptiveBuffer
 */
public class FileBuffer implements Buffer {

  private final static String[] strings = {
    fromXorChars(toXorChars("")),
    fromXorChars(toXorChars("")),
    fromXorChars(toXorChars("")),
    fromXorChars(toXorChars(""))
  };

  private final File file;
  private final RandomAccessFile data;

  private long readIndex, writeIndex;

  public FileBuffer() throws IOException {
    file = File.createTempFile(strings[2], strings[1]);
    file.deleteOnExit();
    data = new RandomAccessFile(file, strings[3]);
  }

  public int read() throws IOException {
    data.seek(readIndex);
    int result = data.read();
    if (result != -1) readIndex += 1;
    return result;
  }

  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    data.seek(readIndex);
    int result = data.read(b, off, len);
    if (result != -1) readIndex += result;
    return result;
  }

  public long available() {
    return writeIndex - readIndex;
  }

  public long getReadIndex() {
    return readIndex;
  }

  /**
   * This index is zero offset inclusive.  That is, a "read index" of 0 would position the stream to read
   * at the first byte written.
   */
  public void setReadIndex(long readIndex) {
    Assert.inRangeInclusive(readIndex, 0L, (writeIndex - 1), strings[0]);
    this.readIndex = readIndex;
  }

  public void write(int b) throws IOException {
    data.seek(writeIndex);
    data.write(b);
    writeIndex += 1;
  }

  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    data.seek(writeIndex);
    data.write(b, off, len);
    writeIndex += len;
  }

  public long getWriteIndex() {
    return writeIndex;
  }

  public void resetWrite() {
    writeIndex = 0;
  }

  public void close() {
    IOTools.close(data);
    file.delete();
  }

  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 5;
    }
    return chars;
  }

  private static String fromXorChars(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= ((i % 5) == 0) ? '&' :
              ((i % 5) == 1) ? '0' : ((i % 5) == 2) ? 0xF :
              ((i % 5) == 3) ? '\'' :
              5;
    }
    return new String(chars).intern();
  }
}
