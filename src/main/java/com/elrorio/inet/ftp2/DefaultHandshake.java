/*
 * Implements the handshake strategy with no TLS step. It sends the user name, sends the password
 * only when the reply code asks for more, and optionally changes directory. It builds a plain
 * connection that carries the client's passive-mode flag and event listener.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

class DefaultHandshake implements HandshakeStrategy {

    private DefaultHandshake() {
    }

    public void applyConnectionSettings(FtpConnection connection, String user,
                                        String password, String account) throws ClientException {
        FtpReply response = connection.sendUser(user);
        // A code above 300, such as 331, sends the password; 300 or below, such as 230, skips it.
        if (response.getCode() > 300) {
            connection.sendPassword(password);
        }

        // A non-null account is passed to changeDirectory, not sent as a separate command.
        if (account != null) {
            connection.changeDirectory(account);
        }
    }

    public FtpConnection createSession(FtpClient client, ConnectionParameters params, SSLContext ctx,
                                       String[] cipherSpecs, Logger logger) throws ClientException {
        FtpConnection plainConnection = FtpConnection.createConnection(client, params, ctx, cipherSpecs, logger);
        plainConnection.setVerifyingHost(client.isAutoPassiveMode());
        plainConnection.setSslHandler(client.getEventListener());
        return plainConnection;
    }

    /**
     * Subclasses reach the private constructor through here by passing null.
     */
    DefaultHandshake(ConstructorTag tag) {
        this();
    }
}
