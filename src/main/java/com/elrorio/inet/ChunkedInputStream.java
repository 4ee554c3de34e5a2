/*
 * Blocking InputStream that producer code fills with byte arrays through feed and consumers drain
 * with read. Every public method synchronizes on the stream, and wait/notifyAll in awaitData, feed
 * and close hand data from the writer to blocked readers. After close, reads still return the
 * queued bytes and then -1.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChunkedInputStream extends InputStream {

  /**
   * The list holds queued byte arrays in arrival order. Only the first one may be partly consumed,
   * and readPos indexes into it.
   */
  private final List chunks;
  private int readPos;
  private boolean closed;

  public ChunkedInputStream() {
    super();
    chunks = new ArrayList();
  }

  synchronized public void feed(byte[] input) {
    Assert.notNull(input);
    // Empty arrays are dropped, so every queued chunk has at least one byte. read() depends on
    // this when it indexes the first chunk at readPos.
    if (closed || input.length == 0)
      return;
    chunks.add(input);
    notifyAll();
  }

  @Override
  synchronized public int available() {
    int avail = 0;
    for (int i = 0, count = chunks.size(); i < count; i++) {
      byte[] chunk = (byte[])chunks.get(i);
      // Only the first chunk is reduced by readPos. For example, chunks of 10 and 5 bytes with
      // readPos 3 give 7 + 5 = 12.
      avail += (i == 0) ? chunk.length - readPos : chunk.length;
    }
    return avail;
  }

  @Override
  synchronized public int read() {
    if (!awaitData())
      return -1;
    int val = ((byte[])chunks.get(0))[readPos++] & 0xFF;
    discardConsumed();
    return val;
  }

  @Override
  synchronized public int read(byte[] buffer, int offset, int count) {
    Assert.isValidArray(buffer, offset, count);
    if (!awaitData())
      return -1;
    byte[] first = (byte[])chunks.get(0);
    int available = first.length - readPos;
    // A single call never crosses a chunk boundary. With chunks of 4 and 6 bytes and count 8, it
    // returns 4, and the next call starts on the 6-byte chunk.
    int actual = (count > available) ? available : count;
    System.arraycopy(first, readPos, buffer, offset, actual);
    readPos += actual;
    discardConsumed();
    return actual;
  }

  @Override
  synchronized public void close() {
    // Sets closed so that no further feeds are accepted, then wakes all readers blocked in
    // awaitData.
    closed = true;
    notifyAll();
  }

  private void discardConsumed() {
    byte[] first = (byte[])chunks.get(0);
    if (readPos >= first.length) {
      chunks.remove(0);
      readPos = 0;
    }
  }

  private boolean awaitData() {
    while (!closed && chunks.size() == 0) {
      try {
        // Exceptions from wait, including interruption, are ignored, and the loop checks its
        // condition again.
        wait();
      } catch (Exception ex) {}
    }
    return (chunks.size() > 0);
  }
}
