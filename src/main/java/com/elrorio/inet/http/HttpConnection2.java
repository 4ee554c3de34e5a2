/*
 * Performs one HTTP exchange per socket for a request object. execute stores the request and sends
 * it to sendGet or sendPost by method name. Each of these connects, writes the header string and
 * the body, and reads the status line. It then reads all remaining bytes until end of stream into
 * a StoredMailMessage and sets the status code and text on it. disconnect always runs afterwards.
 * Registered listeners receive a message event after connect, a state event after disconnect, and
 * progress events with direction 1 while writing and 0 while reading.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LicenseValidator;
import com.elrorio.inet.util.LineReader;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpConnection2 implements Serializable {
    /**
     * Passed to TimedSocket and, when greater than 0, also set as the socket read timeout. It
     * takes effect on the next connect.
     */
    protected int timeout;
    /**
     * Being transient, this field is null after deserialization, as are the other transient
     * fields.
     */
    protected transient Vector listeners = new Vector();

    /**
     * Set by execute and read by connect, disconnect, getUrl and getUserAgent. It is null until
     * the first execute.
     */
    protected BaseMailSender request;

    protected transient Socket socket;
    protected transient InputStream input;
    protected transient OutputStream output;
    protected boolean debug;
    private transient PrintStream logStream = System.out;

    /**
     * sendPost writes the body in pieces of this size and fires a progress event after each. It
     * must be positive.
     */
    private int writeChunkSize = 1024;
    private int readBufferSize = 1024;

    /**
     * Used both as the initial proxy port and by reset.
     */
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType;
    /**
     * null means connect straight to the target. Otherwise every socket goes through this proxy.
     */
    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;
    /**
     * execute compares request methods against entries 6 and 7. Entry 3 is written after the
     * header string, and the other entries are log lines.
     */
    private static final String[] methodNames;

    static {
        defaultProxyType = xorDecode(toXorChars(""));
        methodNames = new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};
    }

    /**
     * Each instance, including those HttpClient creates, runs the validator. An invalid result
     * throws a RuntimeException carrying the validator's message.
     */
    public HttpConnection2 () {
        LicenseValidator validator = new LicenseValidator();
        if (!validator.isValid() ) {
            throw new RuntimeException(validator.getMessage());
        }
    }

    /**
     * Opens a socket to the URL host, or to the host and port set on the request when there is
     * one, going through the proxy when proxyHost is set. It then takes the socket streams and
     * fires a message event with the URL.
     */
    protected void connect () throws IOException {
        boolean test = HttpException.verbose;
        synchronized (this) {
            URLParser url = new URLParser(request.getUrl());
            String host = url.getHost();
            int port = url.getPort();

            // A URL without a port uses 80. This default applies only to the URL-host path;
            // request.getPort() is used as it is.
            if (port == -1) {
                port = 80;
            }

            connecting: {
                // without a host set on the request, connect to the host of its URL
                if (request.getHost() == null) {
                    if (proxyHost == null) {
                        socket = TimedSocket.getSocket(host, port, timeout);
                        if( test ) {
                          socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                        }
                    }
                    else {
                        socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                    }
                    if (timeout > 0) {
                        socket.setSoTimeout(timeout);
                    }

                    output = socket.getOutputStream();
                    input = socket.getInputStream();
                    if( !test ) {
                      break connecting;
                    }
                }

                opening: {
                    if(proxyHost == null) {
                      socket = TimedSocket.getSocket(request.getHost(), request.getPort(), timeout);
                      if( !test) {
                        break opening;
                      }
                    }
                    socket = TimedSocket.getSocket(request.getHost(), request.getPort(),
                        timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
                        proxyType);
                }

                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }

                output = socket.getOutputStream();
                input = socket.getInputStream();
            }

            fireMessageEvent(request.getUrl());
        }
    }

    /**
     * The state event fires even when close fails. When socket is still null, the
     * NullPointerException from close is caught, and socket is set to null.
     */
    protected void disconnect () {
        synchronized (this) {
            try {
                socket.close();
            } catch (Exception e) {
                socket = null;
            } finally {
                fireStateEvent(request.getUrl());
            }
        }

    }

    public synchronized void addListener (HttpListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener (HttpListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Copies the listener list under the lock and calls the listeners outside it, so a listener
     * may add or remove listeners during notification. An exception from one listener stops the
     * rest and reaches the caller.
     */
    protected void fireMessageEvent (String message) {
        boolean test = HttpException.verbose;
        Vector copy = new Vector();
        MailTextEvent event = new MailTextEvent(this, message);
        synchronized (this) {
            copy = (Vector)listeners.clone();
        }
        for (int i = 0; i < copy.size(); i++) {
            ((HttpListener)copy.elementAt(i)).onMessage(event);
            if( test ) {
              break;
            }
        }
    }

    /**
     * Callers pass the URL as eventType and a running byte count as counter.
     */
    protected void fireProgressEvent (String eventType, long counter, int direction) {
        boolean test = HttpException.verbose;
        Vector copy = new Vector();
        TransferEvent event = new TransferEvent(this, eventType, counter, direction);
        synchronized (this) {
            copy = (Vector)listeners.clone();
        }
        for (int i = 0; i < copy.size(); i++) {
            ((HttpListener)copy.elementAt(i)).onProgress(event);
            if(test) {
              break;
            }
        }
    }

    protected void fireStateEvent (String message) {
        boolean test = HttpException.verbose;
        Vector copy = new Vector();
        MailNoticeEvent event = new MailNoticeEvent(this, message);
        synchronized (this) {
            copy = (Vector)listeners.clone();
        }
        for (int i = 0; i < copy.size(); i++) {
            ((HttpListener)copy.elementAt(i)).onState(event);
            if( test ) {
              break;
            }
        }
    }

    /**
     * Writes the header string with entry 3 and then the body. It reads the status line and then
     * every remaining byte until the server closes the stream, holding the whole response in
     * memory. Any exception becomes an HttpException, and disconnect runs in every case.
     */
    protected StoredMailMessage sendPost (BaseMailSender request) throws HttpException {
      boolean test = HttpException.verbose;
        StoredMailMessage message = null;
        try {
            connect();

            String headerString = request.getHeaderString()
                    + methodNames[3];

            output.write(headerString.getBytes());

            byte[] data = request.getData();
            int len = data.length;
            int c = 0;
            // progress direction: 1 while writing, 0 while reading
            while(c < len) {
              if((len-c) >= writeChunkSize) {
                output.write(data, c, writeChunkSize);
                c += writeChunkSize;
                fireProgressEvent(request.getUrl(), c, 1);
                if(!test) {
                  continue;
                }
                AbstractEvent.toggled = !AbstractEvent.toggled;
              }
              output.write(data, c, data.length - c);
              c += data.length - c;
              fireProgressEvent(request.getUrl(), c, 1);
              if(test) {
                break;
              }
            }

            output.flush();

            ByteArrayOutputStream answerStream = new ByteArrayOutputStream();

            LineReader reader = new LineReader(input);

            // The status line is taken off first, so the message below is built only from the
            // bytes after it.
            String status = reader.readLine();
            
            debugLog(methodNames[2]);
            debugLog(status);
            
            byte[] answerByteArray = new byte[readBufferSize];
            int count = 0;
            long totalCount = 0L;

            // Ends only at end of stream. With a timeout set, a stalled read throws and is wrapped
            // by the catch below.
            while ((count = input.read(answerByteArray)) != -1) {
                answerStream.write(answerByteArray, 0, count);
                totalCount += count;
                fireProgressEvent(request.getUrl(), totalCount, 0);
                if( test ) {
                  break;
                }
            }

            answerByteArray = answerStream.toByteArray();
            
            debugLog(methodNames[0]);
            debugLog(new String(answerByteArray));

            message = new StoredMailMessage(answerByteArray);

            debugLog(methodNames[5]);

            // HttpClient checks this number for 302 when following redirects.
            message.setMessageNumber(parseStatusCode(status));

            debugLog(methodNames[1]);

            message.setUniqueId(parseStatusText(status));

            debugLog(methodNames[4]);

        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }

        return message;
    }

    /**
     * Same exchange as sendPost, but the body is written in one call with no write progress
     * events.
     */
    protected StoredMailMessage sendGet (BaseMailSender request) throws HttpException {
      boolean test = HttpException.verbose;
        StoredMailMessage message = null;

        try {
            connect();

            String headerString = request.getHeaderString();

            debugLog(headerString);

            output.write(headerString.getBytes());

            output.write(methodNames[3].getBytes());
            output.write(request.getData());

            output.flush();

            ByteArrayOutputStream answerStream = new ByteArrayOutputStream();

            LineReader reader = new LineReader(input);

            String status = reader.readLine();

            byte[] answerByteArray = new byte[readBufferSize];
            int count = 0;
            long totalCount = 0L;

            while ((count = input.read(answerByteArray)) != -1) {
                answerStream.write(answerByteArray, 0, count);
                totalCount += count;
                fireProgressEvent(request.getUrl(), totalCount, 0);
              if(test) {
                break;
              }
            }

            answerByteArray = answerStream.toByteArray();

            message = new StoredMailMessage(answerByteArray);

            message.setMessageNumber(parseStatusCode(status));

            message.setUniqueId(parseStatusText(status));

        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }

        if (AbstractEvent.toggled) {
            HttpException.verbose = !test;
        }
        
        return message;
    }

    /**
     * Takes the second space-separated token as an integer, so "HTTP/1.1 302 Found" gives 302. A
     * null line gives -1. A line with one token, or a token that is not a number, throws, and the
     * caller wraps that in HttpException.
     */
    private static int parseStatusCode (String status) {
        int result = -1;

        if (status != null) {
            StringTokenizer tokens = new StringTokenizer(status, " ");

            String protocol = tokens.nextToken();
            String statusNumber = tokens.nextToken();

            result = Integer.parseInt(statusNumber);
        }

        return result;
    }

    /**
     * Returns null for a null line.
     */
    private static String parseStatusText (String status) {
        String result = null;

        try {
            if (status != null) {
                result = new StringTokenizer(status, " ").nextToken();
                StringTokenizer tokens = new StringTokenizer(result, "");
                tokens.nextToken();
                result = tokens.nextToken();
            }
        } catch (Exception e) {
            // a line that cannot be split further keeps what was parsed so far
        }

        return result;
    }

    /**
     * Method names are compared case-sensitively. Any method other than entry 7 is sent by
     * sendGet.
     */
    public StoredMailMessage execute (BaseMailSender request) throws HttpException {
        synchronized (this) {
            this.request = request;

            if (request.getMethod().equals(methodNames[6])) {
                return sendGet(request);
            } else if (request.getMethod().equals(methodNames[7])) {
                return sendPost(request);
            } else {
                return sendGet(request);
            }
        }

    }

    /**
     * Runs the request and writes the decoded body to the file, replacing its contents. Every
     * exception, including an HttpException from execute, is wrapped again.
     */
    public StoredMailMessage executeToFile (BaseMailSender request, File file) throws HttpException {
        synchronized (this) {
            StoredMailMessage message = null;

            try {
                message = execute(request);
                FileOutputStream fos = new FileOutputStream(file);

                fos.write(message.decodeBody());
                fos.close();
            } catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            }

            return message;
        }
    }

    private void debugLog (String message) {
        if (debug) {
            logStream.println(message);
        }
    }

    public PrintStream getLogStream () {
        return logStream;
    }

    public void setLogStream (PrintStream logStream) {
        this.logStream = logStream;
    }

    public void setDebug (boolean debug) {
        this.debug = debug;
    }

    public boolean getDebug () {
        return debug;
    }

    public void setTimeout (int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout () {
        return timeout;
    }

    public int getWriteChunkSize () {
        return writeChunkSize;
    }

    public void setWriteChunkSize (int writeChunkSize) {
        this.writeChunkSize = writeChunkSize;
    }

    public int getReadBufferSize () {
        return readBufferSize;
    }

    /**
     * Sets the size of the buffer used when a response is read.
     */
    public void setReadBufferSize (int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    /**
     * Sets the credentials to be sent to the proxy server.
     * @param proxyUser Proxy user name.
     * @param proxyPassword Proxy password.
     */
    public void setProxyCredentials (String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Sets address and port of the proxy server.
     * @param host Proxy host name or IP address. If null no proxy
     *            will be used.
     * @param port Proxy port.
     */
    public void setProxy (String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public String getProxyHost () {
        return proxyHost;
    }

    public int getProxyPort () {
        return proxyPort;
    }

    /** The URL of the request being sent. */
    public String getUrl () {
        // Reads the last request passed to execute.
        return request.getUrl();
    }

    /** The User-Agent header of the request being sent, or null. */
    public String getUserAgent () {
        return request.getHeaderValue("User-Agent");
    }

    /**
     * Sets the type of the proxy to be used.
     * @param proxyType type of the proxy to be used.
     */
    public void setProxyType (String proxyType) {
        this.proxyType = proxyType;
    }
    
    /**
     * Resets the proxy settings to their initial values.
     */
    public void reset () {
        // Only the proxy settings change. Timeout, buffer sizes, debug and listeners keep their
        // values.
        setProxyCredentials(null, null);
        setProxy(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }
    
    /**
     * Flips the character with a fixed one only for a string of exactly one character.
     */
    private static char[] toXorChars(String toEncode) {
      char[] chars = toEncode.toCharArray();
      if(chars.length == 1) {
        chars[0] ^= '\t';
      }
      return chars;
    }
    
    /**
     * XORs each character with a key that cycles through five values by position, and returns the
     * interned string.
     */
    private static String xorDecode(char[] enc) {
      int len = enc.length;
      char[] tmp = enc;
      for(int i = 0; i < len; i++) {
        char t = tmp[i];
        int key;
        switch(i%5) {
          case 0  : key = 90; break;
          case 1  : key = 31; break;
          case 2  : key = 22; break;
          case 3  : key = 117; break;
          default : key = 9; break;
        }
        tmp[i] = (char)(t^key);
      }
      return new String(tmp).intern();
    }
}
