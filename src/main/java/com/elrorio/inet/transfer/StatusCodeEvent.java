/*
 * Event that carries a status message and an integer code; toString places them between two fixed
 * parts built once at class load.
 */
package com.elrorio.inet.transfer;

import java.util.EventObject;

/**
 * Status code event
 */
public class StatusCodeEvent extends EventObject {
    
    private String message;
    private int code;

    /**
     * Filled by decode(toChars(...)) during class initialization; c[0] goes before the message and
     * c[1] before the code.
     */
    private static final String[] c = {decode(toChars("")), decode(toChars(""))};
    
    
    public StatusCodeEvent(Object aSource, String aMessage, int aCode) {
        super(aSource);
        message = aMessage;
        code = aCode;
    }
    
    
    public String getMessage() {
        return message;
    }
    
    public int getCode() {
        return code;
    }
    
    @Override
    public String toString() {
        // A null message is concatenated as the text null, and the code is appended in decimal.
        return c[0] + message + c[1] + code;
    }

    private static char[] toChars(String aString) {
        final char[] chars = aString.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 37);
        return chars;
    }

    /**
     * Decodes in place by XORing each char with one of five keys chosen by its index mod 5, then
     * interns the string so equal results share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
