/*
 * Runs channels over one SshSession. The constructor binds message ids to classes. A daemon reader
 * thread receives messages and passes each to listener. Outgoing requests that expect a reply go
 * through sendAndWait, which takes the reply from queue after track has put it there. Incoming
 * global requests and channel opens are answered from handler maps keyed by name. Open channels
 * are kept by port so close can shut them all. Once close has run, the manager stays closed.
 */
package com.elrorio.inet;

import com.elrorio.inet.sync.Counter;
import com.elrorio.inet.sync.MessageQueue;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ChannelManager {

    public static final String VERSION;
    protected final SshSession transport;
    /**
     * Must be assigned before the reader starts, because readLoop calls visit on it for every
     * message.
     */
    protected MessageRouter listener;
    /**
     * Maps a Long port to its Connection2; registering a second connection with the same port
     * replaces the first.
     */
    protected final Map channels;
    protected final Counter counter;
    /**
     * Filled by track and drained by sendAndWait; close closes it last.
     */
    protected final MessageQueue queue;
    protected final Map requestHandlers;
    protected final Map channelHandlers;
    /**
     * Volatile because the reader thread polls it while other threads call close.
     */
    protected volatile boolean closed;
    protected final SessionLogger log;

    /**
     * Calls registerMessageTypes from the constructor. An override in a subclass therefore runs
     * before that subclass's own fields are initialized.
     */
    protected ChannelManager(SshSession transport, LoggerConfig config) {
        Assert.notNull(transport);
        this.transport = transport;
        channels = new HashMap();
        counter = new Counter();
        queue = new MessageQueue();
        requestHandlers = new HashMap();
        channelHandlers = new HashMap();
        log = config.createLogger();
        registerMessageTypes();
    }

    /**
     * Binds each numeric message id to the class the transport uses for it; ids must not repeat.
     */
    protected void registerMessageTypes() {
        transport.registerMessage(97, ChannelCloseMessage.class);
        transport.registerMessage(94, ChannelDataPacket.class);
        transport.registerMessage(96, ChannelEofPacket.class);
        transport.registerMessage(95, ChannelDataMessage.class);
        transport.registerMessage(100, ChannelFailureMessage.class);
        transport.registerMessage(90, ChannelOpen.class);
        transport.registerMessage(91, ChannelOpenConfirmation.class);
        transport.registerMessage(92, ChannelOpenFailure.class);
        transport.registerMessage(98, ChannelRequest.class);
        transport.registerMessage(99, ChannelSuccessMessage.class);
        transport.registerMessage(93, WindowAdjustMessage.class);
        transport.registerMessage(80, ExecRequest2.class);
        transport.registerMessage(82, PingMessage.class);
        transport.registerMessage(81, DataPayload.class);
    }

    protected void startReader() {
        Thread reader = new Thread(new SchedulerRunnable(this));
        // A daemon thread, so the reader never keeps the JVM alive by itself.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Ends when receive returns null or the manager is closed. An exception while still open is
     * logged and closes the manager; exceptions after close are ignored.
     */
    protected void readLoop() {
        try {
            AbstractMessage message;
            // Checks closed after each receive, so a message that arrives during close is not
            // dispatched.
            for (message = receive(); message != null && !isClosed(); message = receive()) {
                listener.visit(message);
            }
        } catch (Exception e) {
            if (!isClosed()) {
                log.error(e.getMessage());
                close();
            }
        } 
    }

    /**
     * Synchronized on the manager, so sends from the caller and reader threads go to the transport
     * one at a time.
     */
    public synchronized void send(AbstractMessage message) throws IOException {
        transport.send(message);
    }

    protected AbstractMessage receive() throws IOException {
        return transport.receive();
    }

    public long getSequence() {
        return counter.next();
    }

    /**
     * Sends the open request and waits for the next queued reply. ChannelOpenFailure raises
     * ErrorInfo, and any other non-confirmation raises BaseException.
     */
    public ChannelOpenConfirmation openChannel(ChannelOpen channelOpen) throws IOException {
        AbstractMessage message = sendAndWait(channelOpen);
        checkNotFailure(message);
        checkChannelOpen(message);
        return (ChannelOpenConfirmation) message;
    }

    /**
     * Holds the monitor across both send and take, so only one caller waits at a time and replies
     * are matched to requests in order. The nested synchronized send reenters the same monitor.
     */
    private synchronized AbstractMessage sendAndWait(AbstractMessage message) throws IOException {
        send(message);
        return (AbstractMessage) queue.take();
    }

    protected void checkNotFailure(AbstractMessage message) throws BaseException {
        if (message instanceof ChannelOpenFailure) {
            throw new ErrorInfo((ChannelOpenFailure) message);
        }
    }

    protected void checkChannelOpen(AbstractMessage message) throws BaseException {
        if (!(message instanceof ChannelOpenConfirmation)) {
            throw new BaseException(strings[1] + message);
        }
    }

    /**
     * Same send-and-wait path as openChannel; any reply other than a DataPayload raises
     * BaseException with the reply appended to the message.
     */
    public DataPayload sendData(String string, boolean b, byte[] bArray) throws IOException {
        AbstractMessage message = sendAndWait(new ExecRequest2(string, b, bArray));
        checkDataReply(message);
        return (DataPayload) message;
    }

    protected void checkDataReply(AbstractMessage message) throws BaseException {
        if (!(message instanceof DataPayload)) {
            throw new BaseException(strings[0] + message);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Sets closed first so the reader's error handler skips logging and a second close. It then
     * closes channels, disconnects the transport, and closes the queue last.
     */
    public void close() {
        if (isClosed()) {
            return;
        }
        closed = true;
        closeChannels();
        transport.disconnect();
        queue.close();
    }

    private void closeChannels() {
        // iterate over a copy, closing a channel may unregister it
        Iterator it = new ArrayList(channels.values()).iterator();
        while (it.hasNext()) {
            Connection2 connection = (Connection2) it.next();
            connection.close();
        }
        // Cleared after the copy has been closed, so entries a channel did not remove itself are
        // dropped too.
        channels.clear();
    }

    public void registerChannel(Connection2 connection) {
        // Keys by port boxed as Long; unregisterChannel must box the same port for the remove to
        // match.
        channels.put(new Long(connection.getPort()), connection);
    }

    public void unregisterChannel(Connection2 connection) {
        channels.remove(new Long(connection.getPort()));
    }

    public void addRequestHandler(String string, MessageFactory2 handler) {
        Assert.notNull(string);
        Assert.notNull(handler);
        requestHandlers.put(string, handler);
    }

    public void removeRequestHandler(String string) {
        Assert.notNull(string);
        requestHandlers.remove(string);
    }

    public boolean hasRequestHandler(String string) {
        Assert.notNull(string);
        return requestHandlers.containsKey(string);
    }

    public void addChannelHandler(String string, MessageFactory handler) {
        Assert.notNull(string);
        Assert.notNull(handler);
        channelHandlers.put(string, handler);
    }

    public void removeChannelHandler(String string) {
        Assert.notNull(string);
        channelHandlers.remove(string);
    }

    public boolean hasChannelHandler(String string) {
        Assert.notNull(string);
        return channelHandlers.containsKey(string);
    }

    protected void track(AbstractMessage message) {
        queue.put(message);
    }

    /**
     * Looks up a factory by request name and falls back to a PingMessage when none is registered.
     * The reply is built in every case but sent only when the request asks for one; send errors
     * are dropped.
     */
    protected void handleRequest(ExecRequest2 message) {
        MessageFactory2 factory = (MessageFactory2) requestHandlers.get(message.getName());
        try {
            AbstractMessage reply = factory != null ? factory.create(message, this) : new PingMessage();
            if (message.wantReply()) {
                send(reply);
            }
        } catch (IOException e) {
        }
    }

    protected void handleChannelOpen(ChannelOpen message) {
        MessageFactory channelFactory = (MessageFactory) channelHandlers.get(message.getChannelType());
        try {
            // With no handler for the channel type, answers with a ChannelOpenFailure for the
            // sender's channel, code 3 and empty texts; send errors are dropped.
            send(channelFactory != null ? channelFactory.create(message, this) : new ChannelOpenFailure(message.getSenderChannel(), 3L, "", ""));
        } catch (IOException e) {
        }
    }

    public SshSession getTransport() {
        return transport;
    }
    
    /**
     * Index 0 prefixes the sendData error, index 1 the openChannel error.
     */
    private static final String[] strings;
    static {
        strings = new String[] { ChannelManager.decode(ChannelManager.decode("")), 
            ChannelManager.decode(ChannelManager.decode(""))};
    }
    
    static {
        VERSION = ChannelManager.decode(ChannelManager.decode(""));
    }
    
    /**
     * For a one-character string, XORs that character with 0x15; other lengths are returned
     * unchanged.
     */
    private static char[] decode(String string) {
        char ac[] = string.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x15;
        }
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * string.
     */
    private static String decode(char[] ac) {
        int i = ac.length;
        char[] ac1 = ac;
        for (int j = 0; (i = ac1.length) > j; j++) {
            char[] ac2 = ac1;
            int k = j;
            char c = ac2[k];
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = '%';
                    break;
                case 1:
                    c1 = 'g';
                    break;
                case 2:
                    c1 = '%';
                    break;
                case 3:
                    c1 = 'S';
                    break;
                default:
                    c1 = '\025';
                    break;
            }
            ac2[k] = (char)(c ^ c1);
        }
        return new String(ac1).intern();
    }
}
