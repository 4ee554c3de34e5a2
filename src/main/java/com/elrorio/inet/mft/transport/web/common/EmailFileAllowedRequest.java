/*
 * Permission event that handlers can deny. fire runs every handler and returns the same object, so
 * a caller can write fire().isDenied().
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

public class EmailFileAllowedRequest extends PermissionRequest {

    public EmailFileAllowedRequest(EventContext context) {
        super(context);
    }

    @Override
    public boolean isDenied() {
        return super.isDenied();
    }

    public EmailFileAllowedRequest fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler reaching this point must implement EmailFileAllowedRequest$Handler, or the cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((EmailFileAllowedRequest$Handler) handler).handle(this);
    }

}
