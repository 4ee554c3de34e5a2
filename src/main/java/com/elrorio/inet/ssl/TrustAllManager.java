/*
 * An X509 trust manager that accepts any certificate chain. Both check methods return without
 * throwing, both isTrusted helpers answer true, and no accepted issuers are advertised.
 */
package com.elrorio.inet.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager
{
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
    
    public boolean isTrustedClient(final X509Certificate[] cert) {
        return true;
    }
    
    public boolean isTrustedServer(final X509Certificate[] cert) {
        return true;
    }
    
    public void checkClientTrusted(final X509Certificate[] cert, final String authType) {
    }
    
    /**
     * An X509TrustManager accepts a chain by returning normally, so this empty body accepts any
     * server chain.
     */
    public void checkServerTrusted(final X509Certificate[] cert, final String authType) {
    }
}
