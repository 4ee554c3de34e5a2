package com.elrorio.inet.transfer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * One session of a connection to the peer.
 * It contains the rules used to send to and receive from
 * the peer port and to determine when to start and end the session.
 *
 * A session has a line terminator, a send-text and a start and end marker.
 * The send-text is what the session sends to the peer once it is started.
 * The start marker (optional) is the text that we're waiting for from the peer
 * before we start sending in this session.  The end marker is what tells
 * the session to stop reading.  Both the start and end markers
 * can be specified as either regular expressions or plain text strings.
 * Plain text strings are compared with the end of the received text
 * by using the <I>java.lang.String.endsWith(...)</I> method.  The line terminator
 * is appended to the send-text, defaults to "\n" and can be set as a property.
 *
 * @see com.elrorio.inet.transfer.CommandQueue
 * @see com.elrorio.inet.transfer.SessionClient
 */
public class TransferSession extends SessionAdapter implements Serializable {

    //states
    public static final int IDLE = 0;
    public static final int READING = 1;
    public static final int WRITING = 2;
    public static final int DONE = 3;

    //the queue this session lives in
    private CommandQueue chain = null;
    //neighbours in the queue
    TransferSession next = null, previous = null;

    private String startMarker = null;
    private String sendText = null;
    private String endMarker = null;

    //message buffers
    private StringBuffer startBuffer = new StringBuffer(); //holds input until start event occurs
    private StringBuffer endBuffer = new StringBuffer();

    private String response = null;
    private int state = IDLE;

    //optional verb representing the session
    private String description = null;
    private String lineTerminator = "\n";  //default to C/Unix line end
    private long timeout = 120000L;
    private long idleTimeout = 120000L;

    private boolean startIsRegex = false, endIsRegex = false;
    private Pattern startPattern = null, endPattern = null;  //if markers are RE, they are pre-compiled patterns
    private Perl5Compiler compiler = null;
    private Perl5Matcher matcher = null;
    private boolean ready = false;

    private boolean debug = false;   //print debug messages to the log stream
    private PrintStream logStream = System.out;
    private int matchWindow = 20;

    //internet encoding
    private String encoding = null;

    private SessionTimeoutThread timer;

    /**
     * Generates a connection session using a complete set of parameters.
     * @param description The name for this session
     * @param startMarker the pattern that marks the beginning of the data that we want from the peer
     * @param sendText the data that is sent to the peer port
     * @param endMarker the pattern that marks the end of the data that we want to receive
     *          from the peer.  When this is detected the session is done.  Must not be null
     */
    public TransferSession(String description, String startMarker, String sendText, String endMarker) {
        this(startMarker, sendText, endMarker);
        this.description = description;
    }

    /**
     * Generates a connection session using a complete set of parameters.
     * @param startMarker the pattern that marks the beginning of the data that we want from the peer
     * @param sendText the data that is sent to the peer port
     * @param endMarker the pattern that marks the end of the data that we want to receive
     *          from the peer.  When this is detected the session is done.  Must not be null
     */
    public TransferSession(String startMarker, String sendText, String endMarker) {
        super();
        if (endMarker == null) throw new IllegalArgumentException(strings[13]);
        this.startMarker = startMarker;
        this.sendText = sendText;
        this.endMarker = endMarker;
    }

    /**
     *
     * @return the next session in the linked list.  If there is no next session, this will return null
     */
    public TransferSession getNext() {
        return next;
    }

    /**
     *
     * @return the previous session in the linked list. If there is no previous session, this
     * will return null
     */
    public TransferSession getPrevious() {
        return previous;
    }

    protected void setChain(CommandQueue queue) {
        this.chain = queue;
    }

    /**
     * Retrieves a reference to the linked list queue that this session lives in.
     * @return a reference to this session's list
     */
    public CommandQueue getChain() {
        return chain;
    }

    private void log(String msg) {
        if (debug) logStream.println(msg);
    }
    /**
     * Set whether or not log messages should be output when the session receives data.
     * @param debug If set to false, no log messages will be printed.  The default is false
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    /**
     * Sets the stream for debug messages.
     * @param ps
     * @see {@link java.io.PrintStream}
     */
    public void setLogStream(PrintStream ps) {
        this.logStream = ps;
    }

