package com.elrorio.util.application;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.AbstractRequest$RequestException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class InitApplicationRequest extends AbstractRequest {

    public InitApplicationRequest(EventContext context) {
        super(context);
    }

    public void fire() throws AbstractRequest$RequestException {
        iterateHandlers();
        assertNoErrors();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((InitApplicationRequest$Handler) handler).handle(this);
    }

}
