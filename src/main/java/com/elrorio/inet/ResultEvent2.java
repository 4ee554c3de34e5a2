/*
 * An event with no input that expects a handler to supply an ExchangeResult. fire runs the
 * handlers and then checks the handled state through assertHandled. setResult stores a non-null
 * result and marks the event handled. On dispatch it calls ItemEventHandler.handle.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent2 extends AbstractEvent {

    private ExchangeResult result;

    public ResultEvent2(EventContext dispatcher) {
        super(dispatcher);
    }

    public ExchangeResult getResult() {
        return result;
    }

    public void setResult(ExchangeResult result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResultEvent2 fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ItemEventHandler) handler).handle(this);
    }
}
