package com.elrorio.inet.util;

/**
 * Finds the codec of a transfer encoding by its name: a Content-Transfer-Encoding value, or the
 * one-letter encoding of an encoded word ("B", "Q"). Identity encodings have none.
 */
public class CodecFactory {

    public static Codec getCodec(String name) {
        if (name == null) {
            return null;
        }
        name = name.trim();
        if (name.equalsIgnoreCase("base64") || name.equalsIgnoreCase("B")) {
            return new Base64();
        }
        if (name.equalsIgnoreCase("quoted-printable") || name.equalsIgnoreCase("Q")) {
            return new QuotedPrintable();
        }
        if (name.equalsIgnoreCase("x-uuencode") || name.equalsIgnoreCase("uuencode")
                || name.equalsIgnoreCase("x-uue")) {
            return new Uuencode();
        }
        return null;
    }
}
