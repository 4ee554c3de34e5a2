package com.elrorio.inet.securepop;

import com.elrorio.inet.c.PopException;
import com.elrorio.inet.c.PopStore;
import com.elrorio.inet.secure.SslProxySocket;
import com.elrorio.inet.secure.SslWrapper;
import com.elrorio.inet.socks.SocksClient;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

/**
 * POP3 client communicating over SSL, either from the start of the
 * connection or by switching an established connection to SSL,
 * optionally through a SOCKS proxy.
 *
 */
public class ProxyClient extends PopStore
{
	/** Target socket/connection object. */
	private SocksClient connection = null;
	// SSL-related fields
	private SSLContext sslContext   = null;
	private String     proxyUser    = null;
	private String     proxyPassword= null;
	private String     proxyDomain  = null;
	private String     tunnelUser     = null;
	private String     tunnelPassword = null;
	private String     tunnelDomain   = null;
	private int        mode         = MODE_DIRECT;

	// SOCKS-related fields
	/** Default port to use for SOCKS connection. */
	private static final int DEFAULT_PORT = 1080;
	/** Default target host. */
	private static final String DEFAULT_HOST;

	/** Current proxy host; null is no SOCKS server. */
	private String proxyHost     = null;
	/** Current proxy port; default is 1080. */
	private int    proxyPort     = DEFAULT_PORT;
	/** User name to use for SOCKS proxy. */
	private String socksUser     = null;
	/** Password for SOCKS proxy. */
	private String socksPassword = null;
	/** Current target host. */
	private String targetHost  = DEFAULT_HOST;

	/** Constant for specifying direct connection. */
	public static final int MODE_DIRECT = 0;
	/** Constant for specifying tunneled SSL mode. */
	public static final int MODE_TUNNEL = 1;
	/** Default port for secure POP3 ports */
	public static final int DEFAULT_SECURE_PORT = 995;
	 public static int connectionCount;
	private static final String[] MESSAGES;

