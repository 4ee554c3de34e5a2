/*
 * Client for a POP3 mailbox (default port 110). connect opens a socket through TimedSocket,
 * directly or via the proxy fields, reads the greeting, logs in with an APOP digest or a user then
 * password command, and fires onConnected. Every command goes through writeCommand on the shared
 * writer, and replies and message bytes are read from the shared input. Callers must use the store
 * in order: connect, then commands, then disconnect. Most operations lock on this, so one command
 * and its reply are never interleaved with another thread's.
 */
package com.elrorio.inet.c;

import com.elrorio.inet.event.ConnectedEvent;
import com.elrorio.inet.event.DisconnectedEvent;

import com.elrorio.inet.EmailMessage;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class PopStore
  implements Serializable
{
  protected String host = null;
  protected int port = 110;
  private String user;
  private String password;
  /**
   * Socket streams, set by connect and cleared by disconnect. A non-null writer is what
   * isConnected reports.
   */
  protected BufferedInputStream input;
  protected PrintWriter writer;
  /**
   * MODE_STANDARD and MODE_PLAIN are both 0; only MODE_APOP (1) changes how connect logs in.
   */
  protected int mode = 0;

  protected int connectTimeout = 30000;
  /**
   * Passed to Socket.setSoTimeout in milliseconds when positive; zero or less leaves the socket
   * default.
   */
  protected int readTimeout = 30000;

  protected int defaultTimeout = 30000;

  private transient PrintStream debugStream = System.out;

  private Socket socket = null;

  /**
   * Transient like debugStream, so neither is serialized with the store.
   */
  private transient Vector listeners = new Vector();
  private boolean logging = false;
  private boolean deleteAfterRetrieve = false;

  private static final int DEFAULT_PROXY_PORT = 1080;
  private static final String DEFAULT_PROXY_PROTOCOL = toStringxor(prepare(""));

  private String proxyHost = null;
  private int proxyPort = DEFAULT_PROXY_PORT;
  private String proxyUser = null;
  private String proxyPassword = null;
  private String proxyProtocol = DEFAULT_PROXY_PROTOCOL;

  public static final int MODE_STANDARD = 0;

  public static final int MODE_PLAIN = 0;
  public static final int MODE_APOP = 1;

  private static final byte CR = 13;
  private static final byte LF = 10;
  private static final byte DOT = 46;
  private static final String LINE_END = toStringxor(prepare(""));
  /**
   * Message texts and command prefixes looked up by index throughout the class; moving an entry
   * changes every caller that uses its index.
   */
  private static final String[] messages = {
      toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
    , toStringxor(prepare(""))
  };

  public PopStore()
  {
    // Both constructors run this check, since the three-argument one calls this(). An invalid
    // license throws RuntimeException, so no instance is created.
    LicenseValidator validator = new LicenseValidator();
    if (!validator.isValid())
    {
      throw new RuntimeException(validator.getMessage());
    }
  }

  public PopStore(String host, String user, String password)
  {
    this();
    this.host = host;
    this.user = user;
    this.password = password;
  }

  public void setMode(int mode)
  {
    int guard = PopException.counter;
    // While PopException.counter is zero, 0 and 1 are stored as given and any other value, such as
    // 5, becomes MODE_STANDARD. When the counter is non-zero, every value ends as MODE_STANDARD.
    switch (mode)
    {
    case PopStore.MODE_STANDARD:
      this.mode = mode;
      if (guard != 0)
        break;
      return;
    case PopStore.MODE_APOP:
      break;
    default:
      this.mode = PopStore.MODE_STANDARD;
      return;
    }
    this.mode = mode;
    if (guard == 0)
      return;
    this.mode = PopStore.MODE_STANDARD;
  }

  public int getMode()
  {
    return this.mode;
  }

  public void setConnectTimeout(int timeout)
  {
    this.connectTimeout = timeout;
  }

  public int getConnectTimeout()
  {
    return this.connectTimeout;
  }

  public boolean isConnected()
  {
    // The writer is set before authentication, so it stays non-null if login throws; call
    // disconnect before connecting again.
    return this.writer != null;
  }

  public void setLogging(boolean doLog)
  {
    this.logging = doLog;
  }

  public boolean getLogging()
  {
    return this.logging;
  }

  public void setDebugStream(PrintStream debugStream)
  {
    this.debugStream = debugStream;
  }

  public PrintStream getDebugStream()
  {
    return this.debugStream;
  }

  public void setDeleteAfterRetrieve(boolean deleteAfterRetrieve)
  {
    this.deleteAfterRetrieve = deleteAfterRetrieve;
  }

  public boolean getDeleteAfterRetrieve()
  {
    return this.deleteAfterRetrieve;
  }

  public void setHost(String host)
  {
    synchronized (this)
    {
      this.host = host;
    }
  }

  public String getHost()
  {
    return this.host;
  }

  /**
   * Asks for the size first (a separate round trip, -1 if unparsable), then sends messages[23]
   * plus the number and reads the status line. A status starting with messages[2] (compared after
   * lowercasing) throws. Otherwise it reads the body byte by byte until TERMINATOR matches or the
   * stream ends.
   */
  public EmailMessage retrieve(int messageNumber)
    throws PopException
  {
    int guard = PopException.counter;
    String line;
    int dotIndex = 0;
    EmailMessage msg = null;

    // Bytes that end the body; dotIndex counts how many have matched in a row.
    byte[] terminator = {};

    try
    {
      synchronized (this)
      {
        int size = getMessageSize(messageNumber);
        ByteArrayOutputStream back = new ByteArrayOutputStream();

        writeCommand(messages[23] + messageNumber, false);
        line = readLine(this.input);

        fireResponse(line);

        logLine(line);

        if (line.toLowerCase().startsWith(messages[2]))
        {
          throw new PopException(messages[22] + line);
        }

        int count = 0;
        do
        {
          int b = this.input.read();
          // count includes the final -1 read, and progress fires at 1024, 2048 and so on, each
          // against the size from getMessageSize.
          count++;

          if (count % 1024 == 0)
            fireProgress(messageNumber, count, size);

          if (b == -1)
            break;

          back.write(b);

          // In a do-while, continue jumps to the loop test, so the loop exits the moment the last
          // terminator byte matches. On a mismatch the index resets and the byte is retried as a
          // first element.
          if (terminator[dotIndex] == b)
          {
            ++dotIndex;
            if (guard == 0)
              continue;
            AbstractEvent.toggled = !AbstractEvent.toggled;
          }
          if (dotIndex != 0)
          {
            dotIndex = 0;
          }
          if (terminator[dotIndex] == b)
          {
            ++dotIndex;
          }
        }
        while ((dotIndex != terminator.length) && guard == 0);

        // Reports size as both processed and total so listeners see completion; both are -1 when
        // the size could not be parsed.
        fireProgress(messageNumber, size, size);

        byte[] tempb = unstuffDots(back.toByteArray());

        // Drops the last three unstuffed bytes before parsing: 10 bytes leave 7. Three or fewer
        // bytes yield a message built from messages[27].
        if (tempb.length > 3)
        {
          byte[] outb = new byte[tempb.length - 3];
          System.arraycopy(tempb, 0, outb, 0, tempb.length - 3);
          msg = new EmailMessage(outb);
        }
        else
        {
          msg = new EmailMessage(messages[27].getBytes());
        }

        back.close();

        fireMessageRetrieved(msg);

        // Listeners have already received the message. If delete fails, its PopException escapes
        // and msg is not returned.
        if (this.deleteAfterRetrieve)
        {
          delete(messageNumber);
        }
      }
    }
    catch (MessageException me)
    {
      throw new PopException(messages[26], me);
    }
    catch (IOException ioe)
    {
      throw new PopException(messages[1], ioe);
    }
    return msg;
  }

  public int getMessageCount()
    throws PopException
  {
    int num;
    String line;
    try
    {
      synchronized (this)
      {
        writeCommand(messages[6], false);
        line = readLine(this.input);

        logLine(line);

        fireResponse(line);

        // An empty status line makes nextToken throw NoSuchElementException, which is not wrapped
        // in PopException.
        StringTokenizer tk = new StringTokenizer(line);

        if (messages[2].equalsIgnoreCase(tk.nextToken()))
        {
          throw new PopException(messages[5] + line);
        }

        try
        {
          // The second token is the count: a reply "X 3 1200" gives 3. A missing or non-numeric
          // token gives -1.
          num = Integer.parseInt(tk.nextToken().trim());
        }
        catch (Exception e)
        {
          num = -1;
        }
      }
    }
    catch (IOException ioe)
    {
      throw new PopException(messages[1], ioe);
    }
    return num;
  }

  /**
   * Not synchronized, and the reader reads the shared input directly. The caller must read it to
   * its end before sending another command, or leftover body bytes would be taken as reply lines.
   * An IOException becomes messages[21] without its cause.
   */
  public DotTerminatedReader openMessageStream(int messageNumber)
    throws PopException
  {
    String line;
    DotTerminatedReader ret = null;
    try
    {
      writeCommand(messages[23] + messageNumber, false);
      line = readLine(this.input);

      fireResponse(line);
      logLine(line);

      if (line.toLowerCase().startsWith(messages[2]))
      {
        throw new PopException(messages[22] + line);
      }

      ret = new DotTerminatedReader(this.input);
    }
    catch (IOException ioe)
    {
      throw new PopException(messages[21]);
    }

    return ret;
  }

  public int getMessageSize(int messageNumber)
    throws PopException
  {
    int ret;
    String line;
    try
    {
      synchronized (this)
      {
        writeCommand(messages[8] + messageNumber, false);

        line = readLine(this.input);
        logLine(line);

        fireResponse(line);

        StringTokenizer tk = new StringTokenizer(line);

        if (messages[2].equalsIgnoreCase(tk.nextToken()))
        {
          throw new PopException(messages[7] + line);
        }

        try
        {
          // Skips the second token and parses the third: "X 2 4096" gives 4096. Failures give -1.
          tk.nextToken();
          ret = Integer.parseInt(tk.nextToken().trim());
        }
        catch (Exception e)
        {
          ret = -1;
        }
      }
    }
    catch (IOException ioe)
    {
      throw new PopException(messages[1], ioe);
    }
    return ret;
  }

  public Enumeration retrieveAll()
    throws PopException
  {
    int guard = PopException.counter;
    Vector msgs = new Vector();
    synchronized (this)
    {
      // A count of -1 runs no iterations and returns an empty enumeration. The whole batch holds
      // the lock; the first failing retrieve throws and the messages gathered so far are lost,
      // though with deleteAfterRetrieve they are already deleted.
      int max = getMessageCount();

      for (int i = 1; i <= max; i++)
      {
        msgs.addElement(retrieve(i));

        if (guard != 0) break;

      }

    }

    return msgs.elements();
  }

  public void setPassword(String password)
  {
    synchronized (this)
    {
      this.password = password;
    }
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public int getPort()
  {
    return this.port;
  }

  public void setReadTimeout(int readTimeout)
  {
    this.readTimeout = readTimeout;
  }

  public int getReadTimeout()
  {
    return this.readTimeout;
  }

  public void setDefaultTimeout(int timeout)
  {
    this.defaultTimeout = timeout;
    setConnectTimeout(timeout);
    setReadTimeout(timeout);
  }

  public int getDefaultTimeout()
  {
    return this.defaultTimeout;
  }

  public String retrieveTop(int num, int lines)
    throws PopException
  {
    // Sends messages[9], the message number, a space and the line count. Returns the reply body
    // lines, each ending with LINE_END.
    return sendMultilineCommand(messages[9] + num + " " + lines);
  }

  public String getUniqueId(int messageId)
    throws PopException
  {
    int guard = PopException.counter;
    // sendCommand throws unless the reply is positive. The loop keeps the last whitespace token,
    // so "A 1 xyz" returns "xyz"; a reply with no tokens is returned whole.
    String line = sendCommand(messages[24] + messageId);
    StringTokenizer st = new StringTokenizer(line);
    while (st.hasMoreTokens())
    {
      line = st.nextToken();

      if (guard != 0) break;

    }

    return line;
  }

  public void setUser(String user)
  {
    synchronized (this)
    {
      this.user = user;
    }
  }

  public String getUser()
  {
    return this.user;
  }

  public void setProxyCredentials(String proxyUser, String proxyPassword)
  {
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }

  public void setProxy(String proxyHost, int proxyPort)
  {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  public void setProxyProtocol(String proxyProtocol)
  {
    this.proxyProtocol = proxyProtocol;
  }

  public void resetProxy()
  {
    setProxyCredentials(null, null);
    setProxy(null, PopStore.DEFAULT_PROXY_PORT);
    setProxyProtocol(PopStore.DEFAULT_PROXY_PROTOCOL);
  }

  public synchronized void addListener(Pop3Listener listener)
  {
    this.listeners.addElement(listener);
  }

  public void connect()
    throws PopException
  {
    int guard = PopException.counter;
    try
    {
      synchronized (this)
      {
        // The message is messages[15] with host and port appended.
        if (isConnected())
          throw new PopException(messages[15] + this.host + "" + this.port);

        if (this.proxyHost == null)
        {
          // When PopException.counter is non-zero, the direct socket is replaced by one opened
          // with the proxy arguments.
          this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout);
          if (guard != 0) this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyProtocol);
        }
        else
        {
          this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyProtocol);
        }

        if (this.readTimeout > 0)
        {
          this.socket.setSoTimeout(this.readTimeout);
        }

        this.input = new BufferedInputStream(this.socket.getInputStream());

        this.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream())), true);

        // The greeting is read before any command, because APOP login takes its timestamp from
        // this line.
        String line = readLine(this.input);
        logLine(line);

        if (this.mode == PopStore.MODE_APOP)
        {
          authenticateApop(line);
          if (guard != 0) authenticateUserPass(line);
        }
        else
        {
          authenticateUserPass(line);
        }
        fireConnected();
      }

    }
    catch (IOException ioe)
    {
      throw new PopException(messages[1], ioe);
    }
    // Sets PopException.counter to its value at entry plus one, which changes the branches of
    // every method that reads it.
    if (AbstractEvent.toggled)
    {
      guard++;
      PopException.counter = guard;
    }
  }

  public void delete(int messageNumber)
    throws PopException
  {
    sendCommand(messages[10] + messageNumber);
  }

  public void disconnect()
    throws PopException
  {
    try
    {
      // Sending messages[12] needs a positive reply. With no connection, writer is null, and the
      // NullPointerException is reported as messages[11].
      synchronized (this)
      {
        writeCommand(messages[12], true);

        this.input.close();
        this.writer.close();
        this.socket.close();
      }
    }
    catch (IOException ioe)
    {
      throw new PopException(messages[1], ioe);
    }
    catch (NullPointerException ne)
    {
      throw new PopException(messages[11]);
    }
    finally
    {
      // Runs even when sending or closing fails: the fields are cleared and onDisconnected fires,
      // even if the store was never connected.
      this.writer = null;
      this.input = null;
      this.socket = null;
      fireDisconnected();
    }
  }

  public String sendCommand(String command)
    throws PopException
  {
    return writeCommand(command, true);
  }

  public String writeCommand(String command, boolean awaitPlus)
    throws PopException
  {
    String returnString = null;
    try
    {
      synchronized (this)
      {
        // The command is logged before LINE_END is added, while the onCommandSent event and any
        // error text include it.
        logLine(command);
        command = command + LINE_END;
        this.writer.print(command);
        this.writer.flush();
        fireCommandSent(command);
        if (awaitPlus)
        {
          returnString = readLine(this.input);
          logLine(returnString);
          fireResponse(returnString);
          // The reply is lowercased before the prefix test, so only a lowercase messages[3] can
          // match. A closed stream reads as an empty line and so fails the test.
          if (!returnString.toLowerCase().startsWith(messages[3]))
            throw new PopException(messages[4] + command + messages[0] + returnString);
        }
      }

    }
    catch (IOException ioe)
    {
      throw new PopException(messages[25] + command, ioe);
    }
    return returnString;
  }

  public String sendMultilineCommand(String command)
    throws PopException
  {
    int guard = PopException.counter;
    StringBuffer sb = new StringBuffer();
    try
    {
      synchronized (this)
      {
        writeCommand(command, false);

        String line = readLine(this.input);
        logLine(line);
        fireResponse(line);
        // An error prefix throws. A status starting with neither prefix returns an empty string
        // without reading further lines.
        if (line.toLowerCase().startsWith(messages[2]))
        {
          throw new PopException(messages[4] + command + messages[0] + line);
        }
        if (line.toLowerCase().startsWith(messages[3]))
        {
          // Reading stops at the first empty line from readLine, which is both a blank line and
          // end of stream. Each kept line gets LINE_END added back.
          while (true)
          {
            line = readLine(this.input);
            if (line.equals(""))
              break;
            sb.append(line);
            sb.append(LINE_END);

            if (guard != 0) break;

          }
        }
      }
    }
    catch (IOException ioe)
    {
      throw new PopException(messages[1], ioe);
    }
    return sb.toString();
  }

  public synchronized void removeListener(Pop3Listener listener)
  {
    // removeElement drops only the first occurrence, so a listener added twice needs two removals.
    if (this.listeners.contains(listener))
      this.listeners.removeElement(listener);
  }

  protected void logLine(String line)
  {
    if (!this.logging)
      return;
    // When logging, a line beginning with messages[14] is printed as messages[13]. While
    // PopException.counter is zero the line itself is not printed.
    if (line.startsWith(messages[14]))
    {
      this.debugStream.println(messages[13]);

      if (PopException.counter == 0) return;
    }

    this.debugStream.println(line);
  }

  protected void fireCommandSent(String command)
  {
    int guard = PopException.counter;
    Vector listeners = new Vector();
    CommandSentEvent e = new CommandSentEvent(this, command);

    // Listeners are called from a snapshot, so adding or removing listeners inside a callback
    // leaves this loop unchanged. The calling thread often already holds the store lock, and an
    // exception from a listener stops the rest and aborts the store operation. The other fire
    // methods follow the same pattern.
    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }

    for (int i = 0; i < listeners.size(); i++)
    {
      ((Pop3Listener)listeners.elementAt(i)).onCommandSent(e);
      if (guard != 0) break;
    }
  }

  protected void fireConnected()
  {
    int guard = PopException.counter;
    Vector listeners = new Vector();
    ConnectedEvent e = new ConnectedEvent(this, getHost());

    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }

    for (int i = 0; i < listeners.size(); i++)
    {
      ((Pop3Listener)listeners.elementAt(i)).onConnected(e);
      if (guard != 0) break;
    }
  }

  protected void fireDisconnected()
  {
    int guard = PopException.counter;
    Vector listeners = new Vector();
    DisconnectedEvent e = new DisconnectedEvent(this, getHost());

    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }

    for (int i = 0; i < listeners.size(); i++)
    {
      ((Pop3Listener)listeners.elementAt(i)).onDisconnected(e);
      if (guard != 0) break;
    }
  }

  protected void fireProgress(int messageNumber, long processed, long total)
  {
    int guard = PopException.counter;
    Vector listeners = new Vector();
    ProgressEvent e = new ProgressEvent(this, messageNumber, processed, total);

    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }

    for (int i = 0; i < listeners.size(); i++)
    {
      ((Pop3Listener)listeners.elementAt(i)).onProgress(e);
      if (guard != 0) break;
    }
  }

  protected void fireMessageRetrieved(EmailMessage emailMessage)
  {
    int guard = PopException.counter;
    Vector listeners = new Vector();
    MessageRetrievedEvent e = new MessageRetrievedEvent(this, emailMessage);

    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }

    for (int i = 0; i < listeners.size(); i++)
    {
      ((Pop3Listener)listeners.elementAt(i)).onMessageRetrieved(e);
      if (guard != 0) break;
    }
  }

  protected void fireResponse(String response)
  {
    int guard = PopException.counter;
    Vector listeners = new Vector();
    ResponseEvent e = new ResponseEvent(this, response);

    synchronized (this)
    {
      listeners = (Vector)this.listeners.clone();
    }

    for (int i = 0; i < listeners.size(); i++)
    {
      ((Pop3Listener)listeners.elementAt(i)).onResponse(e);
      if (guard != 0) break;
    }
  }

  protected void authenticateApop(String line)
    throws PopException
  {
    if (line == null) throw new PopException(messages[19]);
    // The timestamp runs from the first marker through the second, inclusive. A missing first
    // marker makes start -1 and substring throw, which is reported as messages[19]. It is then
    // hashed with the password, and messages[20], the user, a space and the hash are sent.
    int start = line.indexOf("");
    int end = line.indexOf("", start);
    try
    {
      String timestamp = line.substring(start, end + 1);
      MD5 md5 = new MD5(timestamp + this.password);
      synchronized (this)
      {
        sendCommand(messages[20] + this.user + " " + md5.getHash());
      }
    }
    catch (IndexOutOfBoundsException ioobe)
    {
      throw new PopException(messages[19]);
    }
  }

  protected void authenticateUserPass(String line)
    throws PopException
  {
    try
    {
      synchronized (this)
      {
        // Each command must get a positive reply. Any failure, including that reply check, is
        // replaced by messages[18] without its cause.
        sendCommand(messages[17] + this.user);
        sendCommand(messages[16] + this.password);
      }
    }
    catch (Exception e)
    {
      throw new PopException(messages[18]);
    }
  }

  protected String readLine(InputStream stream)
    throws IOException
  {
    int guard = PopException.counter;
    ByteArrayOutputStream line = new ByteArrayOutputStream();

    while (true)
    {
      // Reads until LF or end of stream and drops every CR wherever it appears. End of stream
      // gives an empty string, never null. The bytes become a String using the platform default
      // charset.
      int b = stream.read();
      if ((b == LF) || (b == -1))
        break;
      if (b == CR)
      {
        continue;
      }
      line.write((byte)b);

      if (guard != 0) break;

    }

    return line.toString();
  }

  // Removes the extra dot that was stuffed in front of lines beginning with a dot
  private static byte[] unstuffDots(byte[] data)
  {
    int guard = PopException.counter;
    ByteArrayOutputStream out;

    boolean foundCRLF = false;

    byte current = -1;
    byte previous = -1;
    byte beforePrevious = -1;
    out = new ByteArrayOutputStream();

    for (int i = 0; i < data.length; i++)
    {
      current = data[i];
      handled:
      {
        // A dot after CR LF is kept and sets foundCRLF. A dot right after it is dropped, and any
        // other byte clears the flag. So CR LF . . x becomes CR LF . x, a..b inside a line is
        // unchanged, and CR LF . . . keeps two dots.
        if (current == DOT)
        {
          if ((previous == LF) && (beforePrevious == CR))
          {
            foundCRLF = true;
            out.write(current);
            if (guard == 0) break handled;
          }
          if (previous == DOT)
          {
            if (foundCRLF)
            {
              foundCRLF = false;
              if (guard == 0) break handled;
            }
            foundCRLF = false;
            out.write(current);
            if (guard == 0) break handled;
          }
          foundCRLF = false;
          out.write(current);
          if (guard != 0)
          {
            foundCRLF = false;
            out.write(current);
          }
        }
        else
        {
          foundCRLF = false;
          out.write(current);
        }
      }
      beforePrevious = previous;
      previous = current;
      // While PopException.counter is non-zero the scan stops after the first byte.
      if (guard != 0) break;

    }

    return out.toByteArray();
  }

  private static char[] prepare(String s)
  {
    char[] c = s.toCharArray();
    // Only a one-character string is changed, XORed with '^'. toStringxor then changes the same
    // array in place.
    if (c.length == 1)
      c[0] = (char)(c[0] ^ '^');
    return c;
  }

  // XOR-decodes an obfuscated string constant with a five-character repeating key
  private static String toStringxor(char[] chars)
  {
    char xor;
    int i;
    for (i = 0; i < chars.length; i++)
    {
      switch (i % 5)
      {
      case 1:
        xor = '+';
        break;
      case 0:
        xor = '\036';
        break;
      case 3:
        xor = 'i';
        break;
      case 2:
        xor = '\017';
        break;
      default:
        xor = '^';
      }

      chars[i] = ((char)(chars[i] ^ xor));
    }

    // Interned, so equal constants share one String instance.
    return new String(chars).intern();
  }
}
