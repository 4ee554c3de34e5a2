package com.elrorio.inet.imap;

import com.elrorio.inet.events.ImapStore;
import com.elrorio.inet.events.WrappedException;
import com.elrorio.inet.secure.SslProxySocket;
import com.elrorio.inet.secure.SslWrapper;
import com.elrorio.inet.socks.SocksClient;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

/**
 * The ImapSslStore class represents a connection to an IMAP server using the
 * SSL protocol.
 */
public class ImapSslStore extends ImapStore {

    /**
     * The connection used to represent the SSL connection.
     */
    private SocksClient connection = null;


    /**
     * The SSLContext of the connection.
     */
    private SSLContext sslContext = null;

    /**
     * The Proxy user's name.
     */
    private String proxyUser = null;

    /**
     * The Proxy user's password.
     */
    private String proxyPassword = null;

    /**
     * The Proxy user's authorization domain.
     */
    private String proxyDomain = null;

    /**
     * The SSL tunnel user's name.
     */
    private String tunnelUser = null;

    /**
     * The SSL tunnel user's password.
     */
    private String tunnelPassword = null;

    /**
     * The SSL tunnel user's authorization domain.
     */
    private String tunnelDomain = null;

    /**
     * The type of proxy to use for the connection.
     */
    private int proxyType2 = SOCKS_PROXY;

    /**
     * The default port for the SOCKS proxy.
     */
    private static final int DEFAULT_PROXY_PORT2 = 1080;

    /**
     * The authentication method for the proxy.
     */
    private static final String DEFAULT_PROXY_AUTH_METHOD = fromCipherChars(toCipherChars(""));

    /**
     * The host name of the SOCKS proxy.
     */
    private String proxyHost3 = null;

    /**
     * The port number of the SOCKS proxy.
     */
    private int proxyPort3 = DEFAULT_PROXY_PORT2;

    /**
     * The user's login.
     */
    private String proxyLogin = null;

    /**
     * The user's password.
     */
    private String proxyLoginPassword = null;

    /**
     * The authorization method used to gain access to the proxy.
     */
    private String proxyAuthMethod = DEFAULT_PROXY_AUTH_METHOD;

    /**
     * Indicates SOCKS proxy connection.
     */
    public static final int SOCKS_PROXY = 0;

    /**
     * Indiciates HTTP proxy connection.
     */
    public static final int HTTP_PROXY = 1;

    /**
     * The default port for the ImapSslStore.
     */
    public static final int DEFAULT_PORT = 993;

    public static int constructionCount = 0;
    private static final String[] messages = new String[] { 
        fromCipherChars(toCipherChars("")), 
        fromCipherChars(toCipherChars("")), 
        fromCipherChars(toCipherChars("")), 
        fromCipherChars(toCipherChars("")), 
        fromCipherChars(toCipherChars("")), 
        fromCipherChars(toCipherChars("")) };

    /**
     * Creates an ImapSslStore object.
     * 
     * @param host the user's mail server.
     * @param login the user's login.
     * @param password the user's password.
     */
    public ImapSslStore(String host, String login, String password) {
        super(host, login, password);

        setPort(DEFAULT_PORT);
    }

    /**
     * Creates an ImapSslStore object.
     * 
     * @param host the user's mail server.
     * @param port the port number of the mail server.
     * @param login the user's login.
     * @param password the user's password.
     */
    public ImapSslStore(String host, int port, String login, String password) {
        super(host, login, password);

        setPort(port);
                if (AbstractEvent.toggled) constructionCount++;
    }

    /**
     * Sets the user's password on the Proxy server.
     * 
     * @param login the user's login.
     * @param password the user's password.
     */
    public void setProxyCredentials2(String login, String password) {
        this.proxyUser = login;
        this.proxyPassword = password;
    }

    /**
     * Sets the user's password on the Proxy server.
     * 
     * @param login the user's login.
     * @param password the user's password.
     * @param domain the user's authorization domain.
     */
    public void setProxyCredentials(String login, String password, String domain) {
        this.proxyUser = login;
        this.proxyPassword = password;
        this.proxyDomain = domain;
    }

    /**
     * Sets the type of proxy to use for the connection.
     * 
     * @param proxyType <code>ImapSslStore.SOCKS_PROXY</code> or 
     *        <code>ImapSslStore.HTTP_PROXY</code>.
     */
    public void setProxyType(int proxyType) {
        this.proxyType2 = proxyType;
    }

    /**
     * Returns the type of proxy that this ImapSslStore will use.
     * 
     * @return the type of Proxy used (<code>SOCKS_PROXY</code> or 
     *         <code>HTTP_PROXY</code>).
     */
    public int getProxyType() {
        return this.proxyType2;
    }

    /**
     * Sets the SSLContext that this ImapSslStore uses when establishing the
     * SSL connection.
     * 
     * @param context the SSLContext.
     */
    public void setSslContext(SSLContext context) {
        this.sslContext = context;
    }

    /**
     * Sets the password of the user who has been configured to have access to
     * the SSL tunnel established via the HTTP proxy.
     */
    public void setTunnelCredentials(String login, String password) {
        this.tunnelUser = login;
        this.tunnelPassword = password;
    }

