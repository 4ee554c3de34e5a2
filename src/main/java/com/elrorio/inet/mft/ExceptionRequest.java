/*
 * Request whose TemplateUpdateHandler listeners may report an exception through setError2, which
 * also marks it handled. checkErrors runs the handlers, then the explicit-handled check, then the
 * error check, in that order.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ExceptionRequest extends AbstractRequest {
    private Exception error;

    public ExceptionRequest(EventContext ctx) {
        super(ctx);
    }

    public Exception getError() {
        return error;
    }

    /**
     * Null is rejected, so a reported error cannot be cleared; a later non-null error replaces an
     * earlier one.
     */
    public void setError2(Exception error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void checkErrors() throws Exception {
        iterateHandlers();
        assertHandledExplicitly();
        assertNoErrors();
    }

    /**
     * Any handler reaching this must implement TemplateUpdateHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TemplateUpdateHandler) handler).handle(this);
    }
}
