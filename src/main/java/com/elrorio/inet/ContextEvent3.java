/*
 * Carries a session context and an integer code to the registered handlers, each of which gets it
 * as a SessionInitHandler through accept. fire walks the handlers and then calls assertHandled,
 * which is declared to throw HandleException. It returns the event itself, so a caller can chain
 * on the result.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ContextEvent3 extends AbstractEvent {

    private final ClientSessionContext source;
    private final int code;

    public ContextEvent3(EventContext eventContext, ClientSessionContext source, int code) {
        super(eventContext);
        // A null source is refused, so handlers can call getSource without checking it.
        Assert.notNull(source);
        this.source = source;
        this.code = code;
    }

    public ClientSessionContext getSource() {
        return source;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public ContextEvent3 fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((SessionInitHandler) eventHandler).initSession(this);
    }
}