    /**
     * The stream where log messages are being sent (default=System.out)
     * @return PrintStream
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Retrieves the status of the logging flag.
     * @return boolean
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * This method receives all data received from the peer port and makes a
     * decision on whether to write, idle, or read based on the start and end markers.
     * @param m MessageEvent
     */
    @Override
    public void onData(MessageEvent m) {
        synchronized(this) {
            if (isReading() && startMarker != null) {
                startBuffer.append(m.getMessage());
                if (startIsRegex) {
                    if (matcher.contains(tail(startBuffer,matchWindow),startPattern)) {
                        log(strings[9] + startMarker + strings[8] + getDescription() + "" + strings[7] + startBuffer.toString() + "");
                        if (previous != null) {
                            if (previous.isDone()) {
                                send();
                                clearBuffer(startBuffer);
                            }
                        }
                        else {
                            send();
                            clearBuffer(startBuffer);
                        }
                    }
                }
                else if (tail(startBuffer,startMarker.length()).endsWith(startMarker)) {
                    log(strings[6] + startMarker + strings[8] + getDescription() + "" + strings[7] + startBuffer.toString() + "");
                    if (previous != null) {
                        if (previous.isDone()) {
                            send();
                            clearBuffer(startBuffer);
                        }
                    }
                    else {
                        send();
                        clearBuffer(startBuffer);
                    }
                }
            }
            else if (isWriting()) {
                endBuffer.append(m.getMessage());
                if (endIsRegex) {
                    if (matcher.contains(tail(endBuffer,matchWindow),endPattern)) {
                        log(strings[10] + endMarker + strings[8] + getDescription() + "" + strings[7] + endBuffer.toString() + "");
                        setState(DONE);
                        chain.owner.removeListener(this);
                        this.response = endBuffer.toString(); //save the session response locally
                        clearBuffer(endBuffer);
                    }
                }
                else if (tail(endBuffer,endMarker.length()).endsWith(endMarker)) {
                    log(strings[5] + endMarker + strings[8] + getDescription() + "" + strings[7] + endBuffer.toString() + "");
                    setState(DONE);
                    chain.owner.removeListener(this);
                    this.response = endBuffer.toString(); //save the session response locally
                    clearBuffer(endBuffer);
                }
            }
        }
    }

    private String tail(StringBuffer sb, int count) {
        int len = sb.length();
        if (count > len) return sb.toString();
        return sb.substring(len-count);
    }
    private void clearBuffer(StringBuffer sb) {
        sb.setLength(0);
        sb = null;
    }
    /**
     * Send the send buffer
     */
    protected void send() {
        log(strings[12] + sendText + strings[8] + getDescription() + "");
        synchronized (this) {
            if (next != null) {
                next.setState(READING);
                chain.owner.addListener(next);
            }
            if (sendText != null) {
                setState(WRITING);
                OutputStream os = chain.owner.getOutputStream();
                try {
                    if (encoding == null)
                        os.write((sendText + lineTerminator).getBytes());
                    else
                        os.write((sendText + lineTerminator).getBytes(encoding));
                    os.flush();
                } catch (Exception e) {
                    this.chain.fireFailed(this,e);
                }
            }
            else setState(DONE);
        }
    }
    public void abort() {
        log(strings[3] + getSendText() + strings[4]);
        setState(DONE);
        if (next != null) next.abort();
        if (timer!=null) timer.interrupt();
    }

    /**
     *
     * @return the text sent to peer after start marker detection
     */
    public String getSendText() {
        return sendText;
    }
    /**
     *
     * @return the text signalling start of reading
     */
    public String getStartMarker() {
        return startMarker;
    }
    /**
     *
     * @return the pattern for the end marker
     */
    public String getEndMarker() {
        return endMarker;
    }
    /**
     * 0 = Idle,
     * 1 = Read,
     * 2 = Write,
     * 3 = Done
     * @return int
     */

    public int getState() {
        return state;
    }

    /**
     * After the session is done, this returns the stream of characters
     * that caused the end marker detection.
     * @return String
     */
    public String getResponse() {
        log(strings[14] + getDescription() + "");
        synchronized (this) {
            if (response != null) return response;
            else return endBuffer.toString();
        }
    }
    protected void setState(int state) {
        this.state = state;
        log(strings[2] + getDescription() + "" + strings[0] + getSendText() + strings[1] + describeState(state) + "");
        if (state == WRITING) {
            timer = new SessionTimeoutThread(this,this);
            timer.start();
            chain.fireSending(this);
        }
        else if (state == DONE) {
            chain.fireDone(this);
        }
    }
    public String describeState(int state) {
        String msg = strings[16];
        switch(state) {
            case IDLE: msg = strings[19];break;
            case READING: msg = strings[20];break;
            case WRITING: msg = strings[17];break;
            case DONE: msg = strings[18];break;
        }
        return msg;
    }

    /**
     * Returns whether or not this session is currently idle (waiting for a
     * previous session to finish in a chain)
     * @return boolean
     */
    public boolean isIdle() {
        return state == IDLE;
    }

    /**
     * Returns the read status of the session.
     * @return boolean true=waiting for the start marker
     */
    public boolean isReading() {
        return state == READING;
    }

    /**
     * The write status of the session.
     * @return boolean true=text was sent to the peer and the end marker is awaited
     */
    public boolean isWriting() {
        return state == WRITING;
    }

    /**
     * Identifies whether or not the session has finished.
     * @return boolean true=done
     */
    public boolean isDone() {
        return state == DONE;
    }

    /**
     * Returns a text label for the session, or a default label if no
     * description exists.
     * @return A text token for this session
     */
    public String getDescription() {
        if (description == null) return strings[16];
        return this.description;
    }

