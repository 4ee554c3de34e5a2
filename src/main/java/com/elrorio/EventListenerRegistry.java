package com.elrorio;

import com.elrorio.inet.ftp2.FtpClient;

/**
 * The session of a plain FTP transfer: an {@link FtpSession} over an unprotected connection.
 */
public class EventListenerRegistry extends FtpSession {

    public EventListenerRegistry(String host, String username, String password) {
        super(host, username, password);
        this.client.setSocketFactory(FtpClient.PLAIN);
    }

    public EventListenerRegistry(String host, String username, String password, int port) {
        super(host, username, password, port);
        this.client.setSocketFactory(FtpClient.PLAIN);
    }
}
