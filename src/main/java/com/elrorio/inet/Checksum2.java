package com.elrorio.inet;

/**
 * Computes Adler-32 checksums.
 */
final class Checksum2 {

    private static final int ADLER_MODULUS = 65521;
    private static final int NMAX = 5552;

    long update(long adler, byte[] buffer, int offset, int length) {
        int allocationCount = ZConstants.allocationCount;
        if (buffer == null) {
            return 1L;
        }

        long s1 = adler & 0xffff;
        long s2 = adler >> 16 & 0xffff;
        while (length > 0) {
            int sixteenBlocks = length < NMAX ? length : NMAX;
            length -= sixteenBlocks;
            while (sixteenBlocks >= 16) {
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;

                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                s1 = s1 + (buffer[offset++] & 0xff);
                s2 = s2 + s1;
                sixteenBlocks -= 16;
                if (allocationCount != 0) {
                    break;
                }
            }
            if (sixteenBlocks != 0) {
                do {
                    s1 += buffer[offset++] & 0xff;
                    s2 += s1;
                } while (--sixteenBlocks != 0);
            }
            s1 %= ADLER_MODULUS;
            s2 %= ADLER_MODULUS;
            if (allocationCount != 0) {
                break;
            }
        }

        return s2 << 16 | s1;
    }

}
