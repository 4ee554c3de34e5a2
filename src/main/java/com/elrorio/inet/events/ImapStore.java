package com.elrorio.inet.events;

import com.elrorio.inet.EmailMessage;
import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ImapStore implements Serializable {

	/**
	 * The stream to receive data from
	 */
	protected transient BufferedInputStream input;

	/**
	 * The stream to send data to
	 */
	protected transient BufferedOutputStream output;

	/**
	 * Listener list for IMAP client
	 */
	protected transient Vector listeners = new Vector();

	/**
	 * The selected folder
	 */
	protected String selectedFolder = "";

	/**
	 * The host to use
	 */
	protected String host = "";

	/**
	 * The password to use
	 */
	protected String password = "";

	/**
	 * The user name to use
	 */
	protected String username = "";

	/**
	 * The authentication mode to use
	 */
	protected int authMode = AUTH_PLAIN;

	/**
	 * The connection timeout, in milliseconds
	 */
	protected int timeout = 30000;

	/**
	 * The port to use
	 */
	protected int port = 143;

	/**
	 * The length of time to wait for reads to complete, in milliseconds.
	 */
	protected int readTimeout = 30000;

	/**
	 * The length of time to wait for normal connections to complete, in
	 * milliseconds .
	 */
	protected int defaultTimeout = 30000;

	/**
	 * The log stream
	 */
	private transient PrintStream log = System.out;

	/**
	 * The socket to use when connected
	 */
	private transient Socket socket;

	/**
	 * Whether to include debug information or not
	 */
	private boolean debug = false;

	/**
	 * Whether to delete messages from the server after they are retrieved
	 */
	private boolean deleteAfterFetch = false;

	/**
	 * The counter used to keep track of the command index
	 */
	private int commandCounter = 0;

	private static final int DEFAULT_PROXY_PORT = 1080;

	/**
	 * Proxy related variables
	 */
	private static final String DEFAULT_PROXY_TYPE;
	private String proxyHost = null, proxyUsername = null, proxyPassword = null, proxyType = DEFAULT_PROXY_TYPE;
	private int proxyPort = DEFAULT_PROXY_PORT;

	private static final byte CARRIAGE_RETURN = 13;

	private static final byte LINE_FEED = 10;

	/**
	 * The user name and password will be sent in plain form
	 */
	public static final int AUTH_PLAIN = 0;

	/**
	 * The password will be used for a CRAM-MD5 challenge response
	 */
	public static final int AUTH_CRAM_MD5 = 1;

	/**
	 * Replace the current flags with the specified flags
	 */
	public static final int OP_REPLACE = 0;

	/**
	 * Add the specified flags to the current flags
	 */
	public static final int OP_ADD = 1;

	/**
	 * Remove the specified flags from the current flags
	 */
	public static final int OP_REMOVE = 2;

	private static final String[] FLAG_OPERATIONS;

	public static final int FLAG_SEEN = 0;

	public static final int FLAG_ANSWERED = 1;

	public static final int FLAG_FLAGGED = 2;

	public static final int FLAG_DELETED = 3;

	public static final int FLAG_DRAFT = 4;

	public static final int FLAG_RECENT = 5;

	private static final String[] FLAG_NAMES;

	private static final String LINE_END;

	private static final String[] PROTOCOL_STRINGS;

	/**
	 * Construct a ImapStore
	 * 
	 * @throws RuntimeException
	 *             if the license is not valid
	 */
	public ImapStore() {
		LicenseValidator lv = new LicenseValidator();
		if (!lv.isValid()) throw new RuntimeException(lv.getMessage());
	}

	/**
	 * Create a new ImapStore
	 * 
	 * @param h
	 *            the host to use
	 * @param u
	 *            the user name to use
	 * @param p
	 *            the password to use
	 */
	public ImapStore(String h, String u, String p) {
		this();

		host = h;
		username = u;
		setPassword(p);
	}

	/**
	 * Set the authentication mode. The value must be one of AUTH_PLAIN or
	 * AUTH_CRAM_MD5, any other value selects AUTH_PLAIN.
	 * 
	 * @param a
	 *            the authentication mode to use, one of AUTH_PLAIN or
	 *            AUTH_CRAM_MD5.
	 */
	public void setAuthMode(int a) {
		switch (a) {
			case AUTH_PLAIN:
				authMode = a;
				break;

			case AUTH_CRAM_MD5:
				authMode = a;
				break;

			default:
				authMode = AUTH_PLAIN;
		}
	}

	/**
	 * Get the authentication mode.
	 * 
	 * @return the current authentication mode.
	 * @see #setAuthMode
	 */
	public int getAuthMode() {
		return authMode;
	}

	/**
	 * Set the connection timeout to use.
	 * 
	 * @param t
	 *            the timeout to use
	 */
	public void setTimeout(int t) {
		timeout = t;
	}

	/**
	 * Get the connection timeout to use.
	 * 
	 * @return the timeout to use
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Check if the client is connected to an IMAP host
	 * 
	 * @return true if a connection has been established to the IMAP server
	 */
	public boolean isConnected() {
		return input != null;
	}

	/**
	 * If true, then the client will include debug information. If false (the
	 * default), no debug output is generated
	 */
	public void setDebug(boolean d) {
		debug = d;
	}

	/**
	 * Check if the client is sending debug information to the log stream
	 */
	public boolean getDebug() {
		return debug;
	}

	/**
	 * Set the log stream to send debug information to
	 */
	public void setLog(PrintStream s) {
		log = s;
	}

	/**
	 * Get the log stream where debug information will be sent
	 */
	public PrintStream getLog() {
		return log;
	}

	/**
	 * Set whether to delete messages from the server after they have been
	 * fetched or not
	 */
	public void setDeleteAfterFetch(boolean d) {
		deleteAfterFetch = d;
	}

	/**
	 * Get whether messages are deleted from the server after they are fetched
	 */
	public boolean getDeleteAfterFetch() {
		return deleteAfterFetch;
	}

	/**
	 * Set the IMAP server host
	 * 
	 * @param h
	 *            the host to use
	 */
	public void setHost(String h) {
		host = h;
	}

	/**
	 * Get the IMAP server host
	 * 
	 * @return the host to use
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Get a list of folders from the IMAP server. The Enumeration will consist
	 * of String objects
	 */
	public Enumeration listFolders() throws WrappedException {
		Vector folders = new Vector();

		String ret = sendCommand(PROTOCOL_STRINGS[38]);
		StringTokenizer st = new StringTokenizer(ret, LINE_END);
		while (st.hasMoreTokens()) {
			String unpack = st.nextToken();
			if (unpack != null && unpack.length() > 10) folders.addElement(unpack.substring(10));
			else
				continue;
		}

		return folders.elements();
	}

	/**
	 * Search all messages and return an Enumeration of the id's
	 * 
	 * @return an Enumeration of the id's matching the search
	 */
	public Enumeration searchAll() throws WrappedException {
		return search((String) null, (String) null);
	}

	/**
	 * Search the server for messages and a list of message id's. The
	 * Enumeration will consist of String objects
	 * 
	 * @param c
	 *            the character set to use. Specify null for the default.
	 * @param criteria
	 *            the search criteria to use
	 * @return an Enumeration of id's matching the search
	 * @exception WrappedException
	 */
	public Enumeration search(String c, String criteria) throws WrappedException {
		Vector folders = new Vector();

		if (c == null || c.length() == 0) c = PROTOCOL_STRINGS[41];
		if (criteria == null || criteria.length() == 0) criteria = "";

		String ret = sendCommand(PROTOCOL_STRINGS[40] + c + " " + criteria);
		StringTokenizer st = new StringTokenizer(ret, LINE_END);
		while (st.hasMoreElements()) {
			String get = st.nextToken();
			if (get.endsWith("")) {
				char[] buf = get.toCharArray();
				int index = -1;
				for (int i = buf.length - 2; i > 0; i--) {
					if (buf[i] == '"') {
						index = i;
						break;
					}
				}

				get = get.substring(index + 1, get.length() - 1);
			}
			else {
				int index = get.lastIndexOf(" ");
				get = get.substring(index).trim();
			}

			if (get.startsWith("") && get.endsWith("")) get = get.substring(1, get.lastIndexOf(""));

			folders.addElement(get);
		}

		return folders.elements();
	}

	/**
	 * Get the data from the entrie message specified by /message/
	 */
	public EmailMessage fetchData(int message) throws WrappedException {
		ByteArrayOutputStream temp;
		synchronized (this) {
			temp = null;
			EmailMessage ret = null;
			String commandId = "" + commandCounter++;
			String command = commandId + " " + PROTOCOL_STRINGS[14] + message + PROTOCOL_STRINGS[15];
			try {
				String line;
				if (!isConnected()) throw new WrappedException(PROTOCOL_STRINGS[13]);

				output.write((command + LINE_END).getBytes());
				output.flush();

				fireCommandSent(command);

				log(PROTOCOL_STRINGS[16] + command);

				line = readLine(input);
				log(PROTOCOL_STRINGS[9] + line);

				if (line.startsWith(commandId + PROTOCOL_STRINGS[11])
						|| line.startsWith(commandId + PROTOCOL_STRINGS[12])) throw new WrappedException(line);

				while (!line.startsWith(PROTOCOL_STRINGS[19] + message + PROTOCOL_STRINGS[17])) {
					line = readLine(input);

					log(PROTOCOL_STRINGS[9] + line);
				}

				int start = line.indexOf('{');
				int end = line.indexOf('}', start);
				String lengthPart = line.substring(start + 1, end);
				int length = Integer.parseInt(lengthPart);

				temp = new ByteArrayOutputStream();
				for (int i = 0; i < length; i++) {
					temp.write((byte) input.read());

					if (i != 0 && i % 1024 == 0) fireProgress(message, i, length);
				}

				fireProgress(message, length, length);

				ret = new EmailMessage(temp.toByteArray());
				fireDataReceived(ret);

				do
					line = readLine(input);
				while (!line.startsWith(commandId + PROTOCOL_STRINGS[18]));

				log(PROTOCOL_STRINGS[9] + line);

				fireResponse(line);

				if (deleteAfterFetch) deleteMessage(message);

				return ret;
			}
			catch (Exception e) {
				throw new WrappedException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Get the number of messages on the server in the current folder
	 * 
	 * @return the number of messages in the current folder
	 */
	public int countMessages() throws WrappedException {
		int count = -1;

		String command = PROTOCOL_STRINGS[1];
		String folderName = quote(selectedFolder) + PROTOCOL_STRINGS[2];
		String s;
		synchronized (this) {
			s = extractResponseValue(command, sendCommand(command + " " + folderName));
			if (s != null) count = Integer.parseInt(s.substring(s.indexOf(' ') + 1));
		}
		return count;
	}

	/**
	 * Search the entries of the message to find a HeaderField matching /name/.
	 * The first match is returned.
	 * 
	 * @param messageId
	 *            the id of the message to manipulate
	 * @param name
	 *            the name to match as a String. Must not be null.
	 * @exception WrappedException
	 */
	public HeaderField findFolder(int messageId, String name) throws WrappedException {
		HeaderField ret = null;
		if (name == null) throw new WrappedException(PROTOCOL_STRINGS[46] + name);

		name = name.toLowerCase();
		for (Enumeration e = listEntries(messageId); e.hasMoreElements();) {
			ret = (HeaderField) e.nextElement();
			if (ret.getName().toLowerCase().equals(name)) break;

			// No match
			else
				ret = null;
		}

		return ret;
	}

	/**
	 * Return an Enumeration of HeaderField objects for the specified message.
	 * 
	 * @return an Enumeration of entries as HeaderField objects
	 */
	public Enumeration listEntries(int messageId) throws WrappedException {
		synchronized (this) {
			String commandId = "" + commandCounter++;
			String command = commandId + PROTOCOL_STRINGS[21] + messageId + PROTOCOL_STRINGS[20];
			String line;
			ByteArrayOutputStream temp = null;
			EmailMessage ret = null;
			try {
				if (!isConnected()) throw new WrappedException(PROTOCOL_STRINGS[13]);

				output.write((command + LINE_END).getBytes());
				output.flush();

				fireCommandSent(command);

				log(PROTOCOL_STRINGS[16] + command);

				line = readLine(input);
				log(PROTOCOL_STRINGS[9] + line);

				if (line.startsWith(commandId + PROTOCOL_STRINGS[11])
						|| line.startsWith(commandId + PROTOCOL_STRINGS[12])) throw new WrappedException(line);

				while (!line.startsWith(PROTOCOL_STRINGS[19] + messageId + PROTOCOL_STRINGS[17])) {
					line = readLine(input);
					log(PROTOCOL_STRINGS[9] + line);
				}

				int start = line.indexOf('{');
				int end = line.indexOf('}', start);
				String lengthPart = line.substring(start + 1, end);
				int length = Integer.parseInt(lengthPart);

				temp = new ByteArrayOutputStream();
				for (int i = 0; i < length; i++)
					temp.write((byte) input.read());

				ret = new EmailMessage(temp.toByteArray());

				do
					line = readLine(input);
				while (!line.startsWith(commandId + PROTOCOL_STRINGS[18]));

				log(PROTOCOL_STRINGS[9] + line);

				fireResponse(line);
			}
			catch (Exception e) {
				throw new WrappedException(e.getMessage(), e);
			}

			return ret.getParts();
		}

	}

	/**
	 * Search for all email messages on the server and return their ids.
	 */
	public int[] searchAllIds() throws WrappedException {
		return searchIds(PROTOCOL_STRINGS[0]);
	}

	/**
	 * Fetch all the messages matching the search.
	 */
	public Enumeration fetchSearchedMessages() throws WrappedException {
		int[] ids = this.searchAllIds();
		return fetchMessages(ids);
	}

	/**
	 * Fetch all the messages matching the search and return an Enumeration of
	 * EmailMessage objects
	 */
	public Enumeration fetchSearchedData() throws WrappedException {
		int[] ids = this.searchAllIds();
		return fetchDataFor(ids);
	}

	/**
	 * Returns an array of the matching IDs If there are no matches, it returns
	 * null
	 * 
	 * @param crit
	 *            the search criteria to use
	 */
	public int[] searchIds(String crit) throws WrappedException {
		String temp;
		int[] ids = null;
		Vector parts = new Vector();

		synchronized (this) {
			temp = sendCommand(PROTOCOL_STRINGS[37] + crit);
			int start, end;
			start = temp.indexOf(PROTOCOL_STRINGS[36]);
			end = temp.indexOf(LINE_END, start);

			StringTokenizer st = new StringTokenizer(temp.substring(start, end));
			st.nextToken(); // get rid of the 1st entry

			while (st.hasMoreTokens()) {
				parts.add(new Integer(st.nextToken()));
			}

			if (parts.size() != 0) ids = new int[parts.size()];

			for (int i = 0; i < parts.size(); i++) {
				ids[i] = ((Integer) parts.elementAt(i)).intValue();
			}
		}

		return ids;
	}

	/**
	 * Sets the IMAP user's password
	 * 
	 * @param p
	 *            the password to use
	 */
	public void setPassword(String p) {
		password = p;
	}

	/**
	 * Set the port number to use for the IMAP protocol
	 */
	public void setPort(int p) {
		port = p;
	}

	/**
	 * Get the port number for the IMAP protocol
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Set the length of the read timeout to use. This is the length of time
	 * that the client will wait for a data to become available. The default is
	 * 30,000 milliseconds (30 seconds).
	 * 
	 * @param r
	 *            the length of time, in milliseconds.
	 */
	public void setReadTimeout(int r) {
		readTimeout = r;
	}

	/**
	 * Get the length of time that the client will wait when reading data from
	 * the server, in milliseconds.
	 * 
	 * @return the length of the read timeout, in milliseconds.
	 */
	public int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Set the length of time for the client to wait before timing out. This is
	 * used for the connection timeout value and the read timeout value.
	 * 
	 * @param t
	 *            the timeout to use, in milliseconds.
	 */
	public void setDefaultTimeout(int t) {
		defaultTimeout = t;
		setTimeout(t);
		setReadTimeout(t);
	}

	/**
	 * Get the default length of time that the client will wait before timing
	 * out.
	 * 
	 * @return the default timeout
	 */
	public int getDefaultTimeout() {
		return defaultTimeout;
	}

	/**
	 * Get the size of the message specified, as calculated by the IMAP server
	 * 
	 * @param m
	 *            the message to check the length of
	 * @return the size of the message in bytes
	 */
	public int getMessageSize(int m) throws WrappedException {
		String ret;
		StringTokenizer st;
		int size = 0;

		try {
			ret = sendCommand(PROTOCOL_STRINGS[24] + m);
			st = new StringTokenizer(ret);
			st.nextToken();
			st.nextToken();
			size = Integer.parseInt(st.nextToken());
		}
		catch (Exception e) {
			throw new WrappedException(e.getMessage(), e);
		}

		return size;
	}

	/**
	 * Get the ID's of all the messages between the /start/ message and the
	 * /end/ message
	 * 
	 * @param start
	 *            the first message to include
	 * @param end
	 *            the last message to include
	 * @return an array of integers. These integers are the message numbers for
	 *         the messages listed by the IMAP server.
	 */
	public int[] getMessageNumbers(int start, int end) throws WrappedException {
		String ret;
		StringTokenizer st;
		int[] toRet;
		try {
			ret = sendCommand(PROTOCOL_STRINGS[24] + start + "" + end);
			st = new StringTokenizer(ret);
			Vector vect = new Vector();

			st.nextToken(); // skip token
			st.nextToken(); // skipToken
			while (st.hasMoreElements())
				vect.addElement(new Integer(st.nextToken()));

			toRet = new int[vect.size()];
			for (int i = 0; i < vect.size(); i++)
				toRet[i] = ((Integer) vect.elementAt(i)).intValue();
		}
		catch (Exception e) {
			throw new WrappedException(e.getMessage(), e);
		}

		return toRet;
	}

	/**
	 * Set the user name for the IMAP client to use for authentication
	 */
	public void setUsername(String u) {
		username = u;
	}

	/**
	 * Get the user name being used by the IMAP client for authentication
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Add a ClientListener to this component's notification list
	 * 
	 * @param l
	 *            the listener to add
	 */
	public synchronized void addListener(ClientListener l) {
		listeners.addElement(l);
	}

	public void setProxyCredentials(String proxyUser, String proxyPass) {
		proxyUsername = proxyUser;
		proxyPassword = proxyPass;
	}

	public void setProxy(String host, int port) {
		proxyHost = host;
		proxyPort = port;
	}

	public void setProxyType(String type) {
		proxyType = type;
	}

	public void resetProxy() {
		setProxyCredentials(null, null);
		setProxy(null, DEFAULT_PROXY_PORT);
		setProxyType(DEFAULT_PROXY_TYPE);
	}

	/**
	 * Upload the messages to the specified folder
	 * 
	 * @param toFolder
	 *            the folder to upload the messages to
	 * @param messages
	 *            an Enumeration of EmailMessage objects
	 */
	public void appendMessages(String toFolder, Enumeration messages) throws WrappedException {
		synchronized (this) {
			while (messages.hasMoreElements()) {
				appendMessage(toFolder, (EmailMessage) messages.nextElement());
			}
		}
	}

	/**
	 * Append the data to /toFolder/
	 * 
	 * @param toFolder
	 *            the folder on the server to add this message on to
	 * @param msg
	 *            the email message to add on
	 */
	public void appendMessage(String toFolder, EmailMessage msg) throws WrappedException {
		String commandId = "" + commandCounter++;
		StringBuffer entireResponse = new StringBuffer();
		String folder = quote(toFolder);
		String arg;
		String command;

		try {
			byte[] data = msg.serialize();
			arg = commandId + " " + PROTOCOL_STRINGS[47] + folder + PROTOCOL_STRINGS[48] + data.length + "";
			command = arg;

			output.write((command + LINE_END).getBytes());
			output.flush();

			log(PROTOCOL_STRINGS[16] + command);
			fireCommandSent(arg);

			String s = readLine(input);
			entireResponse.append(s + LINE_END);

			if (s.startsWith(commandId + PROTOCOL_STRINGS[11]) || s.startsWith(commandId + PROTOCOL_STRINGS[12]))
				throw new WrappedException(s);

			log(PROTOCOL_STRINGS[9] + s);

			output.write(data);
			output.write(LINE_END.getBytes());
			output.flush();

			s = readLine(input);
			entireResponse.append(s + LINE_END);

			if (s.startsWith(commandId + PROTOCOL_STRINGS[11]) || s.startsWith(commandId + PROTOCOL_STRINGS[12]))
				throw new WrappedException(s);

			log(PROTOCOL_STRINGS[9] + s);

			// fire data returned
			fireResponse(entireResponse.toString());
		}
		catch (Exception e) {
			throw new WrappedException(e.getMessage(), e);
		}
	}

	/**
	 * Connect to the IMAP server
	 */
	public void connect() throws WrappedException {
		synchronized (this) {
			String s = null;

			if (isConnected()) throw new WrappedException(PROTOCOL_STRINGS[6] + host + "" + port);

			try {
				if (proxyHost == null) {
					socket = TimedSocket.getSocket(host, port, timeout);
				}
				else {
					socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUsername,
							proxyPassword, proxyType);
				}

				if (readTimeout > 0) socket.setSoTimeout(readTimeout);

				input = new BufferedInputStream(socket.getInputStream());
				output = new BufferedOutputStream(socket.getOutputStream());

				fireConnected(host);
			}
			catch (UnknownHostException uhe) {
				throw new WrappedException(PROTOCOL_STRINGS[8] + host, uhe);
			}
			catch (IOException ioe) {
				throw new WrappedException(ioe.toString(), ioe);
			}

			try {
				// get the server greeting
				s = readLine(input);
				log(PROTOCOL_STRINGS[9] + s);

				// login to server
				if (authMode == AUTH_CRAM_MD5) {
					authenticateCramMd5();
				}
				else authenticatePlain();

				sendCommand(PROTOCOL_STRINGS[7]);
				selectedFolder = PROTOCOL_STRINGS[10];
			}
			catch (IOException ioe) {
				throw new WrappedException(ioe.getMessage(), ioe);
			}
			catch (WrappedException ex) {
				try {
					socket.close();
				}
				catch (IOException e2) {
				}

				input = null;
				output = null;
				socket = null;

				throw ex;
			}
		}
	}

	/**
	 * Create a new folder on the IMAP server
	 * 
	 * @param folder
	 *            the name of the folder to create
	 */
	public void createFolder(String folder) throws WrappedException {
		String command = PROTOCOL_STRINGS[42] + quote(folder);

		sendCommand(command);
	}

	/**
	 * Delete the specified folder from the IMAP server
	 * 
	 * @param folder
	 *            the name of the folder to delete
	 */
	public void deleteFolder(String folder) throws WrappedException {
		String command = PROTOCOL_STRINGS[43] + quote(folder);

		sendCommand(command);
	}

	/**
	 * Set the specified message to be deleted
	 * 
	 * @param message
	 *            the message to mark for deletion
	 */
	public void deleteMessage(int message) throws WrappedException {
		storeFlags(message, OP_ADD, FLAG_DELETED);
	}

	/**
	 * Delete messages numbered between /start/ and /end/ (inclusive)
	 * 
	 * @param start
	 *            the first message number
	 * @param end
	 *            the last message number
	 */
	public void deleteMessages(int start, int end) throws WrappedException {
		storeFlagsRange(start, end, OP_ADD, FLAG_DELETED);
	}

	/**
	 * Disconnect the client from the IMAP server
	 */
	public void disconnect() throws WrappedException {
		if (isConnected()) {
			try {
				sendCommand(PROTOCOL_STRINGS[22]);
				sendCommand(PROTOCOL_STRINGS[23]);
				socket.close();
			}
			catch (IOException ioe) {
			}
			finally {
				input = null;
				output = null;
				socket = null;

				fireDisconnected(host);
			}
		}
	}

	/**
	 * Send a no-operation command to the IMAP server
	 */
	public void noop() throws WrappedException {
		sendCommand(PROTOCOL_STRINGS[45]);
	}

	/**
	 * Send the specified command to the IMAP server. A command identifier will
	 * be added to the beginning of the parameter immediately when it is sent.
	 * 
	 * @param arg
	 *            the command to send.
	 * @return the server response to the command
	 */
	public String sendCommand(String arg) throws WrappedException {
		StringBuffer entireResponse = new StringBuffer();
		String errResponse = null;
		String commandId = "" + commandCounter++;
		String command = commandId + " " + arg;

		synchronized (this) {
			if (!isConnected()) throw new WrappedException(PROTOCOL_STRINGS[13]);

			try {
				output.write((command + LINE_END).getBytes());
				output.flush();
			}
			catch (IOException e) {
				throw new WrappedException(e.getMessage(), e);
			}

			fireCommandSent(command);

			log(PROTOCOL_STRINGS[16] + command);

			String s;
			try {
				s = readLine(input);
				if (s.startsWith(commandId + PROTOCOL_STRINGS[11]) || s.startsWith(commandId + PROTOCOL_STRINGS[12]))
					errResponse = s;
				entireResponse.append(s);
				entireResponse.append(LINE_END);
				log(PROTOCOL_STRINGS[9] + s);
			}
			catch (IOException e) {
				throw new WrappedException(e.getMessage(), e);
			}

			if (errResponse != null) throw new WrappedException(errResponse);

			while (!s.startsWith(commandId + PROTOCOL_STRINGS[18])) {
				if (s.trim().equals("")) break;

				try {
					s = readLine(input);
					log(PROTOCOL_STRINGS[9] + s);
					if (!s.startsWith(commandId + PROTOCOL_STRINGS[18])) {
						entireResponse.append(s);
						entireResponse.append(LINE_END);
					}
				}
				catch (IOException ioe) {
					throw new WrappedException(PROTOCOL_STRINGS[33] + ioe.toString());
				}
			}

			fireResponse(entireResponse.toString());

			return entireResponse.toString();
		}
	}

	/**
	 * Remove a ClientListener from this component's notification list
	 * 
	 * @param l
	 *            the listener to remove
	 */
	public synchronized void removeListener(ClientListener l) {
		listeners.removeElement(l);
	}

	/**
	 * Rename /oldName/ to /newName/
	 * 
	 * @param oldName
	 *            the name to change
	 * @param newName
	 *            the new name for the folder
	 */
	public void renameFolder(String oldName, String newName) throws WrappedException {
		String command = PROTOCOL_STRINGS[44] + quote(oldName) + " " + quote(newName);
		sendCommand(command);
	}

	/**
	 * Select a specific folder from the IMAP server. This will make that folder
	 * the current folder for the protocol stream.
	 * 
	 * @param folder
	 *            the name of the folder to select.
	 */
	public void selectFolder(String folder) throws WrappedException {
		synchronized (this) {
			sendCommand(PROTOCOL_STRINGS[25] + quote(folder));
			selectedFolder = folder;
		}
	}

	/**
	 * Set flags for the specified message
	 * 
	 * @param message
	 *            the message to operate on
	 * @param operation
	 *            the operation type
	 * @param flags
	 *            the flag to store, one of the FLAG_ constants
	 */
	public void storeFlags(int message, int operation, int flags) throws WrappedException {
		storeFlagsRange(message, message, operation, flags);
	}

	/**
	 * Store flags for the specified message range
	 * 
	 * @param start
	 *            the start message
	 * @param end
	 *            the end message
	 * @param operation
	 *            the operation type
	 * @param flags
	 *            the flag to store, one of the FLAG_ constants
	 */
	public void storeFlagsRange(int start, int end, int operation, int flags) throws WrappedException {
		StringBuffer command = new StringBuffer();
		if (start > end) throw new WrappedException(PROTOCOL_STRINGS[26]);

		if (start == end) command.append(PROTOCOL_STRINGS[31] + start);
		else
			command.append(PROTOCOL_STRINGS[31] + start + "" + end);

		try {
			command.append(" " + FLAG_OPERATIONS[operation]);
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new WrappedException(PROTOCOL_STRINGS[30] + operation + PROTOCOL_STRINGS[27]);
		}

		try {
			command.append(PROTOCOL_STRINGS[29] + FLAG_NAMES[flags] + "");
		}
		catch (ArrayIndexOutOfBoundsException aioobe) {
			throw new WrappedException(PROTOCOL_STRINGS[28] + flags + PROTOCOL_STRINGS[27]);
		}

		sendCommand(command.toString());
	}

	/**
	 * If debug is true, then print the message to the log.
	 * 
	 * @param m
	 *            the message to print
	 */
	protected void log(String m) {
		if (debug) {
			if (m.indexOf(PROTOCOL_STRINGS[3]) != -1 && m.startsWith(PROTOCOL_STRINGS[4])) {
				StringTokenizer st = new StringTokenizer(m);
				// a five-token line is printed without its last token
				if (st.countTokens() == 5) {
					String x, y, z, yy;
					x = st.nextToken();
					y = st.nextToken();
					z = st.nextToken();
					yy = st.nextToken();
					log.println(x + " " + y + " " + z + " " + yy + PROTOCOL_STRINGS[5]);
				}
				else
					log.println(m);

				return;
			}
			log.println(m);
		}
	}

	/**
	 * Fire a command event
	 * 
	 * @param s
	 *            the command sent
	 */
	protected void fireCommandSent(String s) {
		Vector e = new Vector();
		StatusEvent2 n = new StatusEvent2(this, s);

		synchronized (this) {
			e = (Vector) listeners.clone();
		}

		for (int i = 0; i < e.size(); i++)
			((ClientListener) e.elementAt(i)).statusChanged(n);
	}

	/**
	 * Fire a connected event
	 * 
	 * @param s
	 *            the host connected to
	 */
	protected void fireConnected(String s) {
		Vector e = new Vector();
		MessageEvent n = new MessageEvent(this, s);

		synchronized (this) {
			e = (Vector) listeners.clone();
		}

		for (int i = 0; i < e.size(); i++)
			((ClientListener) e.elementAt(i)).messageReceived(n);
	}

	/**
	 * Fire a disconnected event
	 * 
	 * @param d
	 *            the host disconnected from
	 */
	protected void fireDisconnected(String d) {
		Vector e = new Vector();
		NoticeEvent n = new NoticeEvent(this, d);

		synchronized (this) {
			e = (Vector) listeners.clone();
		}

		for (int i = 0; i < e.size(); i++)
			((ClientListener) e.elementAt(i)).noticeReceived(n);
	}

	/**
	 * This event is fired to indicate that some part of the transmission has
	 * occured.
	 * 
	 * @param message
	 *            the message being transferred
	 * @param count
	 *            the number of bytes transferred
	 * @param total
	 *            the total number of bytes to transfer
	 */
	protected void fireProgress(int message, long count, long total) {
		Vector e = new Vector();
		ProgressEvent n = new ProgressEvent(this, message, count, total);

		synchronized (this) {
			e = (Vector) listeners.clone();
		}

		for (int i = 0; i < e.size(); i++)
			((ClientListener) e.elementAt(i)).progressChanged(n);
	}

	/**
	 * Fire a data received event
	 * 
	 * @param m
	 *            email message received
	 */
	protected void fireDataReceived(EmailMessage m) {
		Vector e = new Vector();
		ConnectionEvent n = new ConnectionEvent(this, m);

		synchronized (this) {
			e = (Vector) listeners.clone();
		}

		for (int i = 0; i < e.size(); i++)
			((ClientListener) e.elementAt(i)).connectionChanged(n);
	}

	/**
	 * Fire a response event with the server response to a command.
	 * 
	 * @param ret
	 *            the server response to a command
	 */
	protected void fireResponse(String ret) {
		Vector e = new Vector();
		ErrorEvent2 een = new ErrorEvent2(this, ret);

		synchronized (this) {
			e = (Vector) listeners.clone();
		}

		for (int i = 0; i < e.size(); i++)
			((ClientListener) e.elementAt(i)).errorReceived(een);
	}

	/**
	 * Attempt to authenticate the user from the IMAP server
	 */
	protected void authenticateCramMd5() throws WrappedException {
		StringBuffer entireResponse = new StringBuffer();
		String errResponse = null;
		String commandId = "" + commandCounter++;
		String command = commandId + " " + PROTOCOL_STRINGS[34];

		synchronized (this) {
			if (!isConnected()) throw new WrappedException(PROTOCOL_STRINGS[13]);

			try {
				output.write((command + LINE_END).getBytes());
				output.flush();
			}
			catch (IOException e) {
				throw new WrappedException(e.getMessage(), e);
			}

			fireCommandSent(command);

			log(PROTOCOL_STRINGS[16] + command);

			String s;
			try {
				s = readLine(input);
				if (s.startsWith(commandId + PROTOCOL_STRINGS[11]) || s.startsWith(commandId + PROTOCOL_STRINGS[12]))
					errResponse = s;
				log(PROTOCOL_STRINGS[9] + s);

				StringTokenizer st = new StringTokenizer(s);
				st.nextToken(); // skip the continuation marker
				String challenge = st.nextToken();

				Base64 b64 = new Base64();
				challenge = new String(b64.decode(challenge.toCharArray()));

				MD5 md5Response = new MD5(challenge, password);

				String response = username + " " + md5Response.getHash();
				char[] encResponse = b64.encode(response.getBytes());
				response = new String(encResponse);

				log(PROTOCOL_STRINGS[16] + response);

				output.write((response + LINE_END).getBytes());
				output.flush();

				s = readLine(input);
				log(s);

				if (s.startsWith(commandId + PROTOCOL_STRINGS[11]) || s.startsWith(commandId + PROTOCOL_STRINGS[12]))
					errResponse = s;
			}
			catch (IOException e) {
				throw new WrappedException(PROTOCOL_STRINGS[32], e);
			}

			if (errResponse != null) throw new WrappedException(errResponse);

			while (!s.startsWith(commandId + PROTOCOL_STRINGS[18])) {
				try {
					s = readLine(input);
					log(PROTOCOL_STRINGS[9] + s);
					entireResponse.append(s);
					entireResponse.append(LINE_END);
				}
				catch (IOException ioe) {
					throw new WrappedException(PROTOCOL_STRINGS[33] + ioe.toString());
				}
			}

			fireResponse(entireResponse.toString());
		}
	}

	/**
	 * Send username and password information to the IMAP server
	 */
	protected void authenticatePlain() throws WrappedException {
		String s = PROTOCOL_STRINGS[39] + username + " " + password;

		sendCommand(s);
	}

	/**
	 * Read a line from the server. It will read the bytes from the server, then
	 * create a String from the bytes. Carriage returns (0x0D) are skipped, so
	 * the line is parsed the same whether it is (0x0D, 0x0A) or (0x0A)
	 * terminated. The line is considered terminated when a (0x0A) character is
	 * received or the stream ends
	 * 
	 * @param s
	 *            the stream to read the line from
	 * @return line a String containing the line read from the server
	 */
	protected static String readLine(InputStream s) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();

		int i = 0;
		while ((i = s.read()) != LINE_FEED && (i != -1)) {
			if (i == CARRIAGE_RETURN) continue;
			else
				b.write((byte) i);
		}

		return b.toString();
	}

	/**
	 * Extract the value from /src/ from between ( and ) signs, starting with
	 * /key/ returns null if nothing is found
	 * 
	 * @param key
	 *            the String that must occur in the source String
	 * @param src
	 *            the source String
	 */
	private static String extractResponseValue(String key, String src) {
		String ret = null;

		if (src.indexOf(key) != -1) {
			int o, c;
			o = src.indexOf('(');
			c = src.indexOf(')', o + 1);
			if (o != -1 && c > o) ret = src.substring(o + 1, c);
		}

		return ret;
	}

	private static String quote(String str) {
		if (str.indexOf(" ") != -1) return "" + str + "";
		else
			return str;
	}

	public ProxyInfo fetchMessage(int id) throws WrappedException {
		String infoStr = sendCommand(PROTOCOL_STRINGS[14] + id + PROTOCOL_STRINGS[35]);
		EmailMessage msg = fetchData(id);
		ProxyInfo info = new ProxyInfo(msg, id, infoStr);
		return info;
	}

	public Enumeration fetchDataFor(int[] ids) throws WrappedException {
		Vector vec = new Vector();

		synchronized (this) {
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					EmailMessage msg;

					msg = fetchData(ids[i]);

					vec.add(msg);
				}
			}

			return vec.elements();
		}

	}

	public Enumeration fetchDataMatching(String crit) throws WrappedException {
		return fetchDataFor(searchIds(crit));
	}

	public Enumeration fetchAllData() throws WrappedException {
		Vector vec = new Vector();

		synchronized (this) {
			int msgCount = countMessages();

			for (int i = 1; i <= msgCount; i++)
				vec.addElement(fetchData(i));

			return vec.elements();
		}
	}

	public Enumeration fetchMessages(int[] ids) throws WrappedException {
		Vector vec = new Vector();

		synchronized (this) {
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					ProxyInfo msg;

					msg = fetchMessage(ids[i]);
					vec.add(msg);
				}
			}

			return vec.elements();
		}

	}

	public Enumeration fetchMessagesMatching(String crit) throws WrappedException {
		return fetchMessages(searchIds(crit));
	}

	public Enumeration fetchAllMessages() throws WrappedException {
		Vector vec = new Vector();

		synchronized (this) {
			int msgCount = countMessages();

			for (int i = 1; i <= msgCount; i++)
				vec.addElement(fetchMessage(i));

			return vec.elements();
		}
	}

	/**
	 * First step of the string decoding: flips the single character of a
	 * one-character string.
	 */
	private static char[] toCipherChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x51;
		}
		return chars;
	}

	/**
	 * Second step of the string decoding: XORs each character with a
	 * repeating five-value key and interns the result.
	 */
	private static String fromCipherChars(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static {
		String[] ss = new String[49];
		DEFAULT_PROXY_TYPE = fromCipherChars(toCipherChars(""));
		LINE_END = fromCipherChars(toCipherChars(""));
		ss[0] = fromCipherChars(toCipherChars(""));
		ss[1] = fromCipherChars(toCipherChars(""));
		ss[2] = fromCipherChars(toCipherChars(""));
		ss[3] = fromCipherChars(toCipherChars(""));
		ss[4] = fromCipherChars(toCipherChars(""));
		ss[5] = fromCipherChars(toCipherChars(""));
		ss[6] = fromCipherChars(toCipherChars(""));
		ss[7] = fromCipherChars(toCipherChars(""));
		ss[8] = fromCipherChars(toCipherChars(""));
		ss[9] = fromCipherChars(toCipherChars(""));
		ss[10] = fromCipherChars(toCipherChars(""));
		ss[11] = fromCipherChars(toCipherChars(""));
		ss[12] = fromCipherChars(toCipherChars(""));
		ss[13] = fromCipherChars(toCipherChars(""));
		ss[14] = fromCipherChars(toCipherChars(""));
		ss[15] = fromCipherChars(toCipherChars(""));
		ss[16] = fromCipherChars(toCipherChars(""));
		ss[17] = fromCipherChars(toCipherChars(""));
		ss[18] = fromCipherChars(toCipherChars(""));
		ss[19] = fromCipherChars(toCipherChars(""));
		ss[20] = fromCipherChars(toCipherChars(""));
		ss[21] = fromCipherChars(toCipherChars(""));
		ss[22] = fromCipherChars(toCipherChars(""));
		ss[23] = fromCipherChars(toCipherChars(""));
		ss[24] = fromCipherChars(toCipherChars(""));
		ss[25] = fromCipherChars(toCipherChars(""));
		ss[26] = fromCipherChars(toCipherChars(""));
		ss[27] = fromCipherChars(toCipherChars(""));
		ss[28] = fromCipherChars(toCipherChars(""));
		ss[29] = fromCipherChars(toCipherChars(""));
		ss[30] = fromCipherChars(toCipherChars(""));
		ss[31] = fromCipherChars(toCipherChars(""));
		ss[32] = fromCipherChars(toCipherChars(""));
		ss[33] = fromCipherChars(toCipherChars(""));
		ss[34] = fromCipherChars(toCipherChars(""));
		ss[35] = fromCipherChars(toCipherChars(""));
		ss[36] = fromCipherChars(toCipherChars(""));
		ss[37] = fromCipherChars(toCipherChars(""));
		ss[38] = fromCipherChars(toCipherChars(""));
		ss[39] = fromCipherChars(toCipherChars(""));
		ss[40] = fromCipherChars(toCipherChars(""));
		ss[41] = fromCipherChars(toCipherChars(""));
		ss[42] = fromCipherChars(toCipherChars(""));
		ss[43] = fromCipherChars(toCipherChars(""));
		ss[44] = fromCipherChars(toCipherChars(""));
		ss[45] = fromCipherChars(toCipherChars(""));
		ss[46] = fromCipherChars(toCipherChars(""));
		ss[47] = fromCipherChars(toCipherChars(""));
		ss[48] = fromCipherChars(toCipherChars(""));
		PROTOCOL_STRINGS = ss;
		FLAG_OPERATIONS = new String[] { fromCipherChars(toCipherChars("")), fromCipherChars(toCipherChars("")),
				fromCipherChars(toCipherChars("")) };
		FLAG_NAMES = new String[] { fromCipherChars(toCipherChars("")), fromCipherChars(toCipherChars("")),
				fromCipherChars(toCipherChars("")), fromCipherChars(toCipherChars("")),
				fromCipherChars(toCipherChars("")), fromCipherChars(toCipherChars("")) };
	}
}
