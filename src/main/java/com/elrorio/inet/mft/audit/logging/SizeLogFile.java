/*
 * Decides rotation by file size. The base class names the file in use from today's date, and that
 * file is due for rotation as soon as it grows past a fixed byte limit.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;

/**
 * Creates a new file when a log file reaches a maximum file size.
 *
 */
public final class SizeLogFile
        extends DatedLogFile {

    private final long maxBytes;

    public SizeLogFile(String directory, long maxBytes) {
        super(directory);
        // A limit of 0 or less is checked by Assert.greater with the class-level message.
        Assert.greater(maxBytes, 0L, constants);
        this.maxBytes = maxBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    /**
     * The comparison is strict: with a limit of 1000, a 1000-byte file is not due but a 1001-byte
     * file is. A missing file has length 0 and is never due.
     */
    public boolean isRotationDue(File file) {
        return file.length() > maxBytes;
    }

    private static final String constants = xorDecode(
            toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 98);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] = (char)(chars[i] ^ (char) (i%5 == 0? 122 : i%5 == 1? 79 : i%5 == 2? 59 : i%5 == 3? 111 : 98));
        }
        return new String(chars).intern();
    }
}
