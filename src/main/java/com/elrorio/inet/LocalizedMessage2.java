/*
 * CodeMessage that adds a message text and a language tag, both required to be non-null. readFrom
 * reads a uint32 length, an int code and the two strings in charset s, then stores the length.
 * writeTo writes the superclass fields and then the two strings in the same order. toString builds
 * a description, and while debugEnabled is set each call also flips the shared
 * AbstractEvent.toggled flag.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalizedMessage2 extends CodeMessage {

    protected final String message;
    protected final String languageTag;

    /**
     * Public static and mutable; read once at the start of each toString call.
     */
    public static boolean debugEnabled;

    public static ProtocolMessage readFrom(InputStream in, String s) throws IOException {
        long length = UInt32.readValue(in);
        // Java evaluates the arguments left to right, so the code, the message and the tag are
        // read from the stream in that order.
        ProtocolMessage reply = new LocalizedMessage2(UInt32.readInt(in), LengthPrefixedIO.readString(in, s), LengthPrefixedIO.readString(in, s));
        reply.setLength(length);
        return reply;
    }

    public LocalizedMessage2(int code, String message, String languageTag) {
        super(code);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream out, String s) throws IOException {
        super.writeTo(out, s);
        // Written in the same order readFrom reads them: message, then language tag.
        LengthPrefixedIO.writeString(message, s, out);
        LengthPrefixedIO.writeString(languageTag, s, out);
    }

    @Override
    public String toString() {
        boolean flag2 = debugEnabled;
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        // strings[1] comes before the message and strings[0] before the language tag.
        buffer.append(strings[1]).append(message);
        buffer.append(strings[0]).append(languageTag).append("");
        String string = buffer.toString();
        if (flag2) {
            // A global side effect on every toString call while debugging is on; an even number of
            // calls leaves the flag as it was.
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return string;
    }
    
    private static final String[] strings;
    static {
        strings = new String[] { LocalizedMessage2.fromXorChars(LocalizedMessage2.toXorChars("")), 
            LocalizedMessage2.fromXorChars(LocalizedMessage2.toXorChars(""))};
    }
    
    /**
     * For a one-character string, XORs that character with 0x5a; other lengths are returned
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x5a;
        } 
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * string.
     */
    private static String fromXorChars(char[] ac) {
        int i = ac.length;
        char[] ac1 = ac;
        for (int j = 0; (i = ac1.length) > j; j++) {
            char[] ac2 = ac1;
            int k = j;
            char c = ac2[k];
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = '(';
                    break;
                case 1:
                    c1 = '/';
                    break;
                case 2:
                    c1 = '#';
                    break;
                case 3:
                    c1 = '+';
                    break;
                default:
                    c1 = 'Z';
                    break;
            }
            ac2[k] = (char)(c ^ c1);
        }
        return new String(ac1).intern();
    }
}
