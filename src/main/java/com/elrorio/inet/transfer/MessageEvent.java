package com.elrorio.inet.transfer;

import java.util.EventObject;

/**
 * Server message event
 */
public class MessageEvent extends EventObject {
    
    private String message;
    
    
    /**
     * Constructs the event.
     * 
     * @param aSource message source
     * @param aMessage message text
     */
    public MessageEvent(Object aSource, String aMessage) {
        super(aSource);
        message = aMessage;
    }
    
    
    /**
     * Gets the message text.
     * 
     * @return message text
     */
    public String getMessage() {
        return message;
    }
    
}