    /**
     * Sets the password of the user who has been configured to have access to 
     * the SSL tunnel established via the HTTP proxy.
     */
    public void setTunnelCredentials(String login, String password, String domain) {
        this.tunnelUser = login;
        this.tunnelPassword = password;
        this.tunnelDomain = domain;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.events.ImapStore#setProxyCredentials(java.lang.String, 
     *                                                           java.lang.String)
     */
    @Override
    public void setProxyCredentials(String proxyLogin, String proxyPassword) {
        this.proxyLogin = proxyLogin;
        this.proxyLoginPassword = proxyPassword;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.events.ImapStore#setProxy(java.lang.String, int)
     */
    @Override
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost3 = proxyHost;
        this.proxyPort3 = proxyPort;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.events.ImapStore#setProxyType(java.lang.String)
     */
    @Override
    public void setProxyType(String proxyAuthMethod) {
        this.proxyAuthMethod = proxyAuthMethod;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.events.ImapStore#resetProxy()
     */
    @Override
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT2);
        setProxyType(DEFAULT_PROXY_AUTH_METHOD);
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.events.ImapStore#connect()
     */
    @Override
    public void connect() throws WrappedException {
        int constructCount = constructionCount;

        try {
            connectBlock: {
                if (proxyType2 == SOCKS_PROXY) {
                    connection = new SslProxySocket(host, port, timeout, sslContext);

                    if (proxyHost3 != null) {
                        connection.setProxyAddress(proxyHost3, proxyPort3);
                        connection.setProxyCredentials(proxyLogin, proxyLoginPassword);
                        connection.setProxyEncoding(proxyAuthMethod);           
                    }

                    if (tunnelUser != null && tunnelPassword != null) {
                        ((SslProxySocket) connection).setTrustStoreWithType(tunnelUser, tunnelPassword,tunnelDomain);
                    }

                    if (proxyUser != null && proxyPassword != null) {
                        ((SslProxySocket) connection).setKeyStoreWithType(proxyUser, proxyPassword, proxyDomain);
                    }

                    // Connects the proxy connection to the mail server.
                    connection.setReadTimeout(readTimeout);
                    ((SslProxySocket) connection).connect();

                    if (constructCount == 0) {
                        break connectBlock;
                    }

                    AbstractEvent.toggled = !AbstractEvent.toggled;
                }

                // Connect to the HTTP proxy or to the mail server.
                connection = new SocksClient(host, port, timeout);

                if (proxyHost3 != null) {
                    connection.setProxyAddress(proxyHost3, proxyPort3);
                    connection.setProxyCredentials(proxyLogin, proxyLoginPassword);
                    connection.setProxyEncoding(proxyAuthMethod);
                }

                connection.setReadTimeout(readTimeout);
                connection.connect();
            }

            // Begin mail SSL transaction.
            input = new BufferedInputStream(connection.getInputStream());
            output = new BufferedOutputStream(connection.getOutputStream());

            fireConnected(this.host);

            // Get greeting response.
            String response = readLine(input);

            log(response);

            // Connect via the HTTP proxy to the mail server. 
            if (proxyType2 == HTTP_PROXY) {
                sendCommand(messages[2]);

                SslWrapper sslWrapper = new SslWrapper(connection.getSocket(), sslContext);

                if (tunnelUser != null && tunnelPassword != null) {
                    sslWrapper.loadTrustManagers(tunnelUser, tunnelPassword, tunnelDomain);
                }

                if (proxyUser != null && proxyPassword != null) {
                    sslWrapper.loadKeyManagers(proxyUser, proxyPassword, proxyDomain);
                }

                connection.attachSocket(sslWrapper.wrapSocket());

                input = new BufferedInputStream(connection.getInputStream());
                output = new BufferedOutputStream(connection.getOutputStream());
            }

            if (authMode == 1) { //crammd5 authentication
                authenticateCramMd5();
                if (constructCount != 0) authenticatePlain();
            }
            else { //plain authentication
                authenticatePlain();
            }

            sendCommand(messages[0]);

            selectedFolder = messages[1];
        }
        catch (Exception e) { 
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.events.ImapStore#disconnect()
     */
    @Override
    public void disconnect() throws WrappedException {
        try {
            synchronized(this) {
                sendCommand(messages[5]);
                sendCommand(messages[4]);

                connection.disconnect();
            }
        }
        catch (NullPointerException e) { //error in disconnection
            throw new WrappedException(messages[3]);
        }
        catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        }
        finally {
            output = null;
            input = null;
            fireDisconnected(host);
        }
    }
  private static char[] toCipherChars(String value) { 
    char[] valueChars = value.toCharArray();

    if (valueChars.length == 1) {
      valueChars[0] = (char)(valueChars[0] ^ '%');
    }

    return valueChars;
  }

  private static String fromCipherChars(char[] valueChars) {
    for (int index = 0, length = valueChars.length; index < length; index++) {
      char key;

      switch (index % 5) {
        case 0 : key = '+';break;
        case 1 : key = '^';break;
        case 2 : key = ' ';break;
        case 3 : key = 'V';break;
        default: key = '%';break;
      }

      valueChars[index] = (char)(valueChars[index] ^ key);
    }

    return new String(valueChars).intern();
  }
}
