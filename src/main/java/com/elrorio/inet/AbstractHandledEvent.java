package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;

public abstract class AbstractHandledEvent extends AbstractEvent {

    protected AbstractHandledEvent(ClientContext context) {
        super(context);
    }

    public ClientContext getSession() {
        return (ClientContext) getContext();
    }
}
