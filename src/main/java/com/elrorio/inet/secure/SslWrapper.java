/*
 * Turns an already connected plain Socket into an SSLSocket layered over it. Callers may first
 * load key and trust managers from store files. wrapSocket builds an SSLContext from those
 * managers only when none was supplied, then creates the layered socket, enables HTTPS host-name
 * checking and runs the handshake before returning. Loading managers after wrapSocket has built
 * its context does not affect that socket.
 */
package com.elrorio.inet.secure;

import com.elrorio.util.Assert;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslWrapper {
  // cryptography settings
  protected static final String DEFAULT_PROTOCOL = decode(xorToChars(""));
  protected static final String DEFAULT_ALGORITHM = decode(xorToChars(""));
  protected static final String DEFAULT_KEYSTORE_TYPE = decode(xorToChars(""));

  protected String algorithm = DEFAULT_ALGORITHM;
  protected String keyStoreType = DEFAULT_KEYSTORE_TYPE;
  protected String trustStoreType = DEFAULT_KEYSTORE_TYPE;

  // ssl setup
  protected String protocol = DEFAULT_PROTOCOL;
  protected KeyManager[] keyManagers = null;
  /**
   * Stays null until loadTrustManagers replaces it.
   */
  protected TrustManager[] trustManagers = createTrustManagers();

  // util
  private Socket socket = null;
  private SSLContext sslContext = null;
  public static boolean toggleFlag;
  private static final String emptyPathMessage = decode(xorToChars(""));

  public SslWrapper(Socket socket, SSLContext sslContext) {
    this.socket = socket;
    this.sslContext = sslContext;
  }


  public Socket wrapSocket() throws Exception {
    // A context passed to the constructor takes precedence, and keyManagers and trustManagers are
    // then ignored.
    if (sslContext == null) {
      sslContext = createSslContext();
    }
    SSLSocketFactory factory = sslContext.getSocketFactory();
    // autoClose is true, so closing the SSLSocket also closes the plain one; the host name given
    // is what getHostName yields for the connected address.
    socket = factory.createSocket(socket, socket.getInetAddress().getHostName(), socket.getPort(), true);
    SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
    // HTTPS endpoint identification makes the handshake fail unless the server certificate matches
    // that host name.
    parameters.setEndpointIdentificationAlgorithm("HTTPS");
    ((SSLSocket) socket).setSSLParameters(parameters);
    ((SSLSocket) socket).startHandshake();
    return socket;
  }


  protected static TrustManager[] createTrustManagers() {
    // null makes the SSLContext use the platform's default trust managers
    return null;
  }


  /**
   * Asserts a non-empty path and a non-null password, picks the store type (null means the
   * default), loads the store file and initializes a KeyManagerFactory for the current algorithm.
   */
  public void loadKeyManagers(String keyStore, String keyStorePass, String storetype) throws Exception {
    Assert.notNull(keyStore);
    Assert.isTrue(keyStore.length() > 0, emptyPathMessage);
    Assert.notNull(keyStorePass);
    keyStoreType = storetype;
    if (storetype == null) {
      keyStoreType = DEFAULT_KEYSTORE_TYPE;
    }
    // init KeyStore
    KeyStore ks = KeyStore.getInstance(keyStoreType);
    InputStream is = new FileInputStream(keyStore);
    char[] passphrase = keyStorePass.toCharArray();
    ks.load(is, passphrase);
    // init KeyManagers
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
    // The store password also unlocks the private keys, so each key must use that same password.
    kmf.init(ks, keyStorePass.toCharArray());
    keyManagers = kmf.getKeyManagers();
  }


  /**
   * Passes the default type explicitly, which gives the same result as calling loadKeyManagers
   * with a null type.
   */
  public void loadKeyManagersWithDefaultType(String keyStore, String keyStorePass) throws Exception {
    loadKeyManagers(keyStore, keyStorePass, DEFAULT_KEYSTORE_TYPE);
  }


  /**
   * The password is used to load the store, but tmf.init takes only the store, because trust
   * relies on the certificates alone.
   */
  public void loadTrustManagers(String trustStore, String trustStorePass, String storetype) throws Exception {
    Assert.notNull(trustStore);
    Assert.isTrue(trustStore.length() > 0, emptyPathMessage);
    Assert.notNull(trustStorePass);
    trustStoreType = storetype;
    if (storetype == null) {
      trustStoreType = DEFAULT_KEYSTORE_TYPE;
    }
    // init TrustStore
    KeyStore ks = KeyStore.getInstance(trustStoreType);
    InputStream is = new FileInputStream(trustStore);
    char[] passphrase = trustStorePass.toCharArray();
    ks.load(is, passphrase);
    // init TrustManagers
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
    tmf.init(ks);
    trustManagers = tmf.getTrustManagers();
  }


  public void loadTrustManagersWithDefaultType(String trustStore, String trustStorePass) throws Exception {
    loadTrustManagers(trustStore, trustStorePass, DEFAULT_KEYSTORE_TYPE);
  }


  /**
   * Built from the current protocol and manager arrays; null arrays let SSLContext.init use its
   * defaults, and a fresh SecureRandom seeds the context.
   */
  public SSLContext createSslContext() throws Exception {
    // init SSLContext
    SSLContext sslContext = SSLContext.getInstance(protocol);
    sslContext.init(keyManagers, trustManagers, new SecureRandom());
    return sslContext;
  }

  private static char[] xorToChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input is changed, XORed with 63; other lengths pass through unchanged.
    if (chars.length == 1) {
      chars[0] ^= (char) 63;
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, len = chars.length; i < len; ++i) {
      char k;
      // The key cycles by index mod 5 through 64, 14, 117, 119 and 63; for example, index 3 uses
      // 119.
      switch (i % 5) {
      case 0:
        k = (char) 64;
        break;
      case 1:
        k = (char) 14;
        break;
      case 2:
        k = (char) 117;
        break;
      case 3:
        k = (char) 119;
        break;
      default:
        k = (char) 63;
      }
      chars[i] ^= k;
    }
    return new String(chars).intern();
  }
}
