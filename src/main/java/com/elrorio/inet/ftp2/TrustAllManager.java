/*
 * Accepts every certificate chain: both check methods return without throwing, both trust-chain
 * methods return true, and the list of accepted issuers is empty.
 */
package com.elrorio.inet.ftp2;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * An X509 trust manager which trusts all servers / clients
 */
class TrustAllManager implements X509TrustManager {
        /**
         * Each call returns a new zero-length array.
         */
        public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        public boolean trustClientChain(X509Certificate[] chain) { return true; }
        public boolean trustServerChain(X509Certificate[] chain) { return true; }
        public void checkClientTrusted(X509Certificate[] chain, String authType) { }
        public void checkServerTrusted(X509Certificate[] chain, String authType) { }
    }
