/*
 * Exception that keeps the TransferSession it refers to, with a message built around that
 * session's timeout.
 */
package com.elrorio.inet.transfer;

/**
 * Exception raised for a session; the message includes the session timeout.
 */
public class ConnectionStateException extends InetWrapperException {

    private transient TransferSession session;

    /**
     * Both parts are built once at class load by decode(toChars(...)) and placed before and after
     * the timeout value.
     */
    private static final String[] messageParts = {decode(toChars("")),
            decode(toChars(""))};


    public ConnectionStateException(TransferSession session) {
        // The session must be non-null, because getTimeout is called while the superclass message
        // is being built.
        super(messageParts[0] + session.getTimeout() + messageParts[1]);
        this.session = session;
    }


    /**
     * The field is transient, so an exception restored by deserialization returns null here.
     */
    public TransferSession getSession() {
        return session;
    }


    private static char[] toChars(String aString) {
        final char[] chars = aString.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 61);
        return chars;
    }

    /**
     * Each char is XORed in place with a key chosen by its index mod 5, and the result is
     * interned; for a one-character input, toChars has already XORed it once with the fifth key's
     * value.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
