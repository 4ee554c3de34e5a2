/*
 * Builds its connection with createSecureConnection and has no explicit TLS negotiation step. When
 * the SSL handler allows a session, it logs in through the parent's sequence and then tries to set
 * the protection buffer size and private protection. Any ClientException from those two steps is
 * dropped, so the login alone decides whether setup succeeds. Unlike the parent's createSession,
 * it attaches no SSL event listener to the connection.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

class PlainHandshake extends DefaultHandshake {

    private static final String message = decodeString(decodeChars(""));

    private PlainHandshake() {
        super(null);
    }

    /**
     * Logs in and tries to set the private protection level
     *
     * @throws ClientException if SSL is not enabled or an error occurs
     */
    @Override
    public void applyConnectionSettings(FtpConnection connection, String user,
                                        String password, String account) throws ClientException {

        // Proceeds when there is no handler or the handler reports that a session is needed;
        // otherwise message is thrown before any login.
        if ((connection.getSslHandler() == null)
                || connection.getSslHandler().isSessionNeeded()) {
            super.applyConnectionSettings(connection, user, password, account);

            // Both commands share one try block, so if the buffer-size command fails,
            // setProtectionLevel is never sent.
            try {
                connection.sendProtectionBufferSize();
                connection.setProtectionLevel('P');
            } catch (ClientException ex) {
                // non-essential
            }
        } else
            throw new ClientException(message);
    }

    @Override
    public FtpConnection createSession(FtpClient client, ConnectionParameters params, SSLContext ctx, String[] cipherSpecs, Logger logger) throws ClientException {
        FtpConnection secureConnection = FtpConnection.createSecureConnection(client, params, ctx, cipherSpecs, logger);
        // As in the parent, auto passive mode on the client switches host verification on.
        secureConnection.setVerifyingHost(client.isAutoPassiveMode());
        return secureConnection;
    }

    PlainHandshake(ConstructorTag tag) {
        this();
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 125;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five constants, chosen by index modulo 5, and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 32;
                    break;
                case 1:
                    chars[i] ^= 67;
                    break;
                case 2:
                    chars[i] ^= 52;
                    break;
                case 3:
                    chars[i] ^= 121;
                    break;
                default:
                    chars[i] ^= 125;
            }
        }
        return new String(chars).intern();
    }
}