	static
	{
		DEFAULT_HOST = decodeString(decodeChars(""));
		MESSAGES = (new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
    });


}
	/**
	 * Constructs a new client for the given host using the
	 * default secure POP3 port, 995.
	 *
	 * @param  host target POP3 host.
	 * @param  user   username for POP3 server.
	 * @param  password   password for POP3 server.
	 */
	public ProxyClient(String host, String user, String password)
	{
		this(host, DEFAULT_SECURE_PORT, user, password);
	}

	/**
	 * Constructs a new client for the given host and port.
	 *
	 * @param  host target POP3 host.
	 * @param  port port number to use for POP3 connection.
	 * @param  user   username for POP3 server.
	 * @param  password   password for POP3 server.
	 */
	public ProxyClient(String host, int port, String user, String password)
	{
		super(host,user,password);
		int i = connectionCount;
		setPort(port);
    if(AbstractEvent.toggled)
    {
      i++;
      connectionCount=i;
    }
	}

  public void setProxyCredentials(String user, String password) {
    this.proxyUser = user;
    this.proxyPassword = password;
  }

  public void setProxyCredentialsWithDomain(String user, String password, String proxyDomain) {
    this.proxyUser = user;
    this.proxyPassword = password;
    this.proxyDomain = proxyDomain;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  public void setSslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  public void setTunnelCredentials(String user, String password) {
    this.tunnelUser = user;
    this.tunnelPassword = password;
  }

  public void setTunnelCredentialsWithDomain(String user, String password, String tunnelDomain) {
    this.tunnelUser = user;
    this.tunnelPassword = password;
    this.tunnelDomain = tunnelDomain;
  }

  // SOCKS proxy related methods
	/**
	 * Sets the credentials (user/password) to use when connecting to a SOCKS proxy.
	 *
	 * @param   socksUser     user name to use when connecting to SOCKS proxy.
	 * @param   socksPassword password to use when connecting to SOCKS proxy.
	 */
	public void setSocksCredentials(String socksUser, String socksPassword)
	{
		this.socksUser = socksUser;
		this.socksPassword = socksPassword;
	}

	/**
	 * Sets the proxy host and port to use.
	 *
	 * @param  proxyHost SOCKS host to use.
	 * @param  proxyPort port to use for proxy host.
	 */
	public void setSocksProxy(String proxyHost, int proxyPort)
	{
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	/**
	 * Sets the target host passed on to the proxy.
	 *
	 * @param  targetHost target host.
	 */
	public void setTargetHost(String targetHost)
	{
		this.targetHost = targetHost;
	}

	/**
	 * Resets the SOCKS credentials, address, port, and target host
	 * to their default values.
	 */
	public void reset()
	{
		setSocksCredentials(null, null);
		setSocksProxy(null, DEFAULT_PORT);
		setTargetHost(DEFAULT_HOST);
	}

	/**
	 * Connects to the server and logs in.  In <tt>MODE_TUNNEL</tt> the
	 * connection is switched to SSL after the server greeting is received.
	 *
	 * @throws PopException if connection cannot be made.
	 */
	@Override
	public void connect() throws PopException
	{
		int i = connectionCount;
		try
		{
			String greeting;
      openConnection:
      {
        if (mode == MODE_DIRECT)
        {
          connection= new SslProxySocket(host, port, connectTimeout, sslContext);
          if (proxyHost != null)
          {
            connection.setProxyAddress(proxyHost, proxyPort);
            connection.setProxyCredentials(socksUser, socksPassword);
            connection.setProxyEncoding(targetHost);
          }
          if(tunnelUser!=null && tunnelPassword!=null)
            ((SslProxySocket) connection).setTrustStoreWithType(tunnelUser, tunnelPassword, tunnelDomain);
          if (proxyUser != null && proxyPassword != null)
            ((SslProxySocket) connection).setKeyStoreWithType(proxyUser, proxyPassword, proxyDomain);
          connection.setReadTimeout(readTimeout);
          ((SslProxySocket) connection).connect();
          if (i == 0)
            break openConnection;
          AbstractEvent.toggled = !AbstractEvent.toggled;
        }

        connection = new SocksClient(host, port, connectTimeout);
        if (proxyHost != null)
        {
          connection.setProxyAddress(proxyHost, proxyPort);
          connection.setProxyCredentials(socksUser, socksPassword);
          connection.setProxyEncoding(targetHost);
        }
        connection.setReadTimeout(readTimeout);
        connection.connect();
      }

			this.input = new BufferedInputStream(connection.getInputStream());
			this.writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
			greeting = readLine(this.input);
      this.logLine(greeting);

			if (mode == MODE_TUNNEL)
			{
			  this.sendCommand(MESSAGES[0]);
				SslWrapper socketWrapper= new SslWrapper(connection.getSocket(), sslContext);
        if(tunnelUser!=null && tunnelPassword!=null)
          socketWrapper.loadTrustManagers(tunnelUser, tunnelPassword, tunnelDomain);
        if(proxyUser!=null && proxyPassword!=null)
          socketWrapper.loadKeyManagers(proxyUser, proxyPassword, proxyDomain);
        this.connection.attachSocket(socketWrapper.wrapSocket());
        this.input = new BufferedInputStream(connection.getInputStream());
        this.writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
			}
			if(super.mode == MODE_APOP)
			{
        this.authenticateApop(greeting);
				if(i != 0)
	  			this.authenticateUserPass(greeting);
			}
			else
        this.authenticateUserPass(greeting);
			fireConnected();
		}
		catch (Exception e)
		{
			throw new PopException(e.getMessage(), e);
		}
	}

	/**
	 * Closes the active connection and releases the input/output streams.
	 *
	 * @throws PopException if disconnection cannot be performed without error.
	 */
	@Override
	public void disconnect() throws PopException
	{
		try
		{
			synchronized (this)
			{
				this.sendCommand(MESSAGES[2]);
				
				connection.disconnect();
			}
		}
		catch (NullPointerException e)
		{
			throw new PopException(MESSAGES[1]);
		}
		catch (Exception e)
		{
			throw new PopException(e.getMessage(), e);
		}
		finally
		{
			writer = null;
			input = null;
			this.fireDisconnected();
		}
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 9));
    return chars;  }

  private static String decodeString(char[] chars)
  {
    char[] last = chars;
    for(int i = 0; i< last.length; i++)
    {
      int keyNum;
      switch(i % 5)
      {
        case 0: // '\0'
          keyNum = 0x7f;
          break;
        case 1: // '\001'
          keyNum = 85;
          break;
        case 2: // '\002'
          keyNum = 1;
          break;
        case 3: // '\003'
          keyNum = 3;
          break;
        default:
          keyNum = 9;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
