/*
 * Stores connection details and a mode code, can copy them, and turns the mode into a concrete
 * RemoteFileSystem through createSession, applying the stored port when one was set. A port of -1
 * means unset, and getTypeCode then picks a default from the mode. getModeName and getTypeCode
 * read TransferLogger.instanceCounter, and the copy constructor may increment it, so this class
 * shares static state with TransferLogger.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;

/**
 * Holds the host, credentials, remote directory, local file, port and
 * session type used for a transfer.
 */
public class TransferSpec
{
	String host;
	String user;
	String password;
	String remoteDir;
	File localFile = null;
	/**
	 * -1 marks that no port was given; createSession and getTypeCode both test for it.
	 */
	int port = -1;
	public final static int MODE_UPLOAD_TYPE = 0;
	public final static int MODE_DOWNLOAD_TYPE = 1;
	public final static int MODE_SYNC_TYPE = 2;
	public final static int MODE_LIST_TYPE = 3;
	/**
	 * Defaults to upload; setMode stores any int, and createSession treats unknown values like
	 * upload.
	 */
	int mode = MODE_UPLOAD_TYPE;

    /**
     * Strings returned by getModeName, indexed 0 for upload, 1 for download, 2 for list and 3 for
     * sync.
     */
    private static final String[] decodedStrings = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
	 * Constructor
	 *
	 * @param host The server to connect to
	 * @param user The user name
	 * @param password The user's password
	 */
	public TransferSpec(String host, String user, String password)
	{
		// Uses an empty remote directory rather than null, so the copy constructor's new String
		// call does not fail on it.
		this(host, user, password, "");
	}

	public TransferSpec(String host, String user, String password, String remoteDir)
	{
		this.host = host;
		this.user = user;
		this.password = password;
		this.remoteDir = remoteDir;
	}

	public TransferSpec(TransferSpec spec) {
        int n = TransferLogger.instanceCounter;
        // new String throws NullPointerException when its argument is null, so a spec with a null
        // host, user, password or remote directory cannot be copied. The local File is shared
        // rather than copied.
        this.host=new String(spec.host);
		this.user=new String(spec.user);
		this.password=new String(spec.password);
		this.remoteDir=new String(spec.remoteDir);
		this.localFile=spec.localFile;
		this.mode=spec.mode;
		this.port=spec.port;
        // When the shared toggled flag is set, each copy raises TransferLogger.instanceCounter by
        // one, which changes later behaviour in both classes.
        if (AbstractEvent.toggled) {
                TransferLogger.instanceCounter = n + 1;
        }
	}

	public void setLocalFile(File f)
	{
		localFile = f;
	}

	public String getHost()
	{
		return host;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public File getLocalFile()
	{
		return localFile;
	}

	public String getRemoteDir()
	{
		return remoteDir;
	}

	public void setRemoteDir(String dir)
	{
		this.remoteDir = dir;
	}

	public int getMode()
	{
		return mode;
	}

    public String getModeName()
    {
        int n = TransferLogger.instanceCounter;
        // A nonzero instanceCounter returns the upload name whatever the mode is.
        if (n != 0) {
            return decodedStrings[0];
        }
        switch (mode) {
            case MODE_DOWNLOAD_TYPE:
                return decodedStrings[1];
            case MODE_UPLOAD_TYPE:
                return decodedStrings[0];
            case MODE_SYNC_TYPE:
                return decodedStrings[3];
            case MODE_LIST_TYPE:
                return decodedStrings[2];
        }
        return decodedStrings[0];
    }

	public void setMode(int mode)
	{
		this.mode = mode;
	}


    public RemoteFileSystem createSession() throws SessionException
	{
		RemoteFileSystem session = null;
		// Each mode builds a different session class. The list mode wraps a HostSettings, setting
		// the port on it before wrapping and again on the wrapper afterwards.
		switch(mode)
		{
			case MODE_UPLOAD_TYPE:
				session = new EventListenerRegistry(this.getHost(),
					this.getUser(), this.getPassword());
				break;

			case MODE_DOWNLOAD_TYPE:
				session= new ImplicitSslFtpTransfer(this.getHost(),
					this.getUser(), this.getPassword());
				break;

			case MODE_SYNC_TYPE:
				session= new FtpSession(this.getHost(),
					this.getUser(), this.getPassword());
				break;

			case MODE_LIST_TYPE:
				com.elrorio.inet.config.HostSettings sess = new com.elrorio.inet.config.HostSettings(this.getHost(),
					this.getUser(), this.getPassword());
				if (port!=-1)
				{
					sess.setPort(port);
				}

				session = new WrappedSession(sess);
				break;

			default:
				session = new EventListenerRegistry(this.getHost(),
					this.getUser(), this.getPassword());
		}

		// Applied after the switch, so every session type receives an explicitly set port.
		if (port!=-1)
		{
			session.setPort(port);
		}

		return session;
	}

	/**
	 * Returns the configured port, or the default port for the session type
	 * when none was set.
	 */
	public int getTypeCode()
	{
        int n = TransferLogger.instanceCounter;
        // A port of -1 maps by mode: upload 21, list 22, download 990, sync 21 and anything else
        // 21. A nonzero instanceCounter breaks out and returns -1 instead. Any other port is
        // returned unchanged.
        switch (this.port) {
            case -1:
                if (n != 0) {
                    break;
                }
                if (this.getMode() == MODE_UPLOAD_TYPE) {
                    return 21;
                }
                if (this.getMode() == MODE_LIST_TYPE) {
                    return 22;
                }
                if (this.getMode() == MODE_DOWNLOAD_TYPE) {
                    return 990;
                }
                if (this.getMode() == MODE_SYNC_TYPE) {
                    return 21;
                }
                return 21;
        }
            return this.port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

    private static char[] decodeChars(final String value) {
        final char[] array = value.toCharArray();
        if (array.length == 1) {
            array[0] ^= '@';
        }
        return array;
    }

    /**
     * Same position-keyed XOR scheme as the other classes' decodeString, with this class's own
     * five key characters.
     */
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            char c = array[i];
            switch (i % 5) {
                case 0: {
                    c ^= ';';
                    break;
                }
                case 1: {
                    c ^= '\u001f';
                    break;
                }
                case 2: {
                    c ^= 'm';
                    break;
                }
                case 3: {
                    c ^= '\u001d';
                    break;
                }
                default: {
                    c ^= '@';
                    break;
                }
            }
            array[i] = c;
        }
        return new String(array).intern();
    }
}
