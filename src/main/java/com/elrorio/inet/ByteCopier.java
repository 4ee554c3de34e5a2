/*
 * Identity transform that copies bytes unchanged between arrays; its block size is Byte.SIZE,
 * which is 8.
 */
package com.elrorio.inet;

public final class ByteCopier implements BlockTransform {
  public int blockSize() {
    return Byte.SIZE;
  }

  public void transform(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
    System.arraycopy(input, inputOffset, output, outputOffset, length);
  }
}
