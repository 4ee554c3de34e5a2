/*
 * Runs one blocking socket connection attempt on its own thread so that a caller can give up after
 * a time limit. A constructor records the target, which is either an address or a host name. It
 * can also record a local binding, buffer sizes and proxy settings. run() then connects directly,
 * binds to a local address first, or goes through a ProxyHTTP or ProxySOCKS5 object chosen by the
 * proxy type. When the attempt ends, run() puts the socket in the volatile connection field and
 * tells the paired sleep thread to stop, which wakes the caller polling that thread.
 * setSleepThread must be called before start(), because run() uses it at the end.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread {
    /**
     * Written by this thread at the end of run() and read from the caller's thread through
     * isConnected() and getSocket(). It is volatile so that the caller sees the finished socket.
     */
    private volatile Socket connection = null;
    private InetAddress inet = null;
    private int port = 0;
    /**
     * Set when the attempt fails with an error other than ConnectException. A non-null value makes
     * isError() true, and waitForANewSocket rethrows it.
     */
    private IOException exception = null;
    /**
     * Milliseconds. Here it is only passed to the proxy connect call, because the direct connects
     * in run() block with no limit and rely on the sleep thread for the cutoff.
     */
    private int timeout = 0;
    private InetAddress local = null;
    private int localPort = 0;
    /**
     * Loop flag for run(). run() clears it on success or on a non-retried failure, and
     * setRunning(false) clears it from outside to stop the retries.
     */
    private boolean running = false;
    /**
     * A value of -1 keeps the system default, because setBufferSizes applies only values greater
     * than zero.
     */
    private int sendBuffer = -1;
    private int receiveBuffer = -1;
    private boolean useProxy = false;
    private String proxyHostname;
    private int proxyPort = 1080;
    private String proxyUsername;
    private String proxyPassword;
    /**
     * Default proxy type, also used in place of a null type. getSocketUsingProxy() compares it
     * against the decoded table.
     */
    private String proxyType = TimedSocket$SocketThread.decodedStrings[0];
    /**
     * Used by getSocketUsingProxy() only when inet is null.
     */
    private String host = null;
    private TimedSocket$SleepThread sleepThread = null;
    private static final String[] decodedStrings = (new String[] {
        charsToString(stringToChars("")), 
        charsToString(stringToChars("")), charsToString(stringToChars(""))
    });

    public TimedSocket$SocketThread(InetAddress inet, int port, int timeout)
    {
        this.inet = inet;
        this.port = port;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(String host, int port, int timeout)
    {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(InetAddress inet, int port, int timeout, int sendBuffer, int receiveBuffer)
    {
        this.inet = inet;
        this.port = port;
        this.timeout = timeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
    }

    public TimedSocket$SocketThread(InetAddress inet, int port, InetAddress local, int localPort, int timeout)
    {
        this.inet = inet;
        this.port = port;
        this.local = local;
        this.localPort = localPort;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(InetAddress inet, int port, InetAddress local, int localPort, int timeout, int sendBuffer, int receiveBuffer)
    {
        this.inet = inet;
        this.port = port;
        this.local = local;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
    }

    /**
     * Proxy variant for an already resolved address. It chains to the plain constructor and then
     * switches run() onto the proxy path.
     */
    public TimedSocket$SocketThread(InetAddress inet, int port, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType)
	{
	    this(inet, port, timeout);
	    this.useProxy = true;
	    this.proxyHostname = proxyHostname;
	    this.proxyUsername = proxyUsername;
	    this.proxyPort = proxyPort;
	    this.proxyPassword = proxyPassword;
	    this.proxyType = proxyType;
	}

    /**
     * Proxy variant for a host name. inet stays null here, so only the proxy path can reach this
     * target, and run() takes that path because useProxy is true.
     */
    public TimedSocket$SocketThread(String hostName, int port, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType)
    {
        this(hostName, port, timeout);
        this.useProxy = true;
        this.proxyHostname = proxyHostname;
        this.proxyUsername = proxyUsername;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    @Override
    public void run()
    {
	Socket socket = null;
	running = true;
	// Retry loop. A refused connection or a null proxy socket goes round again, while a success or
	// any other error clears running and leaves.
	while(running)
	{
	    try
	    {
		// When a local address is set, the proxy settings are ignored and a bound direct socket is
		// made instead.
		if(local == null)
		{
            if(!useProxy)
                socket = new Socket(inet, port);
            else
                socket = getSocketUsingProxy();
            // A failed proxy attempt returns null rather than throwing, so it is retried in the
            // same way as a refused connection.
            if(socket == null)
                continue;
            setBufferSizes(socket);
            running = false;
		}
		else
		{
		    socket = new Socket(inet, port, local, localPort);
		    setBufferSizes(socket);
		    running = false;
		}
	    }
	    catch(ConnectException connectionexception)
	    {
	        continue;
	    }
			catch(IOException ex)
			{
				exception = ex;
				running = false;
			}
			catch(Exception ex)
			{
                ex.printStackTrace();
                exception = new IOException(ex.getMessage());
				running = false;
			}
	    // This is reached only after a branch that set running to false, so the loop ends after
	    // one success or one failure.
	    break;
	}
	// The socket is published before the signal, because the caller checks connection as soon as
	// it sees the sleep thread stopped.
	connection = socket;
        sleepThread.setStop(true);
    }

    /**
     * Builds the proxy object for proxyType and connects it to the target using the timeout. It
     * returns null when the proxy connect fails, and throws for an unrecognised type.
     */
    public Socket getSocketUsingProxy() throws Exception
    {
        Proxy proxy = null;
        Object obj = null;
        if(proxyType == null)
            proxyType = decodedStrings[0];
        if(proxyType.equals(decodedStrings[2]))
        {
            proxy = new ProxyHTTP(proxyHostname, proxyPort);
            ((ProxyHTTP)proxy).setUserPasswd(proxyUsername, proxyPassword);
        } else
        if(proxyType.equals(decodedStrings[0]))
        {
            proxy = new ProxySOCKS5(proxyHostname, proxyPort);
            ((ProxySOCKS5)proxy).setUserPasswd(proxyUsername, proxyPassword);
        } else
        {
            throw new Exception(decodedStrings[1]);
        }
        String hostAddress = null;
        // Uses the resolved address as text when there is one, and otherwise the host name given
        // to the host-name constructor.
        if(inet == null)
            hostAddress = host;
        else
            hostAddress = inet.getHostAddress();
        Socket socket = null;
        try
        {
            proxy.connect(null, hostAddress, port, timeout);
            socket = proxy.getSocket();
        }
        catch(Exception _ex)
        {
            socket = null;
        }
        return socket;
    }

    public boolean isConnected() {
        if(connection == null) {
            return false;
        }
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isError() {
        return exception != null;
    }

    public Socket getSocket() {
        return connection;
    }

    public IOException getException() {
        return exception;
    }

    /**
     * Only positive sizes are applied, so both 0 and the default -1 keep the system buffer sizes.
     */
    private void setBufferSizes(Socket socket) throws SocketException {
        if(sendBuffer > 0) {
            socket.setSendBufferSize(sendBuffer);
        }
        if(receiveBuffer > 0) {
            socket.setReceiveBufferSize(receiveBuffer);
        }
    }

    void setSleepThread(TimedSocket$SleepThread sleepThread) {
        this.sleepThread = sleepThread;
    }

    /**
     * Returns the characters of s. For a one-character string, that character is also XORed with a
     * fixed value.
     */
    private static char[] stringToChars(String s)
    {
        char c[] = s.toCharArray();
        if(c.length == 1)
            c[0] ^= '\112';
        return c;
    }

    /**
     * XORs each character in place with one of five values chosen by its index modulo 5, so index
     * 7 uses the value for index 2. It then returns the interned result.
     */
    private static String charsToString(char c[])
    {
        int i = 0;
        for(int j = c.length; i < j; i++)
        {
            int k;
            switch(i % 5)
            {
            default:
                k = 74;
                break;

            case 0: // '\0'
                k = 8;
                break;

            case 1: // '\001'
                k = 47;
                break;

            case 2: // '\002'
                k = 64;
                break;

            case 3: // '\003'
                k = 94;
                break;
            }
            c[i] = (char)(c[i] ^ k);
        }

        return (new String(c)).intern();
    }
}
