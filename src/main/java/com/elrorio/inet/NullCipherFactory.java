/*
 * Block cipher factory that reports block size 0 and returns a new NullOutputBuffer whatever key
 * bytes it is given.
 */
package com.elrorio.inet;

public final class NullCipherFactory implements BlockCipherFactory {
  public int getBlockSize() {
    return 0;
  }

  public ByteSink createCipher(byte[] bytes) {
    return new NullOutputBuffer();
  }
}
