/*
 * Negotiates TLS with messages[1], then checks the SSL handler before running the parent's login.
 * It then sends the protection buffer size and asks for private protection, retrying with clear
 * protection if that request fails. messages[0] is the text of the exception thrown when the
 * handler check fails.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;

class FallbackHandshake extends DefaultHandshake {

    private static final String[] messages = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Passes null through the parent's tag constructor, because the parent's no-argument
     * constructor is private.
     */
    private FallbackHandshake() {
        super(null);
    }

    /**
     * Negotiates SSL, logs in and sets the protection level
     *
     * @throws ClientException if SSL is not enabled or an error occurs
     */
    @Override
    public void applyConnectionSettings(FtpConnection connection, String user,
                                        String password, String account) throws ClientException {

        // negotiate SSL
        connection.negotiateTls(messages[1]);

        // Login goes ahead only when there is no handler or the handler reports that a session is
        // needed; otherwise the exception is thrown and no login command is sent.
        if ((connection.getSslHandler() == null)
                || connection.getSslHandler().isSessionNeeded()) {
            super.applyConnectionSettings(connection, user, password, account);

            // set private mode
            connection.sendProtectionBufferSize();
            // Only the 'P' request is guarded; if the 'C' retry also throws, that exception
            // reaches the caller.
            try {
                connection.setProtectionLevel('P');

            } catch (ClientException ex) {
                // fall back to the clear protection level
                connection.setProtectionLevel('C');
            }
        } else throw new ClientException(messages[0]);
    }

    FallbackHandshake(ConstructorTag tag) {
        this();
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants, chosen by index modulo 5, then interns
     * the result; for one-char input, decodeChars has already XORed that char once.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 21;
                    break;
                case 1:
                    chars[i] ^= 102;
                    break;
                case 2:
                    chars[i] ^= 110;
                    break;
                case 3:
                    chars[i] ^= 14;
                    break;
                default:
                    chars[i] ^= 112;
            }
        }
        return new String(chars).intern();
    }
}
