/*
 * Event carrying a source, an arbitrary payload, a message and the exception behind it, each set
 * only in the constructor.
 */
package com.elrorio.inet.ftpcore;

import java.util.EventObject;

public class ErrorEvent2 extends EventObject {
    private Exception error;
    /**
     * Kept apart from EventObject's own source so getSource returns this field; EventObject's
     * constructor rejects a null source with IllegalArgumentException.
     */
    private Object source;
    private Object payload;
    private String message;

    public ErrorEvent2(Object source, Object payload, String message, Exception error) {
        super(source);
        this.source = source;
        this.payload = payload;
        this.message = message;
        this.error = error;
    }

    public Exception getError() {
        return error;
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
