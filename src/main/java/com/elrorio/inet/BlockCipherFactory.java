/*
 * Reports a block size and builds a ByteSink cipher from raw key bytes.
 */
package com.elrorio.inet;

public interface BlockCipherFactory {

  int getBlockSize();

  ByteSink createCipher(byte key[]);
}
