/*
 * Converts an AddressAndPort to and from a text form of six numbers: four address bytes, then the
 * high byte and the low byte of the port, joined by SEPARATOR. For bytes 192, 168, 0, 1 and port
 * 8080, the numbers are 192, 168, 0, 1, 31 and 144, because 31 × 256 + 144 = 8080. The private
 * constructor keeps this a static helper.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class TransportAddressFormat {

    public static String format(AddressAndPort address) {
        byte[] ip = address.getAddress();
        int port = address.getPort();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ip.length; i++){
            // Masking with 255 turns the signed byte into 0..255, so the byte -64 prints as 192.
            buffer.append(ip[i] & 255);
            buffer.append(SEPARATOR);
        }
        // Splits the port into its high byte and low byte. Port 8080 gives 31 and 144.
        buffer.append((port >> 8) & 255);
        buffer.append(SEPARATOR);
        buffer.append(port & 255);
        return buffer.toString();
    }

    public static AddressAndPort parse(String value) {
        String[] tokens = StringTools.split(value, SEPARATOR, false);
        // Exactly six tokens are required. Any other count fails the assertion before any number
        // is parsed.
        Assert.areEqual(tokens.length, (long) TOKEN_COUNT, strings);
        byte[] ip = new byte[ADDRESS_BYTES];
        for (int i = 0; i < ip.length; i++){
            // A non-numeric token throws NumberFormatException. The cast keeps the low eight bits,
            // so the token 192 becomes the byte -64.
            ip[i] = (byte) Integer.parseInt(tokens[i]);
        }
        // Rebuilds the port from tokens 4 and 5. The tokens 31 and 144 give 31 × 256 + 144 = 8080.
        int port = (Integer.parseInt(tokens[4]) << 8) | Integer.parseInt(tokens[5]);
        return new AddressAndPort(ip, port);
    }

    private TransportAddressFormat() {
    }

    private static final int ADDRESS_BYTES = 4;
    private static final int TOKEN_COUNT = 6;
    private static final String SEPARATOR = "";

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 68 : ((i % 5 == 1) ? 120 : ((i % 5 == 2) ? 68 : ((i % 5 == 3) ? 67 : 46)))));
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 46);
        }
        return chars;
    }

    private static final String strings = xorDecode(toXorChars(""));
}
