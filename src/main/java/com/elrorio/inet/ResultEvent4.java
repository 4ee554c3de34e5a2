package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent4 extends AbstractEvent {

    private final ClientSessionContext source;

    /**
     * Constructs the resulting event object
     *
     * @param archieverEventContext archiever event context
     * @param resultingSessionContext client/server session context
     */
    public ResultEvent4(EventContext archieverEventContext, ClientSessionContext resultingSessionContext) {
        super(archieverEventContext);
        Assert.notNull(resultingSessionContext);
        this.source = resultingSessionContext;
    }

    /**
     * Returns server/client session context
     *
     * @return server/client session context
     */
    public ClientSessionContext getSource() {
        return source;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Dispatches this event.
     *
     * @return this <code>ResultEvent4</code> instance
     * @throws com.elrorio.util.event.HandleException if no handler handled this message
     * @see AbstractEvent#iterateHandlers()
     */
    public ResultEvent4 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Invokes <code>RequestEventHandler5</code> handler.
     *
     * @param eventHandler an <code>RequestEventHandler5</code> instance
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((RequestEventHandler5)eventHandler).onEvent(this);
    }
}
