/*
 * Writes the current time in milliseconds through a FileWriter2 created for the path in args[0]
 * and the first stored string. A RuntimeException from the write, or an empty args array, is
 * caught and reported on standard output as a message built from the class and two stored strings.
 * Checked exceptions are not caught and pass to the caller.
 */
package com.elrorio.inet.mft.management.server;

public class TimestampWriter {

    /**
     * Built once when the class loads; index 0 goes to the writer, and indexes 2 and 1 frame the
     * printed message.
     */
    private static final String[] encodedStrings = {
            decodeString(toDecodeChars("")),
            decodeString(toDecodeChars("")),
            decodeString(toDecodeChars(""))
    };

    public static void writeTimestamp(String[] args) throws Exception {
        try {
            FileWriter2 fileWriter = new FileWriter2(args[0], encodedStrings[0]);
            fileWriter.write(Long.valueOf(System.currentTimeMillis()));
        } catch (RuntimeException e) {
            System.out.println(encodedStrings[2] + TimestampWriter.class +
                    encodedStrings[1]);
        }
    }

    /**
     * Only a one-character input is changed here, by an XOR, before decodeString runs.
     */
    private static char[] toDecodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '[');
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeString(char[] value) {
        int len = value.length;
        for (int i = 0; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 'T';
                    break;
                case 1:
                    mask = 'I';
                    break;
                case 2:
                    mask = 'Y';
                    break;
                case 3:
                    mask = ',';
                    break;
                default:
                    mask = '[';
            }
            value[i] = (char) (value[i] ^ mask);
        }
        return new String(value).intern();
    }
}
