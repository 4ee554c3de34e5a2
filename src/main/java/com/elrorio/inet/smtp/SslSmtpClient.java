/*
 * Client that opens a connection secured from the start or a plain one later wrapped with the
 * SSLContext, optionally through a proxy. The setters only store fields; connect reads them,
 * builds the connection and its streams, reads the first reply and sends the index-2 command with
 * a host name, and in mode 1 then wraps the socket and sends it again. disconnect sends the
 * index-0 command, closes the connection and clears the streams, so settings must be made before
 * connect to take effect.
 */
package com.elrorio.inet.smtp;

import com.elrorio.inet.error.BaseClient;
import com.elrorio.inet.error.ClientException;
import com.elrorio.inet.secure.SslProxySocket;
import com.elrorio.inet.secure.SslWrapper;
import com.elrorio.inet.socks.SocksClient;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

public class SslSmtpClient extends BaseClient {

  private SocksClient connection = null;
  private SSLContext sslContext = null;
  private String authUser = null;
  private String authPassword = null;
  private String authDomain = null;
  private String proxyUser = null;
  private String proxyPassword = null;
  private String proxyDomain = null;
  private static final int SOCKS_PORT = 1080;
  private static final String DEFAULT_SOCKS_HOST;
  private String proxyHost = null;
  private int proxyPort = 1080;
  private String socksUser = null;
  private String socksPassword = null;
  /**
   * Holds what setProxyRealm stores and is handed to setProxyEncoding; it starts as
   * DEFAULT_SOCKS_HOST, assigned in the static block at the end.
   */
  private String socksVersion = DEFAULT_SOCKS_HOST;
  /**
   * Command texts used by index in connect and disconnect; index 1 is the charset name for the
   * reader.
   */
  private static final String commands[] = {
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars(""))};
  private int mode;
  public static final int MODE_DIRECT = 0;
  public static final int MODE_STARTTLS = 1;
  public static final int SECURE_PORT = 465;
  public static boolean toggled;

  public SslSmtpClient(String s) {
    // Defaults to SECURE_PORT, 465, in direct mode.
    this(s, 465);
  }

  public SslSmtpClient(String host, int port) {
    super(host);
    mode = MODE_DIRECT;
    boolean flag1 = toggled;
    setPort(port);
    if (flag1)
      com.elrorio.util.event.AbstractEvent.toggled = !com.elrorio.util.event.AbstractEvent.toggled;
  }

  public void setAuthentication(String s, String s1) {
    authUser = s;
    authPassword = s1;
  }

  public void setAuthenticationWithRealm(String s, String s1, String s2) {
    authUser = s;
    authPassword = s1;
    authDomain = s2;
  }

  public void setMode(int i) {
    // Any int is stored; connect treats 0 as direct and every other value as a plain connection,
    // but wraps it only when the value is exactly 1, so mode 2 stays unencrypted.
    mode = i;
  }

  public int getMode() {
    return mode;
  }

  public void setSslContext(SSLContext sslcontext) {
    sslContext = sslcontext;
  }

  public void setProxyAuthentication(String s, String s1) {
    proxyUser = s;
    proxyPassword = s1;
  }

  public void setProxyAuthenticationWithRealm(String s, String s1, String s2) {
    proxyUser = s;
    proxyPassword = s1;
    proxyDomain = s2;
  }

  @Override
  public void setProxyCredentials(String s, String s1) {
    socksUser = s;
    socksPassword = s1;
  }

  @Override
  public void setProxy(String s, int i) {
    proxyHost = s;
    proxyPort = i;
  }

  @Override
  public void setProxyRealm(String s) {
    socksVersion = s;
  }

  @Override
  public void resetProxy() {
    // Restores the proxy host to null, port 1080 and the default realm value; the store
    // credentials are left as they were.
    setProxyCredentials(((String) (null)), ((String) (null)));
    setProxy(((String) (null)), 1080);
    setProxyRealm(DEFAULT_SOCKS_HOST);
  }

  @Override
  public void connect()
          throws ClientException {
    boolean flag = toggled;
    try {
      if (mode == MODE_DIRECT) {
        // Proxy settings apply only when a proxy host is set, and each store setup only when both
        // its user and password are non-null; a null domain is passed through.
        connection = new SslProxySocket(host, port, connectTimeout, sslContext);
        if (proxyHost != null) {
          ((SslProxySocket) connection).setProxyAddress(proxyHost, proxyPort);
          ((SslProxySocket) connection).setProxyCredentials(socksUser, socksPassword);
          ((SslProxySocket) connection).setProxyEncoding(socksVersion);
        }
        // The credentials from setProxyAuthentication go to the trust-store setup, and those from
        // setAuthentication to the key-store setup.
        if (proxyUser != null && proxyPassword != null)
          ((SslProxySocket) connection).setTrustStoreWithType(proxyUser, proxyPassword,
                  proxyDomain);
        if (authUser != null && authPassword != null)
          ((SslProxySocket) connection).setKeyStoreWithType(authUser, authPassword,
                  authDomain);
        ((SslProxySocket) connection).setReadTimeout(soTimeout);
        ((SslProxySocket) connection).connect();
      } else {
        // Any mode other than direct opens a plain connection first; encryption, if any, is added
        // later on the same socket.
        connection = new SocksClient(host, port, connectTimeout);
        if (proxyHost != null) {
          ((SocksClient) connection).setProxyAddress(proxyHost, proxyPort);
          ((SocksClient) connection).setProxyCredentials(socksUser, socksPassword);
          ((SocksClient) connection).setProxyEncoding(socksVersion);
        }
        connection.setReadTimeout(soTimeout);
        connection.connect();
      }
      in = new BufferedReader(new InputStreamReader(
              ((SocksClient) (connection)).getInputStream(), commands[1]));
      out = new BufferedOutputStream(((SocksClient) (connection)).getOutputStream());
      // Listeners are told of the connection only after both streams exist.
      fireConnected(host);
      // The server's first reply is read before anything is sent.
      readResponse();
      String s = null;
      // A blank or whitespace-only domain counts as unset; the local host name is used instead, or
      // the index-4 constant if it cannot be resolved.
      if(domain != null && domain.trim().length() > 0)
        s = domain;
      else {
        try {
          InetAddress inetaddress = InetAddress.getLocalHost();
          s = inetaddress.getHostName();
        } catch (UnknownHostException _ex) {
          s = commands[4];
        }
      }
      try {
        // If sending the index-2 command or reading its reply throws, the index-3 command is tried
        // with the same name; a second failure ends connect.
        writeLine(out, commands[2] + s);
        readResponse();
      } catch (Exception _ex) {
        writeLine(out, commands[3] + s);
        readResponse();
      }
      // After the index-5 command the existing socket is wrapped and the in and out fields are
      // rebuilt over the wrapped streams, replacing the plain ones before the index-2 command is
      // resent.
      if(mode == 1) {
        sendCommand(commands[5]);
        SslWrapper sslwrapper = new SslWrapper(
                connection.getSocket(), sslContext);
        // As in direct mode, setProxyAuthentication credentials load trust managers and
        // setAuthentication credentials load key managers.
        if(proxyUser != null && proxyPassword != null)
          sslwrapper.loadTrustManagers(proxyUser, proxyPassword,
                  proxyDomain);
        if ((authUser != null) && (authPassword != null))
          sslwrapper.loadKeyManagers(authUser, authPassword,
                  authDomain);
        connection.attachSocket(sslwrapper.wrapSocket());
        in = new BufferedReader(new InputStreamReader(
                ((SocksClient) (connection)).getInputStream(), commands[1]));
        out = new BufferedOutputStream(((SocksClient) (connection)).getOutputStream());
        writeLine(out, commands[2] + s);
        readResponse();
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      // Every failure is printed and rethrown as ClientException.
      throw new ClientException(exception.getMessage(), exception);
    }
    if (com.elrorio.util.event.AbstractEvent.toggled)
      toggled = !flag;
    return;
  }

  @Override
  public void disconnect()
          throws ClientException {
    // Nothing is sent when out is null, so calling this twice or before connect only fires
    // fireDisconnected again.
    synchronized (this) {
      try {
        if (out != null) {
          writeLine(out, commands[0]);
          readResponse();
          // Fields are cleared only after the closing reply and disconnect succeed; on failure
          // ClientException is thrown and fireDisconnected does not run.
          connection.disconnect();
          out = null;
          in = null;
        }
      } catch (Exception exception) {
        throw new ClientException(exception.getMessage(), exception);
      }
    }
    fireDisconnected(host);
    return;
  }

  // Decodes an obfuscated string constant.
  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    // A one-character input gets an extra XOR with 3 before the positional pass.
    if (ac.length == 1)
      ac[0] = (char) (ac[0] ^ 3);
    return ac;
  }

  /**
   * Position modulo 5 picks the XOR key (116, 86, 99, 119, 3), so position 6 uses 86; results are
   * interned.
   */
  private static String decodeString(char ac[]) {
    int i = ac.length;
    for (int j = 0; j < i; j++) {
      char c = ac[j];
      int k;
      switch (j % 5) {
        case 0:
          k = 116;
          break;

        case 1:
          k = 86;
          break;

        case 2:
          k = 99;
          break;

        case 3:
          k = 119;
          break;

        default:
          k = 3;
          break;
      }
      ac[j] = (char) (c ^ k);
      i = ac.length;
    }

    String s = new String(ac);
    return s.intern();
  }

  static {
    // Assigned after the commands table is built; socksVersion sees this value because class
    // initialization finishes before any constructor runs.
    DEFAULT_SOCKS_HOST = decodeString(decodeChars(""));
  }
}
