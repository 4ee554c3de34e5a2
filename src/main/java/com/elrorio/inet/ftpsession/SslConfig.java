package com.elrorio.inet.ftpsession;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface SslConfig extends SessionSettings {

    PrivateKey getPrivateKey();

    Certificate[] getCertificates();

    boolean isNeedClientAuth();

    boolean isShutdownSslOnClose();

    boolean isClientAuthOnControl();

    boolean isClientAuthOnData();

    boolean isPlaintextAllowed();

    String[] getCipherSuites();
}
