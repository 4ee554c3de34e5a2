/*
 * Holds an immutable value made of a positive major number, a non-negative minor number, a name
 * and an optional description. It is built either from those parts or by parsing a string against
 * a regular expression with four capture groups. toString writes the prefix, then
 * "-major.minor-name", then a space and the description when one is present.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Message {

    private static final String PREFIX = decodeString(toXorChars(""));
    private static final char DASH = '-';
    private static final char DOT = '.';
    private static final char SPACE = ' ';
    private static final String PATTERN = decodeString(toXorChars(""));

    private final int major;
    private final int minor;
    private final String name;
    private final String description;

    public Message(int major, int minor, String msgAlias, String message) {
        // Range rule: major must be at least 1 and minor at least 0, and name must not be null;
        // description may be null.
        Assert.greater(major, 0L, MESSAGES[0]);
        this.major = major;
        Assert.greaterOrEqual(minor, 0L, MESSAGES[0]);
        this.minor = minor;
        Assert.notNull(msgAlias);
        this.name = msgAlias;
        this.description = message;
    }

    /**
     * Performs none of the range checks of the other constructor, so only the pattern limits the
     * values; the pattern is compiled again on every call.
     */
    public Message(String s) {
        Matcher m = Pattern.compile(PATTERN).matcher(s);
        Assert.isTrue(m.matches(), MESSAGES[1]);
        // Integer.parseInt throws NumberFormatException if a captured number exceeds the int
        // range.
        major = Integer.parseInt(m.group(1));
        minor = Integer.parseInt(m.group(2));
        name = m.group(3);
        description = m.group(4);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Example: major 2, minor 0, name "abc" and a null description give the prefix followed by
        // "-2.0-abc", with no trailing space.
        StringBuffer sb = new StringBuffer();
        sb.append(PREFIX);
        sb.append(DASH);
        sb.append(major);
        sb.append(DOT);
        sb.append(minor);
        sb.append(DASH);
        sb.append(name);
        if(description != null) {
            sb.append(SPACE);
            sb.append(description);
        }
        return sb.toString();
    }

    private static final String[] MESSAGES = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if(a.length == 1) {
            a[0] ^= 78;
        }
        return a;
    }

    // XOR-decodes an obfuscated string constant with a five-byte rolling key
    private static String decodeString(char[] c) {
        for(int i = 0, l = c.length; i < l; i++) {
            char b = c[i];
            switch(i % 5) {
            case 0:
                b ^= 27;
                break;
            case 1:
                b ^= 87;
                break;
            case 2:
                b ^= 28;
                break;
            case 3:
                b ^= 24;
                break;
            default:
                b ^= 78;
                break;
            }
            c[i] = b;
        }
        return new String(c).intern();
    }

}
