/*
 * Adds the TLS material and flags that SecureFtpHandler reads once in its constructor.
 * isForceDataChannelEncryption feeds that class's plaintextAllowed flag.
 */
package com.elrorio.inet.ftpsession;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface SslConfig extends SessionSettings {

    PrivateKey getPrivateKey();

    Certificate[] getCertificateChain();

    boolean isShutdownSsl();

    boolean isShutdownDataSsl();

    boolean isCommandNeedClientAuth();

    boolean isDataNeedClientAuth();

    boolean isForceDataChannelEncryption();

    String[] getCipherSuites();
}
