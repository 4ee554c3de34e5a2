/*
 * Declares a byte destination whose write position can be read and moved.
 */
package com.elrorio.inet;

public interface ByteSink {

  public int getPosition();

  public void setPosition(int newPosition);

  public void writeRange(byte[] src, int srcOffset, int length);

  public void writeAll(byte[] src, int srcOffset);
}
