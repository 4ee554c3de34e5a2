package com.elrorio.inet.transfer;

import java.util.EventObject;

/**
 * Session error event.
 */
public class SessionErrorEvent extends EventObject {
    
    private TransferSession session = null;
    private Exception error = null;
    
    
    /**
     * Constructs the event.
     * 
     * @param aSource event source
     * @param aSession session
     * @param aError error
     */
    public SessionErrorEvent(Object aSource, TransferSession aSession, Exception aError) {
        super(aSource);
        session = aSession;
        error = aError;
    }
    
    
    /**
     * Gets the session on which this error has occurred.
     * 
     * @return session on which this error has occurred
     */
    public TransferSession getSession() {
        return session;
    }
    
    
    /**
     * Gets the error.
     * 
     * @return error
     */
    public Exception getError() {
        return error;
    }
    
}
