package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

/**
 * Base class for line-oriented handlers that bind themselves to a session
 * and strip line terminators from received data.
 */
public abstract class BaseLineHandler extends CommonEventContext implements ConnectionEventHandler3, MessageHandler {
    
    protected final static byte[] EMPTY_BYTES = new byte[]{};
    protected final static byte[] LF = new byte[]{'\n'};
    protected final static byte[] CRLF = new byte[]{'\r', '\n'};
    protected final static byte[] LINE_END = CRLF;
    private static final String message = z(z(""));
    
    protected final long priority;
    protected static final String PREFIX = z(z(""));
    protected static final String SUFFIX = z(z(""));
    
    /**
     * Creates a new instance with a specific priority.
     *
     * @param priority handler priority, must not be negative
     */
    public BaseLineHandler(long priority) {
        Assert.greaterOrEqual(priority, 0, message);
        this.priority = priority;
    }
    
    /**
     * Delegates to <i>registerWith</i> with the session carried by the <i>event</i>.
     *
     * @param event the event carrying the session
     */
    public void handle(PayloadEvent2 event) {
        registerWith(event.getPayload());
    }
    
    /**
     * Binds this handler to the given session for <i>HandledEvent</i> events.
     */
    protected void registerWith(ClientSessionContext session) {
        session.bind(HandledEvent.class, this);
    }
    
    protected void processRequest(ClientSessionContext session)
        throws HandleException {
        new ResultEvent4(this, session).dispatch();
    }
    
    // removes a trailing CRLF or LF from the buffer
    protected void stripTerminator(Buffer buffer) {
        if (buffer.endsWith(CRLF)) {
            buffer.delete(buffer.getLength() - CRLF.length, buffer.getLength());
        } else if (buffer.endsWith(LF)) {
            buffer.delete(buffer.getLength() - LF.length, buffer.getLength());
        }
    }
    
    private static char[] z(String string) {
        
        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char)(data[0] ^ 7);
        }
        
        return data;
    }
    
    private static String z(char[] data) {
        
        for (int i = 0, length = data.length; i < length; i++) {
            char magic;
            switch (i % 5) {
                case 0:
                    magic = 99;
                    break;
                case 1:
                    magic = 87;
                    break;
                case 2:
                    magic = 109;
                    break;
                case 3:
                    magic = 114;
                    break;
                default:
                    magic = 7;
                    break;
            }
            data[i] = (char)(data[i] ^ magic);
        }
        
        return new String(data).intern();
    }
}
