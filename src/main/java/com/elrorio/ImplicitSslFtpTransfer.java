package com.elrorio;

import com.elrorio.inet.ftp2.FtpClient;

/**
 * The session of an FTPS transfer with implicit SSL: the connection is protected from its start.
 */
public class ImplicitSslFtpTransfer extends FtpSession {

    public ImplicitSslFtpTransfer(String host, String username, String password) {
        super(host, username, password);
        this.client.setSocketFactory(FtpClient.PROXY_NONE);
    }

    public ImplicitSslFtpTransfer(String host, String username, String password, int port) {
        super(host, username, password, port);
        this.client.setSocketFactory(FtpClient.PROXY_NONE);
    }
}
