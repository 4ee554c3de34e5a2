package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConnectionEventData extends AbstractHandledEvent {

    private NamedEvent response;

    public ConnectionEventData(ClientSessionContext source) {
        super(source);
    }

    public NamedEvent getResponse() {
        return response;
    }

    public void setResponse(NamedEvent response) {
        Assert.notNull(response);
        this.response = response;
        setHandled();
    }

    public ConnectionEventData dispatch()
            throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionEventHandler2) eventHandler).handle(this);
    }
}
