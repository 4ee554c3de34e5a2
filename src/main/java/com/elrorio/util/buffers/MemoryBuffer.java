/*
 * In-memory buffer on a growable byte array. Writes append at writeIndex and grow the array when
 * it is full, while reads consume bytes from readIndex up to writeIndex. close drops the array,
 * and after that ensureOpen makes every read and write throw IOException.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

/**
 * An in-memory {@link Buffer} that reallocates its underlying byte array as needed.
 *
 * @see FileBuffer
 * @see AdaptiveBuffer
 */
public class MemoryBuffer implements Buffer {

  private final static String[] strings = {
    fromXorChars(toXorChars("")),
    fromXorChars(toXorChars(""))
  };

  /**
   * The array length is the capacity, and bytes from readIndex up to writeIndex are the unread
   * ones.
   */
  private byte[] data;
  private int readIndex, writeIndex;

  public MemoryBuffer(int size) {
    data = new byte[size];
  }

  public MemoryBuffer() {
    // Default capacity is 1024 bytes.
    this(1024);
  }

  public int read() throws IOException {
    ensureOpen();
    // Masking with 0xFF returns bytes as 0 to 255, so -1 can only mean no data is left.
    return available() > 0 ? ((int) (data[readIndex++]) & 0xFF) : -1;
  }

  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    boolean b1 = flag;
    ensureOpen();

    int av = (int) available();
    // Copies min(len, available). Example: with 3 bytes available and len 10, it copies 3 and
    // returns 3. With nothing available it copies nothing and returns -1.
    int read = (len > av) ? av : len;

    System.arraycopy(data, readIndex, b, off, read);
    readIndex += read;
    int ret = (av > 0) ? read : -1;

    if (b1) AbstractEvent.toggled = !AbstractEvent.toggled;

    return ret;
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
    // Accepts only 0 through writeIndex - 1, then narrows to int for array indexing.
    Assert.inRangeInclusive(readIndex, 0L, (writeIndex - 1), strings[0]);
    this.readIndex = (int) readIndex;
  }

  public void write(int b) throws IOException {
    ensureOpen();
    // A full array grows by its own length, so 1024 becomes 2048.
    if (free() == 0) reallocate(data.length);
    data[writeIndex++] = (byte) b;
  }

  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    boolean b1 = flag;
    ensureOpen();
    // Grows by exactly the shortfall. Example: capacity 1024, writeIndex 1000, len 50 leaves 24
    // free, so the array grows by 26 to 1050.
    if (free() < len) reallocate(len - free());
    System.arraycopy(b, off, data, writeIndex, len);
    writeIndex += len;
    if (AbstractEvent.toggled) flag = !b1;
  }

  public long getWriteIndex() {
    return writeIndex;
  }

  /**
   * Only rewinds the write position. The bytes stay in the array, and readIndex is not changed.
   */
  public void resetWrite() {
    writeIndex = 0;
  }

  public void close() {
    // available and the index getters still work after close, because they do not touch the array.
    data = null;
  }

  private int free() {
    return data.length - writeIndex;
  }

  private void reallocate(int freeReq) {
    // Copies the whole old array, not just the written part, keeping the bytes at the same
    // indexes.
    byte[] newData = new byte[data.length + freeReq];
    System.arraycopy(data, 0, newData, 0, data.length);
    data = newData;
  }

  private void ensureOpen() throws IOException {
    if (data == null) throw new IOException(strings[1]);
  }

  public static boolean flag;

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'k';
    }
    return chars;
  }

  private static String fromXorChars(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      // Same five-key cycle: index 5 (5 % 5 = 0) takes the first key again. The array is changed
      // in place.
      chars[i] ^= ((i % 5) == 0) ? 1 :
              ((i % 5) == 1) ? 0x10 : ((i % 5) == 2) ? '?' :
              ((i % 5) == 3) ? '=' :
              107;
    }
    return new String(chars).intern();
  }
}
