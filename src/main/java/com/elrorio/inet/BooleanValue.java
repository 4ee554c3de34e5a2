/*
 * Encodes booleans as a single byte, 1 for true and 0 for false, and reads any nonzero byte back
 * as true. Static helpers work on raw streams; instances wrap a value, with shared TRUE and FALSE
 * constants returned by valueOf, and compare and hash by that value alone.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanValue {
    /**
     * Reads through IntIO rather than IOTools; as with readBoolean, a byte of 2 or 255 also yields
     * true.
     */
    public static boolean readFlag(InputStream in) throws IOException {
        return IntIO.readUnsignedByte(in) != 0;
    }

    public static void writeFlag(boolean value, OutputStream out) throws IOException {
        IntIO.writeUnsignedByte(value ? 1 : 0, out);
    }

    public static boolean readBoolean(InputStream in) throws IOException {
        Assert.notNull(in);
        return IOTools.read(in) != 0;
    }

    /**
     * Returns one of the shared constants, never a new instance, so callers may compare these
     * results by identity.
     */
    public static BooleanValue valueOf(InputStream in) throws IOException {
        return readBoolean(in) ? TRUE : FALSE;
    }

    public static void writeBoolean(boolean value, OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write(value ? 1 : 0);
    }

    public static final int TRUE_VALUE = 1;

    /**
     * Text for toString, indexed 0 for false and 1 for true, built by xorDecode when the class
     * loads.
     */
    private static final String[] STRINGS = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    private static char[] toXorChars(String s) {
        char v[] = s.toCharArray();
        if (v.length == 1) {
            v[0] ^= 114;
        }
        return v;
    }

    /**
     * XORs each character with a key that repeats every five positions, then interns the resulting
     * string.
     */
    private static String xorDecode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= switch(i % 5) {
                case 0 -> 119;
                case 1 -> 32;
                case 2 -> 24;
                case 3 -> 32;
                default -> 114;
            };
        }
        return new String(v).intern();
    }

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value ? STRINGS[1] : STRINGS[0];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BooleanValue)) {
            return false;
        }

        BooleanValue b = (BooleanValue)o;
        return value == b.value;
    }

    @Override
    public int hashCode() {
        return value ? 1 : 0;
    }

    public void write(OutputStream out) throws IOException {
        writeBoolean(value, out);
    }

    public static final BooleanValue TRUE = new BooleanValue(true);
    public static final BooleanValue FALSE = new BooleanValue(false);

    private final boolean value;
}
