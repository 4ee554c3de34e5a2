package com.elrorio.inet;

public final class DigestWrapper implements ByteBuffer2 {
  private final com.elrorio.SHA1Digester d;
  public DigestWrapper() {
    this.d = new com.elrorio.SHA1Digester();
  }
  public int size() {
    return d.getDigestLength();
  }

  public void write(final byte b) {
    d.update(b);
  }

  public void write(final byte[] a) {
    d.update(a);
  }

  public void write(final byte[] a, final int offset, final int length) {
    d.update(a, offset, length);
  }

  public byte[] toByteArray() {
    return d.digest();
  }
  
  public void reset() {
    d.reset();
  }
}
