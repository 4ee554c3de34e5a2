/*
 * Holds one read/write/execute permission triad as three booleans and converts it between a 3-bit
 * value (read 4, write 2, execute 1) and a three-character form such as "rw-". The int constructor
 * and getBits reverse each other for values 0 to 7. The String constructor and toString reverse
 * each other for any valid triad text.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public final class Digit {

    /**
     * These bit weights match one octal digit of a Unix mode, so rwx is 4 | 2 | 1 = 7 and r-x is 4
     * | 1 = 5.
     */
    private static final int READ_BIT = 0x04;
    private static final int WRITE_BIT = 0x02;
    private static final int EXECUTE_BIT = 0x01;

    private static final char READ_CHAR = 'r';
    private static final char WRITE_CHAR = 'w';
    private static final char EXECUTE_CHAR = 'x';
    private static final char NO_PERMISSION_CHAR = '-';

    private final boolean readable;
    private final boolean writable;
    private final boolean executable;
    
    private static final String[] encodedStrings = {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};

    public Digit(boolean readable, boolean writable, boolean executable) {
        this.readable = readable;
        this.writable = writable;
        this.executable = executable;
    }

    /**
     * Only the low three bits are tested and higher bits are ignored, so 10 (binary 1010) yields
     * -w-.
     */
    public Digit(int bits) {
        this.readable = (bits & READ_BIT) != 0;
        this.writable = (bits & WRITE_BIT) != 0;
        this.executable = (bits & EXECUTE_BIT) != 0;
    }

    /**
     * The text must have at least three characters, each holding its own letter or '-' in r, w, x
     * order. A wrong letter in a position, such as "w--", fails an assertion. Characters after the
     * third are not checked, so "r-xyz" parses as r-x.
     */
    public Digit(String text) {
        int counter = FileAttribute.counter;
        Assert.notNull(text, encodedStrings[0]);
        Assert.greaterOrEqual(text.length(), 3, encodedStrings[2]);
        Assert.isTrue((text.charAt(0) == READ_CHAR) || (text.charAt(0) == NO_PERMISSION_CHAR), encodedStrings[1] + text);
        Assert.isTrue((text.charAt(1) == WRITE_CHAR) || (text.charAt(1) == NO_PERMISSION_CHAR), encodedStrings[1] + text);
        Assert.isTrue((text.charAt(2) == EXECUTE_CHAR) || (text.charAt(2) == NO_PERMISSION_CHAR), encodedStrings[1] + text);

        this.readable = text.charAt(0) == READ_CHAR;
        this.writable = text.charAt(1) == WRITE_CHAR;
        this.executable = text.charAt(2) == EXECUTE_CHAR;
        if (counter != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public boolean getReadable() {
        return readable;
    }

    public boolean getWritable() {
        return writable;
    }

    public boolean getExecutable() {
        return executable;
    }

    /**
     * Only set permissions contribute their weight, so readable plus executable gives 4 | 0 | 1 =
     * 5.
     */
    public int getBits() {
        return (readable ? READ_BIT : 0) | (writable ? WRITE_BIT : 0) | (executable ? EXECUTE_BIT : 0);
    }

    @Override
    public String toString() {
        // The result always has three characters, with '-' standing in for each missing
        // permission, which is the layout the String constructor parses.
        StringBuffer buffer = new StringBuffer();

        buffer.append(readable ? READ_CHAR : NO_PERMISSION_CHAR);
        buffer.append(writable ? WRITE_CHAR : NO_PERMISSION_CHAR);
        buffer.append(executable ? EXECUTE_CHAR : NO_PERMISSION_CHAR);

        return buffer.toString();
    }
    
    private static char[] xorChars(String in) {
        char[] chars = in.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 29;
        }
        return chars;
    }
    
    private static String xorString(char[] in) {
        int len = in.length;
        char[] chars = in;
        for(int i = 0; i < len; i++){
            switch(i%5){
                case 0:
                    chars[i] ^= 5;break;
                case 1:
                    chars[i] ^= 'J';break;
                case 2:
                    chars[i] ^= '<';break;
                case 3:
                    chars[i] ^= '{';break;
                default:
                    chars[i] ^= 29;
            }
        }
        return new String(chars).intern();
    }
}