    /**
     *
     * @return The line terminating string that was specified or the default of '\n'
     */
    public String getLineTerminator() {
        return lineTerminator;
    }
    /**
     * Sets the line terminator character(s) for this session.
     *
     * @param lineTerm the String by which lines sent to the peer
     * should be terminated
     * @see {@link TransferSession#getLineTerminator()}
     */
    public void setLineTerminator(String lineTerm) {
        this.lineTerminator = lineTerm;
    }
    /**
     *
     * @return the timeout value.  Returns 120000 if setTimeout(long) has not been called
     */
    public long getDefaultTimeout() {
        return getTimeout();
    }
    /**
     * Returns the millis to wait for a response.
     * @return long timeoutMillis
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Returns the timeout value for an open socket (waiting on incoming data)
     * @return long
     */
    public long getIdleTimeout() {
        return this.idleTimeout;
    }
    /**
     * Set the millis to wait for a response.
     * @param l the millis to wait before generating an error.
     */
    public void setTimeout(long l) {
        setTimeoutMillis(l);
    }
    /**
     * Same as above
     * @param l the millis to wait for response
     */
    public void setTimeoutMillis(long l) {
        this.timeout = l;
    }
    /**
     *
     * @param l millis to wait for incoming data before timing out the socket
     */
    public void setIdleTimeout(long l) {
        idleTimeout = l;
    }
    /**
     * returns whether the End marker is string or regex pattern
     * @return boolean true=end marker is a regex pattern
     */
    public boolean isEndRegex() {
        return endIsRegex;
    }
    /**
     *
     * @return boolean true=start marker is a regex pattern
     */
    public boolean isStartRegex() {
        return startIsRegex;
    }
    /**
     * set whether the End marker is String or Pattern match (regex)
     * @param b if true, the end marker String is pre-compiled to a pattern
     * @throws InetWrapperException if the end marker cannot be compiled
     */
    public void setEndRegex(boolean b) throws InetWrapperException {
        if (b) {
            if (compiler == null) {
                compiler = new Perl5Compiler();
                matcher = new Perl5Matcher();
            }
            try {
                this.endPattern = compiler.compile(endMarker);
            } catch (Exception e) {
                throw new InetWrapperException(strings[15] + e.getMessage());
            }
        }
        else this.endPattern = null;
        endIsRegex = b;
    }
    /**
     * set whether the Start marker is string or regex pattern
     * @param b if true, the start marker String is pre-compiled to a pattern
     * @throws InetWrapperException if the start marker cannot be compiled
     */
    public void setStartRegex(boolean b) throws InetWrapperException {
        if (b) {
            if (compiler == null) {
                compiler = new Perl5Compiler();
                matcher = new Perl5Matcher();
            }
            try {
                this.startPattern = compiler.compile(startMarker);
            } catch (Exception e) {
                throw new InetWrapperException(strings[11] + e.getMessage());
            }
        }
        else this.startPattern = null;
        startIsRegex = b;
    }

    /**
     * set the search window when matching regex start/end markers.  This defaults to
     * 20 characters.
     * @param i an int representing the number of characters to search back.
     */
    public void setMatchWindow(int i) {
        this.matchWindow = i;
    }

    /**
     *
     * @return int the number of characters to look back on every data event to
     * find a regex mark when the marker is a regex pattern. default=20
     */
    public int getMatchWindow() {
        return matchWindow;
    }
    public boolean isReady() {return ready;}

    /**
     * Set the internet encoding used when sending data
     * @param enc
     */
    public void setEncoding(String enc) {this.encoding = enc;}

    /**
     * get the internet encoding for this session.  If not set then default java
     * encoding is assumed.
     * @return
     * @see String#getBytes(java.lang.String)
     *
     */
    public String getEncoding() {return this.encoding;}

    /**
     * Set session ready for client read operation
     * @param ready
     */
    static boolean setReadyFlag(TransferSession session, boolean ready) {
        session.ready = ready;
        return ready;
    }

    /**
     * Returns the queue of the given session.
     * @param session
     * @return
     */
    static CommandQueue chainOf(TransferSession session) {
        return session.chain;
    }

    private static final String[] strings = new String[]{
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    };

    static {
        for (int i = 0, e = strings.length; i < e; i++) {
            strings[i] = fromXorChars(toXorChars(strings[i]));
        }
    }

    private static char[] toXorChars(String s0) {
        char[] s = s0.toCharArray();
        if (s.length == 1) {
            s[0] ^= 0x1f;
        }
        return s;
    }

    private static String fromXorChars(char[] s) {
        for (int i = 0, n = s.length; i < n; ++i) {
            char ch = s[i];
            switch (i % 5) {
                case 0: ch ^= 37; break;
                case 1: ch ^= 93; break;
                case 2: ch ^= 1; break;
                case 3: ch ^= 25; break;
                default: ch ^= 31;
            }
            s[i] = ch;
        }
        return new String(s).intern();
    }
}
