/*
 * Drives a line-based mail-transfer session over a socket, which defaults to port 25 and can go
 * through a proxy set with setProxy. connect opens the socket, reads the greeting and sends a
 * greeting command naming the local domain. Callers may then authenticate, send messages or raw
 * commands, and finally disconnect. Every command goes through writeLine and every reply through
 * readResponse, and both log and notify registered SmtpListener objects, so listeners see each
 * exchange in order. The socket, reader and writer are shared instance state that connect sets and
 * disconnect clears, and most protocol steps lock on this so two exchanges cannot interleave.
 */
package com.elrorio.inet.error;

import com.elrorio.inet.event.ConnectedEvent;
import com.elrorio.inet.event.DisconnectedEvent;

import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.EmailMessage;
import com.elrorio.inet.HeaderTokenizer;
import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class BaseClient implements Serializable {
	/**
	 * Connection state is transient and so is never serialized; a null writer is how isConnected
	 * and disconnect tell that no session is open.
	 */
	protected transient BufferedOutputStream out = null;
	protected transient BufferedReader in = null;
	protected transient Socket socket = null;
	protected String host = "";
	protected String domain;
	protected transient Vector listeners = new Vector();
	protected boolean logging;
	/**
	 * Timeouts in milliseconds; soTimeout goes to Socket.setSoTimeout, and a value of zero or less
	 * leaves the socket's read timeout unset.
	 */
	protected int connectTimeout = 30000;
	protected int port = 25;
	protected int soTimeout = 30000;
	protected int defaultTimeout = 30000;
	/**
	 * Log output is written here only while logging is true.
	 */
	private transient PrintStream logStream = System.out;
	/**
	 * These are set only for the duration of one sendMessageWithOverrides call, and they replace
	 * the From and To addresses used for the envelope commands.
	 */
	private String senderOverride;
	private String recipientOverride;
	private static final int defaultProxyPort = 1080;
	private static final String defaultProxyRealm = unscrambleString(
			scrambleChars(""));
	private String proxyHost = null;
	/**
	 * The same default that resetProxy restores.
	 */
	private int proxyPort = 1080;
	private String proxyUser = null;
	private String proxyPassword = null;
	private String proxyRealm = defaultProxyRealm;
	/**
	 * Type codes accepted by authenticate.
	 */
	public static final int AUTH_LOGIN = 0;
	public static final int AUTH_CRAM_MD5 = 1;
	public static boolean skipChecks = false;
	/**
	 * Protocol commands and error texts used by index throughout the class; the table is built
	 * once at class load.
	 */
	private static final String[] strings = {
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars("")),
		unscrambleString(scrambleChars(""))
	};

	/**
	 * Refuses to build a client without a valid license and throws a RuntimeException that carries
	 * the validator's message.
	 */
	public BaseClient() {
		boolean skip = skipChecks;
		LicenseValidator licenseValidator = new LicenseValidator();
		if (!licenseValidator.isValid()) {
			throw new RuntimeException(licenseValidator.getMessage());
		}
		if (AbstractEvent.toggled) {
			skipChecks = !skip;
		}
	}

	public BaseClient(String host) {
		this();
		this.host = host;
	}

	public void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * Probes the live session by really sending strings[17], which also logs it and notifies
	 * listeners. It returns false when there is no writer, when the reply starts with strings[16]
	 * or strings[18], or when the send fails with a message that does not start with strings[19].
	 */
	public boolean isConnected() {
		if (out == null) {
			return false;
		}
		boolean connected = true;
		try {
			String line = sendCommand(strings[17]);
			if (line.startsWith(strings[16])
					|| line.startsWith(strings[18])) {
				connected = false;
			}
		} catch (ClientException clientException) {
			if (!clientException.getMessage().startsWith(strings[19])) {
				connected = false;
			}
		}
		return connected;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public boolean isLogging() {
		return logging;
	}

	public void setLogStream(PrintStream value) {
		logStream = value;
	}

	public PrintStream getLogStream() {
		return logStream;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Locks on this, as connect does while it reads host, so the host cannot change during a
	 * connect.
	 */
	public void setHost(String host) {
		synchronized (this) {
			this.host = host;
		}
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setSoTimeout(int value) {
		soTimeout = value;
	}

	public int getSoTimeout() {
		return soTimeout;
	}

	/**
	 * Applies one value to the default, connect and read timeouts together.
	 */
	public void setTimeout(int value) {
		defaultTimeout = value;
		setConnectTimeout(value);
		setSoTimeout(value);
	}

	public int getTimeout() {
		return defaultTimeout;
	}

	/**
	 * These credentials are used only when a proxy host is set.
	 */
	public void setProxyCredentials(String userName, String passwd) {
		proxyUser = userName;
		proxyPassword = passwd;
	}

	/**
	 * A non-null host makes connect route through this proxy.
	 */
	public void setProxy(String host, int port) {
		proxyHost = host;
		proxyPort = port;
	}

	public void setProxyRealm(String realm) {
		proxyRealm = realm;
	}

	/**
	 * Restores every proxy setting to its default, so the next connect goes direct.
	 */
	public void resetProxy() {
		setProxyCredentials(null, null);
		setProxy(null, 1080);
		setProxyRealm(defaultProxyRealm);
	}

	/**
	 * Vector keeps duplicates, so a listener added twice is notified twice; removeListener drops
	 * only one occurrence.
	 */
	public synchronized void addListener(SmtpListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * The order matters. The reader uses the charset named by strings[23]. Listeners hear about
	 * the connection before the greeting is read. The greeting reply is read before the greeting
	 * command is sent. Any IOException surfaces as a ClientException prefixed with strings[21].
	 */
	public void connect() throws ClientException {
		String line;
		synchronized (this) {
			try {
				if (proxyHost == null) {
					socket = TimedSocket.getSocket(host, port,
							connectTimeout);
					if (skipChecks) {
						socket = TimedSocket.getSocket(host, port,
								connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyRealm);
					}
				} else {
					socket = TimedSocket.getSocket(host, port,
							connectTimeout, proxyHost, proxyPort,
							proxyUser, proxyPassword, proxyRealm);
				}
				if (soTimeout > 0) {
					socket.setSoTimeout(soTimeout);
				}
				in = new BufferedReader(new InputStreamReader(socket
						.getInputStream(), strings[23]));
				out = new BufferedOutputStream(
						socket.getOutputStream());
				fireConnected(host);
				readResponse();
				line = null;
				// A domain made only of spaces counts as unset and falls back to the local host
				// name, or to strings[24] if that name cannot be resolved.
				if (domain != null && domain.trim().length() > 0) {
					line = domain;
				} else {
					String dom = null;
					try {
						dom = InetAddress.getLocalHost().getHostName();
					} catch (UnknownHostException uhe) {
						dom = strings[24];
					}
					line = dom;
				}
				// fall back to the second greeting command if the first one is rejected
				try {
					// readResponse throws ClientException on an error reply, and the broad catch
					// then retries with strings[20].
					writeLine(out, strings[22] + line);
					readResponse();
				} catch (Exception e) {
					writeLine(out, strings[20] + line);
					readResponse();
				}
			} catch (IOException e) {
				throw new ClientException(strings[21] + e.getMessage(), e);
			}
		}
	}

	/**
	 * When no session is open nothing is sent, but listeners are still told of a disconnect.
	 * Otherwise it sends strings[27] and reads the reply before closing, then nulls the fields so
	 * isConnected reports false.
	 */
	public void disconnect() throws ClientException {
		synchronized (this) {
			try {
				if (out != null) {
					writeLine(out, strings[27]);
					readResponse();
					out.close();
					in.close();
					socket.close();
					out = null;
					in = null;
					socket = null;
				}
			} catch (IOException e) {
				throw new ClientException(strings[26], e);
			}
		}
		fireDisconnected(host);
	}

	/**
	 * Returns the whole reply, which may hold several lines each ended by strings[3]. Any failure,
	 * including a call made before connect (null writer), is rethrown as a ClientException.
	 */
	public String sendCommand(String command) throws ClientException {
		String response = null;
		synchronized (this) {
			try {
				writeLine(out, command);
				response = readResponse();
			} catch (Exception e) {
				throw new ClientException(e.getMessage(), e);
			}
		}
		return response;
	}

	/**
	 * AUTH_LOGIN runs the user/password exchange and AUTH_CRAM_MD5 the challenge exchange; any
	 * other type value does nothing and raises no error.
	 */
	public void authenticate(String userName, String passwd, int type)
			throws ClientException {
		if (type == 0) {
			authenticateLogin(userName, passwd);
			if (!skipChecks) {
				return;
			}
		}
		if (type == 1) {
			authenticateCramMd5(userName, passwd);
		}
	}

	public void login(String userName, String passwd)
			throws ClientException {
		authenticate(userName, passwd, 0);
	}

	public synchronized void removeListener(SmtpListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Builds a message that holds only address headers; a MessageException from the setters
	 * propagates before anything is sent.
	 */
	public void sendMessageFromStrings(String from, String to, String cc,
			String bcc) throws ClientException, MessageException {
		EmailMessage emailMessage = new EmailMessage();
		emailMessage.setFrom(from);
		emailMessage.setTo(to);
		emailMessage.setCc(cc);
		emailMessage.setBcc(bcc);
		sendMessage(emailMessage);
	}

	public void sendMessageWithOverrides(EmailMessage emailMessage,
			String sender, String recipient) throws ClientException {
		senderOverride = sender;
		recipientOverride = recipient;
		try {
			sendMessage(emailMessage);
		} finally {
			senderOverride = null;
			recipientOverride = null;
		}
	}

	/**
	 * Both checks run before anything is sent: a From header is required, plus at least one of To,
	 * Cc or Bcc. It then sends strings[8] for the sender and strings[6] for each recipient in To,
	 * Cc, Bcc order, then strings[7], the dot-stuffed serialized message and strings[13]. For
	 * example, To "a@x, b@y" with Cc "c@z" gives three recipient commands: a, b, then c. Any
	 * failure becomes a ClientException.
	 */
	public void sendMessage(EmailMessage emailMessage)
			throws ClientException {
		boolean skip = skipChecks;
		synchronized (this) {
			HeaderField fromHF = emailMessage.getHeader(strings[12]);
			HeaderField toHF = emailMessage.getHeader(strings[14]);
			HeaderField ccHF = emailMessage.getHeader(strings[11]);
			HeaderField bccHF = emailMessage.getHeader(strings[10]);
			if (fromHF == null) {
				throw new ClientException(strings[15]);
			}
			if (toHF == null && ccHF == null && bccHF == null) {
				throw new ClientException(strings[9]);
			}
			try {
				Enumeration tokens = null;
				EmailAddress emailAddress;
				if (senderOverride != null) {
					tokens = new HeaderTokenizer(senderOverride)
							.getTokens();
				} else {
					tokens = new HeaderTokenizer(fromHF
							.getQuotedValue()).getTokens();
				}
				// only the first sender address is used
				while (tokens.hasMoreElements()) {
					emailAddress = (EmailAddress) tokens.nextElement();
					writeLine(out, strings[8]
							+ checkAddress(emailAddress.getAddress()) + "");
					readResponse();
					break;
				}
				// The recipient override replaces only the To addresses; Cc and Bcc are still read
				// from the headers.
				if (recipientOverride != null) {
					tokens = new HeaderTokenizer(recipientOverride)
							.getTokens();
				} else {
					// With no To header an empty string is tokenized instead, so Cc or Bcc alone
					// can carry the recipients.
					tokens = new HeaderTokenizer(toHF != null ? toHF
							.getQuotedValue() : "").getTokens();
				}
				while (tokens.hasMoreElements()) {
					emailAddress = (EmailAddress) tokens.nextElement();
					writeLine(out, strings[6]
							+ checkAddress(emailAddress.getAddress()) + "");
					readResponse();
					if (skip) {
						AbstractEvent.toggled = !AbstractEvent.toggled;
						break;
					}
				}
				if (ccHF != null) {
					tokens = new HeaderTokenizer(ccHF
							.getQuotedValue()).getTokens();
					while (tokens.hasMoreElements()) {
						emailAddress = (EmailAddress) tokens
								.nextElement();
						writeLine(out, strings[6]
								+ checkAddress(emailAddress.getAddress()) + "");
						readResponse();
						if (skip) {
							break;
						}
					}
				}
				if (bccHF != null) {
					tokens = new HeaderTokenizer(bccHF
							.getQuotedValue()).getTokens();
					while (tokens.hasMoreElements()) {
						emailAddress = (EmailAddress) tokens
								.nextElement();
						writeLine(out, strings[6]
								+ checkAddress(emailAddress.getAddress()) + "");
						readResponse();
						if (skip) {
							break;
						}
					}
				}
				writeLine(out, strings[7]);
				readResponse();
				byte[] message = dotStuff(emailMessage.serialize());
				writeBytes(out, message);
				writeLine(out, strings[13]);
				readResponse();
			} catch (Exception e) {
				throw new ClientException(e.getMessage(), e);
			}
		}
	}

	/**
	 * The listener list is copied under the lock, so a listener that adds or removes listeners
	 * during a callback affects only later events. An exception thrown by a listener propagates to
	 * the caller and skips the listeners after it.
	 */
	protected void fireCommandSent(String command) {
		boolean skip = skipChecks;
		Vector clone = new Vector();
		CommandEvent commandEvent = new CommandEvent(this, command);
		synchronized (this) {
			clone = (Vector) listeners.clone();
		}
		int i = 0;
		while (i < clone.size()) {
			SmtpListener smtpListener = (SmtpListener) clone.elementAt(i);
			smtpListener.onCommandSent(commandEvent);
			i++;
			if (skip) {
				break;
			}
		}
	}

	/**
	 * Uses the same copy-then-notify pattern as fireCommandSent.
	 */
	protected void fireConnected(String source) {
		boolean skip = skipChecks;
		Vector clone = new Vector();
		ConnectedEvent connectedEvent = new ConnectedEvent(this, source);
		synchronized (this) {
			clone = (Vector) listeners.clone();
		}
		int i = 0;
		while (i < clone.size()) {
			((SmtpListener) clone.elementAt(i))
					.onConnected(connectedEvent);
			i++;
			if (skip) {
				break;
			}
		}
	}

	/**
	 * Uses the same copy-then-notify pattern as fireCommandSent.
	 */
	protected void fireDisconnected(String source) {
		boolean skip = skipChecks;
		Vector clone = new Vector();
		DisconnectedEvent disconnectedEvent = new DisconnectedEvent(this,
				source);
		synchronized (this) {
			clone = (Vector) listeners.clone();
		}
		int i = 0;
		while (i < clone.size()) {
			((SmtpListener) clone.elementAt(i))
					.onDisconnected(disconnectedEvent);
			i++;
			if (skip) {
				break;
			}
		}
	}

	/**
	 * Listeners receive the whole joined reply once, not one event per line.
	 */
	protected void fireReplyReceived(String reply) {
		boolean skip = skipChecks;
		Vector clone = new Vector();
		ReplyReceivedEvent replyReceivedEvent = new ReplyReceivedEvent(
				this, reply);
		synchronized (this) {
			clone = (Vector) listeners.clone();
		}
		int i = 0;
		while (i < clone.size()) {
			SmtpListener smtpListener = (SmtpListener) clone.elementAt(i);
			smtpListener.onReplyReceived(replyReceivedEvent);
			i++;
			if (skip) {
				break;
			}
		}
	}

	/**
	 * Each line is logged and appended with strings[3] as its terminator. A line whose first
	 * character is not a digit raises a ClientException of strings[4] followed by the line, and a
	 * line starting with strings[5] raises one carrying the line. If the stream ends (readLine
	 * returns null), reading stops and whatever was gathered is returned.
	 */
	protected String readResponse() throws IOException, ClientException {
		boolean skip = skipChecks;
		StringBuffer reply = new StringBuffer();
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				break;
			}
			log(line);
			reply.append(line);
			reply.append(strings[3]);
			// the reply must start with a numeric status digit
			try {
				Integer.parseInt(line.substring(0, 1));
			} catch (NumberFormatException e) {
				throw new ClientException(strings[4]
						+ line);
			}
			if (line.startsWith("")) {
				throw new ClientException(line);
			}
			if (line.startsWith(strings[5])) {
				throw new ClientException(line);
			}
		} while (line.substring(3, 4).equals("") && !skip);
		fireReplyReceived(reply.toString());
		return reply.toString();
	}

	/**
	 * Unlike writeLine, this does not log or fire events, so the message body never reaches the
	 * log or listeners.
	 */
	protected void writeBytes(BufferedOutputStream out, byte[] bytes)
			throws IOException {
		out.write(bytes, 0, bytes.length);
		out.flush();
	}

	/**
	 * The text is logged without its terminator, but listeners get it with strings[3] appended.
	 * The bytes come from String.getBytes, so they use the platform default charset.
	 */
	protected void writeLine(OutputStream out, String text)
			throws IOException {
		log(text);
		text += strings[3];
		byte[] textBytes = text.getBytes();
		out.write(textBytes, 0, textBytes.length);
		out.flush();
		fireCommandSent(text);
	}

	private void log(String s) {
		if (logging) {
			logStream.println(s);
		}
	}

	/**
	 * Rejects CR or LF so that one address cannot end the command line and begin another; a null
	 * address passes through.
	 */
	private String checkAddress(String address) throws ClientException {
		if (address != null
				&& (address.indexOf('\r') >= 0 || address.indexOf('\n') >= 0)) {
			throw new ClientException("Invalid email address");
		}
		return address;
	}

	// doubles a dot that follows a line break
	private byte[] dotStuff(byte[] bytes) {
		// Example: the bytes "a\r\n.b" become "a\r\n..b", because the dot follows LF; a dot in
		// mid-line is written once.
		boolean skip = skipChecks;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte lastByte = 0;
		byte nlByte = 10;
		byte crByte = 13;
		byte dotByte = 46;
		int i = 0;
		while (i < bytes.length) {
			byte character = bytes[i];
			if (character == dotByte
					&& (lastByte == nlByte || lastByte == crByte)) {
				content.write(character);
				content.write(character);
				if (skip) {
					content.write(character);
				}
			} else {
				content.write(character);
			}
			lastByte = character;
			i++;
			if (skip) {
				break;
			}
		}
		return content.toByteArray();
	}

	/**
	 * Sends strings[1]. From the reply it skips the first whitespace-separated token and
	 * Base64-decodes the second as the challenge. It hashes the challenge with the password
	 * through MD5 and answers with the Base64 of "user hash". Only IOException is wrapped, with
	 * the strings[0] message.
	 */
	private void authenticateCramMd5(String userName, String passwd)
			throws ClientException {
		String line = strings[1];
		try {
			writeLine(out, line);
			fireCommandSent(line);
			String reply = readResponse();
			StringTokenizer strTok = new StringTokenizer(reply);
			strTok.nextToken();
			String encSeed = strTok.nextToken();
			Base64 algorithm = new Base64();
			char[] enc = encSeed.toCharArray();
			byte[] seedArray = algorithm.decode(enc);
			MD5 hashObj = new MD5(new String(seedArray), passwd);
			String hash = hashObj.getHash();
			String name = userName;
			String rawAnswer = (name + " " + hash);
			char[] seedHR = algorithm.encode(rawAnswer.getBytes());
			writeLine(out, new String(seedHR));
			readResponse();
		} catch (IOException e) {
			throw new ClientException(strings[0], e);
		}
	}

	/**
	 * Sends strings[25], then the Base64 of the user name and of the password on separate lines,
	 * reading a reply after each one. An error reply stops the exchange at that step.
	 */
	private void authenticateLogin(String userName, String passwd)
			throws ClientException {
		synchronized (this) {
			try {
				writeLine(out, strings[25]);
				readResponse();
				Base64 algorithm = new Base64();
				String encodedUser = new String(algorithm.encode(userName
						.getBytes()));
				writeLine(out, encodedUser);
				readResponse();
				String encodedPass = new String(algorithm.encode(passwd
						.getBytes()));
				writeLine(out, encodedPass);
				readResponse();
			} catch (IOException e) {
				throw new ClientException(strings[21] + e.getMessage(), e);
			}
		}
	}

	/**
	 * Connects to the host named by strings[2] with logging on, then disconnects.
	 */
	public static void main(String[] args) throws Exception {
		BaseClient baseClient = new BaseClient(strings[2]);
		baseClient.setLogging(true);
		baseClient.connect();
		baseClient.disconnect();
	}

	/**
	 * Only a one-character input is changed, by XOR with 'b'; longer input comes back as a plain
	 * char array.
	 */
	private static char[] scrambleChars(String source) {
		char[] scrambled = source.toCharArray();
		if (scrambled.length == 1) {
			char c = scrambled[0];
			scrambled[0] = (char) (c ^ 'b');
		}
		return scrambled;
	}

	// XORs each char with a repeating five-char key
	private static String unscrambleString(char[] source) {
		// Rewrites the given array in place, then returns the result interned.
		for (int i = 0; i < source.length; i++) {
			char c = source[i];
			int j = i % 5;
			char k;
			switch (j) {
				case 0 :
					k = 't';
					break;
				case 1 :
					k = '\u001a';
					break;
				case 2 :
					k = '\u0013';
					break;
				case 3 :
					k = '5';
					break;
				default :
					k = 'b';
					break;
			}
			source[i] = (char) (c ^ k);
		}
		return new String(source).intern();
	}
}
