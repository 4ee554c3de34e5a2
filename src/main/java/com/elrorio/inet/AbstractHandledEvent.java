package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

public abstract class AbstractHandledEvent extends AbstractEvent {

    protected AbstractHandledEvent(ClientSessionContext context) {
        super(context);
    }

    public ClientSessionContext getSession() {
        return (ClientSessionContext) context;
    }

    @Override
    public ClientSessionContext getContext() {
        return (ClientSessionContext) context;
    }
}
