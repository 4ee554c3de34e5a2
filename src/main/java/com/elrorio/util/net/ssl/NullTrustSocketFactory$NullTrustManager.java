/*
 * Trust manager that accepts every certificate chain: both check methods return without looking at
 * the chain, and no accepted issuers are listed. The factory passed to the constructor is not
 * kept.
 */
package com.elrorio.util.net.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class NullTrustSocketFactory$NullTrustManager implements X509TrustManager {

    public NullTrustSocketFactory$NullTrustManager(NullTrustSocketFactory nullTrustSocketFactory) {
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

}
