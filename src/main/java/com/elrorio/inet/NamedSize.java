/*
 * Immutable Marker that pairs a name, checked by Assert.isValidString, with a size that must be at
 * least 0. The constructor also reads AbstractEvent.toggled on entry and flips it after the checks
 * when it was set. If a check throws, the flip does not happen.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public final class NamedSize implements Marker {

    private String name;
    private long size;

    public NamedSize(String name, long size) {
        boolean flag = AbstractEvent.toggled;
        Assert.isValidString(name);
        // Rejects negative sizes, using text as the assertion message; 0 is allowed.
        Assert.greaterOrEqual(size, 0L, text);
        this.name = name;
        this.size = size;
        if (flag) {
            // Flips the shared flag only when it was set on entry, so a set flag ends up cleared.
            AbstractEvent.toggled = !AbstractEvent.toggled;
        } 
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
    
    /**
     * Assertion message built once when the class loads.
     */
    private static final String text;
    static {
        text = decode(decode(""));
    }
    
    /**
     * For a one-character string, XORs that character with 0x6d; other lengths are returned
     * unchanged.
     */
    private static char[] decode(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x6d;
        } 
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * string.
     */
    private static String decode(char[] ac) {
        int i = ac.length;
        char[] ac1 = ac;
        for (int j = 0; (i = ac1.length) > j; j++) {
            char[] ac2 = ac1;
            int k = j;
            char c = ac2[k];
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = '<';
                    break;
                case 1:
                    c1 = 'r';
                    break;
                case 2:
                    c1 = 'l';
                    break;
                case 3:
                    c1 = '7';
                    break;
                default:
                    c1 = 'm';
                    break;
            }
            ac2[k] = (char)(c ^ c1);
        }
        return new String(ac1).intern();
    }
}
