/*
 * Base for events that have a name and a parameter string. dispatch runs iterateHandlers before
 * assertHandled, so the check sees what the handlers did, and toString joins the name and
 * parameters with a space.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public abstract class NamedEvent extends AbstractHandledEvent {
    protected NamedEvent(final ClientSessionContext source) {
        super(source);
    }
    @Override
    public void setHandled() {
        super.setHandled();
    }
    public void dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
    }
    public abstract String getName();
    public abstract String getParametersString();
    @Override
    public String toString() {
        return getName() + " " + getParametersString();
    }
}
