/*
 * Adapts a SHA1Digester to the ByteBuffer2 interface by forwarding each write, size, toByteArray
 * and reset call to the matching digester method.
 */
package com.elrorio.inet;

public final class DigestWrapper implements ByteBuffer2 {
  private final com.elrorio.SHA1Digester d;
  public DigestWrapper() {
    this.d = new com.elrorio.SHA1Digester();
  }
  public int size() {
    return d.size();
  }

  public void write(final byte b) {
    d.writeByte(b);
  }

  public void write(final byte[] a) {
    d.writeBytes(a);
  }

  public void write(final byte[] a, final int offset, final int length) {
    d.writeRange(a, offset, length);
  }

  public byte[] toByteArray() {
    return d.toByteArray();
  }
  
  public void reset() {
    d.clear();
  }
}
