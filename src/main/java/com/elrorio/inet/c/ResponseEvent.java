package com.elrorio.inet.c;

import java.util.EventObject;

/**
 * A response came from the POP3 server.
 */
public class ResponseEvent extends EventObject {
    private final String response;

    public ResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
