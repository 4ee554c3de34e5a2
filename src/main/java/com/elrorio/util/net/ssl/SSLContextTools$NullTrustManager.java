/*
 * Trust manager that accepts any client or server chain without checking it and lists no accepted
 * issuers. The constructor taking the marker type only delegates to the no-argument one.
 */
package com.elrorio.util.net.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class SSLContextTools$NullTrustManager implements X509TrustManager {

    SSLContextTools$NullTrustManager() {
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    SSLContextTools$NullTrustManager(SSLContextTools$1 marker) {
        this();
    }

}
