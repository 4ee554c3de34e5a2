/*
 * ByteSink that discards every write, always reports position 0 and ignores setPosition.
 */
package com.elrorio.inet;

public final class NullOutputBuffer implements ByteSink {

    public int getPosition() {
        return 0;
    }

    public void setPosition(int n) {
    }

    public void writeRange(byte[] buffer, int offset, int length) {
    }

    public void writeAll(byte[] buffer, int offset) {
    }
}
