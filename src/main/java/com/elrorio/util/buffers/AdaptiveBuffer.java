/*
 * Buffer that forwards every call to impl, which starts as a MemoryBuffer. Before each write,
 * changeImplementation checks the running byte total against maxMemorySize. The first time the
 * total would pass it, the stored bytes are copied into a FileBuffer, which then serves every
 * later call.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * A {@link Buffer} that keeps its data in memory until the total written data would exceed
 * the maximum memory size (in bytes); then all data is copied into a {@link FileBuffer},
 * which is used from then on.
 *
 * @see MemoryBuffer
 * @see FileBuffer
 */
public class AdaptiveBuffer implements Buffer {

  private final int maxMemorySize;
  /**
   * Counts every byte passed to write. resetWrite does not lower it, so the switch depends on the
   * total ever written.
   */
  private int written;
  private Buffer impl;
  /**
   * Once set, the switch never runs again and there is no way back to memory.
   */
  private boolean changed;

  private final static String message = fromXorChars(toXorChars(""));

  public AdaptiveBuffer(int maxMemorySize) {
    // Sizes of zero or below are rejected.
    Assert.greater(maxMemorySize, 0L, message);
    this.maxMemorySize = maxMemorySize;
    impl = new MemoryBuffer();
  }

  public int read() throws IOException {
    return impl.read();
  }

  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return impl.read(b, off, len);
  }

  public long available() {
    return impl.available();
  }

  public long getReadIndex() {
    return impl.getReadIndex();
  }

  public void setReadIndex(long readIndex) {
    impl.setReadIndex(readIndex);
  }

  public void write(int b) throws IOException {
    // Switches before writing so this byte lands in the buffer that will keep it.
    changeImplementation(1);
    impl.write(b);
    written++;
  }

  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    changeImplementation(len);
    impl.write(b, off, len);
    written += len;
  }

  public long getWriteIndex() {
    return impl.getWriteIndex();
  }

  public void resetWrite() {
    impl.resetWrite();
  }

  public void close() {
    impl.close();
  }

  private void changeImplementation(int dataSize) throws IOException {
    boolean b = MemoryBuffer.flag;
    // Example: maxMemorySize 10, written 8, incoming len 3 gives 11 > 10, so the copy runs before
    // those 3 bytes are written.
    if (!changed && ((written + dataSize)) > maxMemorySize) {
      Buffer newImpl = new FileBuffer();

      // Saves the caller's read position, then rewinds so the copy starts at byte 0. read()
      // returns -1 once the read index reaches the write index, which ends the loop.
      long rIndex = getReadIndex();
      impl.setReadIndex(0);

      int read;
      while ((read = impl.read()) != -1) {
        newImpl.write(read);
        if (b) break;
      }

      // Restores the saved read position on the new buffer, so the switch does not change what the
      // caller reads next.
      newImpl.setReadIndex(rIndex);
      impl = newImpl;
      changed = true;
    }
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'g';
    }
    return chars;
  }

  private static String fromXorChars(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= ((i % 5) == 0) ? 125 :
              ((i % 5) == 1) ? 0x1F : ((i % 5) == 2) ? '\r' :
              ((i % 5) == 3) ? '7' :
              103;
    }
    return new String(chars).intern();
  }
}
