package com.elrorio.inet.mft.transport.web.common;

/**
 * The units a file size is shown in, each 1024 times the one before.
 */
public enum Size {
    Byte, Kilobyte, Megabyte, Gigabyte, Terabyte;

    /** The number of bytes in one of this unit. */
    public long value() {
        return 1L << (10 * ordinal());
    }

    /** The largest unit of which the size holds at least one (bytes for less than a kilobyte). */
    public static Size valueOf(long bytes) {
        Size[] sizes = values();
        for (int i = sizes.length - 1; i > 0; i--) {
            if (bytes >= sizes[i].value()) {
                return sizes[i];
            }
        }
        return Byte;
    }
}
