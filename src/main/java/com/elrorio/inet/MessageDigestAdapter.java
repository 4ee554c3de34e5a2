/*
 * Wraps a java.security.MessageDigest, chosen by algorithm name and an optional provider, behind
 * ByteBuffer2; writes update the digest and toByteArray finishes it.
 */
package com.elrorio.inet;

import java.security.MessageDigest;

public class MessageDigestAdapter implements ByteBuffer2 {
  private final MessageDigest digest;
  
  public MessageDigestAdapter(final String suffix, final String postfix) {
    try {
      this.digest = postfix != null ? MessageDigest.getInstance(suffix, postfix) :
          MessageDigest.getInstance(suffix);
      
    } catch (final Exception e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public int size() {
    return digest.getDigestLength();
  }

  public void write(final byte b) {
    digest.update(b);
  }

  public void write(final byte[] a) {
    digest.update(a);
  }

  public void write(final byte[] a, final int offset, final int length) {
    digest.update(a, offset, length);
  }

  public byte[] toByteArray() {
    // MessageDigest.digest completes the hash and resets the digest, so a second call with no new
    // writes returns the hash of empty input.
    return digest.digest();
  }
  
  public void reset() {
    digest.reset();
  }
}
