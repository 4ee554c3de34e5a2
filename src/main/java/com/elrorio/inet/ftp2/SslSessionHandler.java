/*
 * Callback to which the connection may hand the TLS session of sockets it wraps.
 */
package com.elrorio.inet.ftp2;

import javax.net.ssl.SSLSession;

public interface SslSessionHandler {

    boolean isSessionNeeded();

    void handleSession(SSLSession sslSession);

}
