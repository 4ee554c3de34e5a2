/*
 * SocksClient variant that opens a TCP connection, either directly or through a configured proxy,
 * and then upgrades it to TLS with SslWrapper before exposing its streams. The setters only store
 * key-store, trust-store and proxy settings, and connect reads them, so they must be set before
 * connecting. connect applies the read timeout, loads the managers, wraps and handshakes, then
 * fires the connected event; disconnect closes the socket and fires the disconnected event.
 */
package com.elrorio.inet.secure;

import com.elrorio.inet.socks.SocksClient;
import com.elrorio.inet.socks.SocksException;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.AbstractEvent;

import javax.net.ssl.SSLContext;

public class SslProxySocket extends SocksClient {
  // ssl setup
  private SSLContext sslContext = null;
  /**
   * Key-store settings; connect loads key managers only when both path and password are non-null,
   * and a null type falls back to the wrapper's default type.
   */
  private String keyStorePath = null;
  private String keyStorePassword = null;
  private String keyStoreType = null;
  /**
   * Trust-store settings, under the same rule: both path and password must be set before connect
   * loads them.
   */
  private String trustStorePath = null;
  private String trustStorePassword = null;
  private String trustStoreType = null;

  // proxy info
  private static final int DEFAULT_PORT = 1080;
  private static final String DEFAULT_PROTOCOL = decodeString(toXorChars(""));

  /**
   * Proxy settings are kept in these fields; a null proxyHost2 makes connect go straight to host
   * and port.
   */
  private String proxyHost2 = null;
  private int proxyPort2 = DEFAULT_PORT;
  private String proxyUser2 = null;
  private String proxyPassword2 = null;
  private String proxyProtocol = DEFAULT_PROTOCOL;

  public SslProxySocket(String host, int port) {
    super(host, port);
  }


  /**
   * A non-null sslContext is used as is, and with null, SslWrapper builds one at connect time from
   * any managers loaded there.
   */
  public SslProxySocket(String host, int port, SSLContext sslContext) {
    this(host, port);
    this.sslContext = sslContext;
  }


  public SslProxySocket(String host, int port, int connectTimeout) {
    this(host, port, connectTimeout, null);
  }


  public SslProxySocket(String host, int port, int connectTimeout, SSLContext sslContext) {
    super(host, port, connectTimeout);
    final boolean b = SslWrapper.toggleFlag;

    this.sslContext = sslContext;

    if (!AbstractEvent.toggled)
      return;
    else {
      SslWrapper.toggleFlag = !b;
    }
  }


  public void setKeyStore(String keyStore, String keyStorePass) {
    this.keyStorePath = keyStore;
    this.keyStorePassword = keyStorePass;
  }


  public void setKeyStoreWithType(String keyStore, String keyStorePass, String storetype) {
    this.keyStorePath = keyStore;
    this.keyStorePassword = keyStorePass;
    this.keyStoreType = storetype;
  }


  public void setTrustStore(String trustStore, String trustStorePass) {
    this.trustStorePath = trustStore;
    this.trustStorePassword = trustStorePass;
  }


  public void setTrustStoreWithType(String trustStore, String trustStorePass, String storetype) {
    this.trustStorePath = trustStore;
    this.trustStorePassword = trustStorePass;
    this.trustStoreType = storetype;
  }


  @Override
  public void setProxyCredentials(String username, String password) {
    proxyUser2 = username;
    proxyPassword2 = password;
  }


  //Sets SOCKS server address
  @Override
  public void setProxyAddress(String host, int port) {
    proxyHost2 = host;
    proxyPort2 = port;
  }


  @Override
  public void setProxyEncoding(String protocol) {
    proxyProtocol = protocol;
  }

  @Override
  public void resetProxy() {
    // Restores the defaults: no credentials, no proxy host (so connect goes direct), port 1080 and
    // the default protocol.
    setProxyCredentials(null, null);
    setProxyAddress(null, DEFAULT_PORT);
    setProxyEncoding(DEFAULT_PROTOCOL);
  }

  //	Connects to the host, through the proxy if one is set.
  @Override
  public void connect() throws SocksException {
    final boolean b = SslWrapper.toggleFlag;

    try {
      // Direct connection when no proxy host is set; otherwise TimedSocket connects through the
      // proxy using the stored port, credentials and protocol.
      if (proxyHost2 == null) {
        socket = TimedSocket.getSocket(host, port, connectTimeout);

        if (b) {
          AbstractEvent.toggled = !AbstractEvent.toggled;
          socket = TimedSocket
            .getSocket(host, port, connectTimeout, proxyHost2, proxyPort2, proxyUser2, proxyPassword2, proxyProtocol);
        }
      } else {
        socket = TimedSocket
          .getSocket(host, port, connectTimeout, proxyHost2, proxyPort2, proxyUser2, proxyPassword2, proxyProtocol);
      }

      // A zero or negative readTimeout leaves the timeout unset; it is applied to the plain socket
      // before wrapping.
      if (readTimeout > 0) {
        socket.setSoTimeout(readTimeout);
      }
      SslWrapper sslWrapper = new SslWrapper(socket, sslContext);
      // Managers must be loaded before wrapSocket, because that is where SslWrapper builds its
      // context from them; if a caller supplied an SSLContext, the loaded managers are not used.
      if (keyStorePath != null && keyStorePassword != null) {
        sslWrapper.loadKeyManagers(keyStorePath, keyStorePassword, keyStoreType);
      }
      if (trustStorePath != null && trustStorePassword != null) {
        sslWrapper.loadTrustManagers(trustStorePath, trustStorePassword, trustStoreType);
      }
      // wrapSocket runs the TLS handshake, so certificate or host-name failures surface here and
      // reach the catch below.
      socket = sslWrapper.wrapSocket();
      // gets I/O streams
      input = socket.getInputStream();
      output = socket.getOutputStream();

      fireConnected();
    } catch (Exception e) {
    	// Every failure, including I/O and key-store errors, is rethrown as SocksException with
    	// the original exception as its cause.
    	throw new SocksException(e.getMessage(), e);
    }
  }


  /**
   * Disconnects from host. All sockets and streams will also be closed.
   *
   * @throws com.elrorio.inet.socks.SocksException
   *          on failure to close the socket or socket stream.
   */
  @Override
  public void disconnect() throws SocksException {
    // Synchronized on this instance so the close and the event happen as one step;
    // fireDisconnected runs only if close succeeds.
    synchronized (this) {
      try {
        socket.close();
        fireDisconnected();
      } catch (Exception e) {
        throw new SocksException(e.getMessage(), e);
      }
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    // Only a one-character input is changed, XORed with '0'; other lengths pass through.
    if (chars.length == 1) {
      chars[0] ^= '0';
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; ++i) {
      char k;
      // The key cycles by index mod 5 through 'E', '[', 'c', '\'' and '0'; for example, index 6
      // gives 6 % 5 = 1 and uses '['.
      switch (i % 5) {
      case 0:
        k = 'E';
        break;
      case 1:
        k = '[';
        break;
      case 2:
        k = 'c';
        break;
      case 3:
        k = '\'';
        break;
      default:
        k = '0';
        break;
      }
      chars[i] ^= k;
    }
    return new String(chars).intern();
  }
}
