package com.elrorio.inet.transfer;

import java.util.EventObject;

/**
 * Session event.
 */
public class SessionEvent extends EventObject {
    
    private TransferSession session = null;
    
    
    /**
     * Constructs the event.
     * 
     * @param aSource event source
     * @param aSession session
     */
    public SessionEvent(Object aSource, TransferSession aSession) {
        super(aSource);
        session = aSession;
    }
    
    
    /**
     * Gets the session.
     * 
     * @return session
     */
    public TransferSession getSession() {
        return session;
    }
    
}
