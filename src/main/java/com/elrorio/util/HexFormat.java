package com.elrorio.util;

/**
 * Binary data as hexadecimal digits, two a byte, the bytes apart by a separator.
 */
public class HexFormat implements BinaryDataFormat {

    private static final String DIGITS = "0123456789ABCDEF";

    private final String separator;

    /** A format with the bytes apart by a space. */
    public HexFormat() {
        this(" ");
    }

    public HexFormat(String separator) {
        Assert.notNull(separator);
        this.separator = separator;
    }

    public static String formatData(byte[] data) {
        return new HexFormat().format(data);
    }

    public static String formatData(byte[] data, String separator) {
        return new HexFormat(separator).format(data);
    }

    public static String formatData(byte[] data, int offset, int length) {
        return new HexFormat().format(data, offset, length);
    }

    public String format(byte[] data) {
        return format(data, 0, data.length);
    }

    public String format(byte[] data, int offset, int length) {
        Assert.isValidArray(data, offset, length);
        StringBuffer text = new StringBuffer(length * (2 + separator.length()));
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                text.append(separator);
            }
            text.append(DIGITS.charAt((data[i] >> 4) & 0x0F)).append(DIGITS.charAt(data[i] & 0x0F));
        }
        return text.toString();
    }

    public byte[] parse(String text) {
        String digits = separator.length() > 0 ? text.replace(separator, "") : text;
        Assert.isTrue(digits.length() % 2 == 0, "odd count of hex digits");
        byte[] data = new byte[digits.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            Assert.isTrue(high >= 0 && low >= 0, "not a hex digit");
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

}
