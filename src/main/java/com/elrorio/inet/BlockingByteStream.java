/*
 * An InputStream whose bytes arrive as whole blocks pushed in by setData, each block replacing
 * whatever was still unread. Readers wait in awaitData until the current block has bytes or close
 * is called. Reads, setData and close all synchronize on the instance, so the notifyAll in setData
 * and close wakes any waiting reader.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.ByteArrayStream;

import java.io.InputStream;

public final class BlockingByteStream extends InputStream {
  /**
   * Volatile so getSequence can read it without taking the lock that setData holds while replacing
   * the block.
   */
  private volatile long sequence = 1;
  private ByteArrayStream s = new ByteArrayStream();
  private boolean closed = false;
  final Connection2 connection;
  protected BlockingByteStream(final Connection2 connection) {
    super();
    this.connection = connection;
  }
  /**
   * Returns sequence of last received block.
   *
   * @return sequence of last received block
   */
  public long getSequence() {
    return sequence;
  }
  @Override
  public synchronized void close() {
    closed = true;
    notifyAll();
  }
  @Override
  public synchronized int available() {
    return s.available();
  }

  public synchronized void setData(final long seq, final byte[] b) {
    sequence = seq;
    s = new ByteArrayStream(b);

    notifyAll();
  }

  @Override
  public synchronized int read() {
    awaitData();
    return s.read();
  }

  @Override
  public synchronized int read(final byte[] buf, final int offset, final int length) {
    Assert.isValidArray(buf, offset, length);

    awaitData();
    return s.read(buf, offset, length);
  }

  protected synchronized void awaitData() {
    while (available() == 0 && !closed) {
      try {        
        wait();
        
      } catch (final InterruptedException e) {
        // Continue.
      }
    }
  }
}
