/*
 * X509TrustManager whose check methods return without inspecting the chain, so every client and
 * server chain passes. getAcceptedIssuers returns an empty array, and both accept methods return
 * true.
 */
package com.elrorio.inet.secure;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[0];
  }


  public void checkClientTrusted(X509Certificate[] certs, String authType) {
    // accepts every client chain
  }


  public void checkServerTrusted(X509Certificate[] certs, String authType) {
    // accepts every server chain
  }


  public boolean acceptChain(X509Certificate[] certs) {
    return true;
  }


  public boolean acceptPeerChain(X509Certificate[] certs) {
    return true;
  }

}
