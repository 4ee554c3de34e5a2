/*
 * Event holding a source, an arbitrary payload and a message, each set once in the constructor.
 */
package com.elrorio.inet.ftpcore;

import java.util.EventObject;

public class StatusEvent2 extends EventObject {
    /**
     * Stored apart from EventObject's own source so getSource returns this field; a null source is
     * rejected by EventObject's constructor.
     */
    private Object source;
    private Object payload;
    private String message;

    public StatusEvent2(Object source, Object payload, String message) {
        super(source);
        this.source = source;
        this.payload = payload;
        this.message = message;
    }

    @Override
    public Object getSource() {
        return source;
    }

    public Object getPayload() {
        return payload;
    }

    public String getMessage() {
        return message;
    }
}
