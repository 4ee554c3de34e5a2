/*
 * Maps the file-type part of a POSIX mode word, or the leading character of an ls-style permission
 * string, onto one of eight shared constants. Both lookups compare against the constants in the
 * same fixed order and fall back to UNKNOWN when nothing matches. Each constant's label is built
 * at class load by running a string through stringToChars and then decodeChars.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

public class FileType {
    public static final FileType PIPE;
    public static final FileType CHAR_DEVICE;
    public static final FileType DIRECTORY;
    public static final FileType BLOCK_DEVICE;
    public static final FileType REGULAR_FILE;
    public static final FileType SYMLINK;
    public static final FileType SOCKET;
    public static final FileType UNKNOWN;
    /**
     * 61440 is 0xF000, the four file-type bits of a POSIX st_mode; every mode value given to the
     * constants below lies inside those bits.
     */
    protected static final int TYPE_MASK = 61440;
    private final int mode;
    private final char symbol;
    private final String label;
    /**
     * Message handed to Assert when fromSymbol receives an empty string.
     */
    private static final String lengthMessage = decodeChars(stringToChars(""));

    static {
        // Each constant pairs a type value with the single character ls shows for it. UNKNOWN
        // takes mode 0 and a space, so only the fallback paths produce it.
        PIPE = new FileType(4096, 'p', decodeChars(stringToChars("")));
        CHAR_DEVICE = new FileType(8192, 'c', decodeChars(stringToChars("")));
        DIRECTORY = new FileType(16384, 'd', decodeChars(stringToChars("")));
        BLOCK_DEVICE = new FileType(24576, 'b', decodeChars(stringToChars("")));
        REGULAR_FILE = new FileType(32768, '-', decodeChars(stringToChars("")));
        SYMLINK = new FileType(40960, 'l', decodeChars(stringToChars("")));
        SOCKET = new FileType(49152, 's', decodeChars(stringToChars("")));
        UNKNOWN = new FileType(0, ' ', decodeChars(stringToChars("")));
    }

    /**
     * Bits outside the mask are dropped before comparing. For example, 16877 (octal 040755) AND
     * 61440 gives 16384, which matches DIRECTORY. A masked value of 0, or any value with no
     * constant, such as 0xF000, yields UNKNOWN.
     */
    public static FileType fromMode(final int mode) {
        final int maskedMode = mode & FileType.TYPE_MASK;
        if (maskedMode == FileType.PIPE.getMode()) {
            return FileType.PIPE;
        }
        if (maskedMode == FileType.CHAR_DEVICE.getMode()) {
            return FileType.CHAR_DEVICE;
        }
        if (maskedMode == FileType.DIRECTORY.getMode()) {
            return FileType.DIRECTORY;
        }
        if (maskedMode == FileType.BLOCK_DEVICE.getMode()) {
            return FileType.BLOCK_DEVICE;
        }
        if (maskedMode == FileType.REGULAR_FILE.getMode()) {
            return FileType.REGULAR_FILE;
        }
        if (maskedMode == FileType.SYMLINK.getMode()) {
            return FileType.SYMLINK;
        }
        if (maskedMode == FileType.SOCKET.getMode()) {
            return FileType.SOCKET;
        }
        return FileType.UNKNOWN;
    }

    /**
     * Only the first character counts, so "drwxr-xr-x" yields DIRECTORY. A null or empty argument
     * is passed to Assert before charAt can run. A character with no constant, including a space,
     * yields UNKNOWN.
     */
    public static FileType fromSymbol(final String symbol) {
        Assert.notNull(symbol);
        Assert.greater(symbol.length(), 0L, FileType.lengthMessage);
        final char ch = symbol.charAt(0);
        if (ch == FileType.PIPE.getSymbol()) {
            return FileType.PIPE;
        }
        if (ch == FileType.CHAR_DEVICE.getSymbol()) {
            return FileType.CHAR_DEVICE;
        }
        if (ch == FileType.DIRECTORY.getSymbol()) {
            return FileType.DIRECTORY;
        }
        if (ch == FileType.BLOCK_DEVICE.getSymbol()) {
            return FileType.BLOCK_DEVICE;
        }
        if (ch == FileType.REGULAR_FILE.getSymbol()) {
            return FileType.REGULAR_FILE;
        }
        if (ch == FileType.SYMLINK.getSymbol()) {
            return FileType.SYMLINK;
        }
        if (ch == FileType.SOCKET.getSymbol()) {
            return FileType.SOCKET;
        }
        return FileType.UNKNOWN;
    }

    /**
     * Only the label is checked for null. Two instances may share a mode or symbol, but the
     * lookups only ever return the static constants.
     */
    protected FileType(final int mode, final char symbol, final String toString) {
        Assert.notNull(toString);
        this.mode = mode;
        this.symbol = symbol;
        this.label = toString;
    }

    public int getMode() {
        return this.mode;
    }

    public char getSymbol() {
        return this.symbol;
    }

    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Only a one-character input is changed, XORed with 'w'. Longer or empty input comes back as
     * its plain char array, which decodeChars then rewrites in place.
     */
    private static char[] stringToChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'w';
        }
        return chars;
    }

    /**
     * Each character is XORed in place with one of five key characters, chosen by its index mod 5,
     * so index 7 uses the third key. The result is interned, so equal outputs share one String
     * instance.
     */
    private static String decodeChars(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            final char[] array = chars;
            final int n2 = i;
            final char c = array[n2];
            char c2 = '\0';
            switch (i % 5) {
                case 0: {
                    c2 = '/';
                    break;
                }
                case 1: {
                    c2 = '\u001a';
                    break;
                }
                case 2: {
                    c2 = ';';
                    break;
                }
                case 3: {
                    c2 = 'A';
                    break;
                }
                default: {
                    c2 = 'w';
                    break;
                }
            }
            array[n2] = (char)(c ^ c2);
        }
        return new String(chars).intern();
    }
}
