/*
 * Holds a phone number as a code, a number and an extension. The setters reject a null code or
 * number but accept a null extension. The three-argument and copy constructors both go through
 * those setters, so a copy runs the same null checks on the source's values. The no-argument
 * constructor skips them and leaves every field null.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public class Phone {

    private String code;
    private String number;
    private String extension;
    /**
     * Labels for toString; they are used in the order index 2, 1, 0.
     */
    private static final String[] strings = new String[]{
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };

    public Phone(String code, String number, String extension) {
        setCode(code);
        setNumber(number);
        setExtension(extension);
    }

    public Phone(Phone phone) {
        this(phone.code, phone.number, phone.extension);
    }

    public Phone() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        Assert.notNull(code);
        this.code = code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        Assert.notNull(number);
        this.number = number;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String toString() {
        // Each value is printed in single quotes after its label, and a brace closes the text; a
        // null extension prints as null.
        return strings[2] + code + '\'' + strings[1] + number + '\'' + strings[0] + extension + '\'' + '}';
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        // Only a one-char string is XORed here; any other length comes back as a plain char array.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 74);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char s[]) {
        int i = 0;
        // Each char is XORed in place with one of five fixed values chosen by its index modulo 5,
        // so the pattern repeats every five chars; the array is overwritten and the result
        // interned.
        for (int j = s.length; j > i; i++) {
            switch (i % 5) {
                case 0:
                    s[i] = (char) (s[i] ^ 59);
                    break;

                case 1:
                    s[i] = (char) (s[i] ^ 43);
                    break;

                case 2:
                    s[i] = (char) (s[i] ^ 87);
                    break;

                case 3:
                    s[i] = (char) (s[i] ^ 105);
                    break;

                default:
                    s[i] = (char) (s[i] ^ 74);
                    break;
            }
        }

        return new String(s).intern();
    }
}
