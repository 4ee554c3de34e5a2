package com.elrorio.util.event;

import com.elrorio.util.Assert;

public abstract class AbstractRequest extends AbstractEvent {

    protected String errorMessage;
    protected Throwable error;
    public static boolean requestFlag;

    protected AbstractRequest(EventContext context) {
        super(context);
    }

    public void setError(Throwable error) {
        setError(null, error);
    }

    public void setError(String errorMessage, Throwable error) {
        this.errorMessage = errorMessage;
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    protected void assertNoErrors() throws AbstractRequest$RequestException {
        if (error == null) return;
        if (errorMessage != null) {
            throw new AbstractRequest$RequestException(errorMessage, error);
        } else {
            throw new AbstractRequest$RequestException(error);
        }
    }

    protected void assertHandledExplicitly() throws AbstractRequest$RequestNotHandledException {
        if (!handled) {
            throw new AbstractRequest$RequestNotHandledException();
        }
    }

}
