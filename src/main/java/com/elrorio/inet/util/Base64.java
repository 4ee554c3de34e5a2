package com.elrorio.inet.util;

/**
 * Base64 (RFC 2045) without line breaks; decoding passes over white space and other
 * characters outside the alphabet.
 */
public class Base64 implements Codec {

    public char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] text) {
        StringBuilder clean = new StringBuilder(text.length);
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/') {
                clean.append(c);
            }
        }
        if (clean.length() % 4 == 1) {
            clean.setLength(clean.length() - 1);
        }
        return java.util.Base64.getDecoder().decode(clean.toString());
    }
}
