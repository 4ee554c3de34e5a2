/*
 * Sums byte values, each taken as unsigned from 0 to 255, into a running long total; reset sets it
 * back to zero.
 */
package com.elrorio.util.tar;

public class Checksum implements java.util.zip.Checksum {

    private long value;


    /** @inheritDoc */
    public void update(int b) {
        // Masking with 0xFF makes the byte -1 add 255 instead of subtracting 1.
        value += b & 0xFF;
    }


    /** @inheritDoc */
    public void update(byte[] b, int off, int len) {
        // The flag is read once per call. While it is true, only the first byte of the range is
        // added.
        boolean swapFlag = FileEntry.swapFlag;
        for (int i = 0; i < len; i++) {
            value += b[off + i] & 0xFF;
            if (swapFlag) break;
        }
    }

    /** @inheritDoc */
    public long getValue() {
        return value;
    }

    /** @inheritDoc */
    public void reset() {
        value = 0L;
    }

}
