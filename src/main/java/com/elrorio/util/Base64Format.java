package com.elrorio.util;

import java.util.Base64;

/**
 * Binary data in Base64 (RFC 2045 alphabet); parsing skips line breaks.
 */
public class Base64Format implements BinaryDataFormat {

    public static String formatData(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] parseData(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    public String format(byte[] data) {
        return formatData(data);
    }

    public byte[] parse(String text) {
        return parseData(text);
    }

}
