package com.elrorio.inet;

import com.elrorio.inet.sync.MessageQueue;
import com.elrorio.util.Assert;
import com.elrorio.util.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for all connection objects.
 */
public abstract class Connection2 {
    
    protected static final int MAX_WAIT = 500;
    
    protected Connector2 transport;
    
    // channel manager this connection is registered with
    protected ChannelManager channelManager;
    protected RateLimiter requests;
    
    protected QueueInputStream inputStream;
    protected ChunkedOutputStream outputStream;
    protected BlockingByteStream errorStream;
    protected SequencedOutputStream errorOutput;
    
    // queue of received response messages
    protected MessageQueue responseQueue;
    
    // sender of protocol messages
    protected BufferEventVisitor sender;
    
    // close flag
    protected volatile boolean closing;
    protected int timeout;
    
    protected MessageListener closeListener;
    
    private final static String[] EMPTY_KEY
            = new String[]{z(z("")),
                           z(z("")),
                           z(z(""))};
    
    /**
     * To be used by subclasses. Creates a new instance having a specific transport
     * instance.
     *
     * @param transport      transport of this connection
     * @param channelManager manager this connection registers with
     */
    protected Connection2(Connector2 transport
            , ChannelManager channelManager) {
        
        Assert.notNull(transport);
        Assert.notNull(channelManager);
        
        this.transport = transport;
        this.channelManager = channelManager;
        this.responseQueue = new MessageQueue();
        
        this.sender = new BufferEventVisitor(this);
        
        this.requests = new RateLimiter(this, this.transport.getRequestLimit());
        
        this.inputStream = new QueueInputStream();
        this.outputStream = new ChunkedOutputStream(this
                , this.transport.getOutputChunkSize()
                , this.transport.getOutputBufferSize());
        
        this.errorStream = new BlockingByteStream(this);
        this.errorOutput = new SequencedOutputStream(this);
        
        this.channelManager.registerChannel(this);
    }
    
    /**
     * Property getter
     *
     * @return <i>ChannelManager</i> of this connection
     */
    public ChannelManager getChannelManager() {
        return channelManager;
    }
    
    /**
     * Property getter
     *
     * @return transport
     */
    public Connector2 getTransport() {
        return transport;
    }
    
    /**
     * Property getter
     *
     * @return host of the transport
     */
    public String getHost() {
        return transport.getHost();
    }
    
    /**
     * Property getter
     *
     * @return port of the transport
     */
    public long getPort() {
        return transport.getPort();
    }
    
    /**
     * Property getter
     *
     * @return timeout of the transport
     */
    public long getTimeoutMillis() {
        return transport.getTimeoutMillis();
    }
    
    /**
     * Sends the given request and, if it wants a reply, waits for a
     * success reply.
     *
     * @param request request to be sent
     * @throws IOException   Socket error
     * @throws BaseException if the reply is not a success
     */
    public synchronized void sendRequest(ChannelRequest request)
            throws IOException, BaseException {
        
        writeMessage(request);
        
        if (!request.wantReply()) {
            return;
        }
        
        AbstractMessage response = (AbstractMessage) responseQueue.take();
        if (response instanceof ChannelFailureMessage) {
            throw new BaseException(EMPTY_KEY[2]);
        } else if (!(response instanceof ChannelSuccessMessage)) {
            throw new BaseException(EMPTY_KEY[1]
                    + response);
        }
    }
    
    /**
     * @return input stream of this connection
     */
    public InputStream getInputStream() {
        return inputStream;
    }
    
    /**
     * @return output stream of this connection
     */
    public OutputStream getOutputStream() {
        return outputStream;
    }
    
    /**
     * @return error input stream of this connection
     */
    protected InputStream getErrorInput() {
        return errorStream;
    }
    
    /**
     * @return error output stream of this connection
     */
    protected OutputStream getErrorOutput() {
        return errorOutput;
    }
    
    /**
     * Closes this connection.
     */
    public void close() {
        if (isClosed()) {
            return;
        }
        
        closing = true;
        
        inputStream.close();
        outputStream.close();
        errorStream.close();
        errorOutput.close();
        
        // tell the remote side that we're done
        try {
            writeMessage(new ChannelCloseMessage(getTimeoutMillis()));
            
            // wait a bit for the close confirmation from the other side, but
            // don't wait forever if it never gets here
            Timeout timeout = new Timeout(5000);
            while (!channelManager.isClosed() && !timeout.isExceeded()) {
                // wait for another message
                if (!responseQueue.isEmpty()) {
                    AbstractMessage message = (AbstractMessage) responseQueue.take();
                    if (message instanceof ChannelCloseMessage) {
                        break;
                    }
                }
            }
        } catch (Exception unhandled) {
            // ignore
        }
        
        // now clean up any pending messages
        responseQueue.clear();
        
        channelManager.unregisterChannel(this);
        
        notifyClosed();
    }
    
    /**
     * The property is <i>true</i> when the channel is closed, otherwise, it
     * is still open.
     *
     * @return <code>true</code> if channel is closed
     */
    public boolean isClosed() {
        return closing;
    }
    
    /**
     * Passes the given message to the sender of this connection.
     *
     * @param message the message to be sent
     */
    public void sendMessage(AbstractMessage message) {
        // enforce argument checking
        Assert.notNull(message);
        
        sender.visit(message);
    }
    
    /**
     * Property accessor
     *
     * @return the timeout value
     */
    public int getTimeout() {
        return timeout;
    }
    
    /**
     * Sets the timeout value.
     *
     * @param milliseconds timeout value, must not be negative
     */
    public void setTimeout(int milliseconds) {
        Assert.greaterOrEqual(milliseconds, 0, EMPTY_KEY[0]);
        this.timeout = milliseconds;
    }
    
    /**
     * Registers a <i>MessageListener</i> that gets notified when this instance gets
     * closed.
     *
     * @param listener the <i>MessageListener</i> instance to be notified
     */
    public void setCloseListener(MessageListener listener) {
        this.closeListener = listener;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return (int) (getPort() ^ getPort() >>> 32);
    }
    
    protected void writeMessage(AbstractMessage message)
            throws IOException {
        channelManager.send(message);
    }
    
    protected void writeMessageQuietly(AbstractMessage message) {
        try {
            writeMessage(message);
        } catch (Exception unhandled) {
            // ignore
        }
    }
    
    protected void queueResponse(AbstractMessage message) {
        responseQueue.put(message);
    }
    
    private void notifyClosed() {
        if (closeListener != null) {
            closeListener.handle(this);
        }
    }
    
    private static char[] z(String string) {

        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 104);
        }

        return data;
    }

    private static String z(char[] data) {

        for (int i = 0, length = data.length; i < length; i++) {
            char magic;
            switch (i % 5) {
                case 0:
                    magic = 69;
                    break;
                case 1:
                    magic = 69;
                    break;
                case 2:
                    magic = 127;
                    break;
                case 3:
                    magic = 67;
                    break;
                default:
                    magic = 104;
                    break;
            }
            data[i] = (char) (data[i] ^ magic);
        }

        return new String(data).intern();
    }
}
