/*
 * Splits connection setup in two: createSession builds an FtpConnection from the client, its
 * parameters, an SSL context, cipher specs and a logger, and applyConnectionSettings logs in on a
 * connection.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

public interface HandshakeStrategy {
    void applyConnectionSettings(FtpConnection connection, String user,
                                 String password, String account) throws ClientException;

    FtpConnection createSession(FtpClient ftpClient, ConnectionParameters params, SSLContext ctx,
                                String[] str, Logger logger) throws ClientException;
}
