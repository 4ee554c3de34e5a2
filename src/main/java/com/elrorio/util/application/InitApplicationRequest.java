/*
 * A data-free request: fire first runs the inherited handler iteration, in which accept casts each
 * handler to this class's Handler and calls handle, and only then calls assertNoErrors, so the
 * error check covers the whole handler pass.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.AbstractRequest.RequestException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class InitApplicationRequest extends AbstractRequest {

    public InitApplicationRequest(EventContext context) {
        super(context);
    }

    public void fire() throws AbstractRequest.RequestException {
        iterateHandlers();
        assertNoErrors();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a fired {@link InitApplicationRequest}. */
    public interface Handler extends EventHandler {
        void handle(InitApplicationRequest event);
    }

}
