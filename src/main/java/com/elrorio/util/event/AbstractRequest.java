/*
 * Extends the event base with failure reporting. A handler records an error through setError,
 * which also marks the request handled, and the caller then checks the outcome with assertNoErrors
 * or assertHandledExplicitly. The not-handled exception is a subtype of RequestException, so one
 * catch of RequestException covers both outcomes.
 */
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
        // Delegates with a null message, so assertNoErrors later wraps only the cause.
        setError(null, error);
    }

    public void setError(String errorMessage, Throwable error) {
        this.errorMessage = errorMessage;
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    /**
     * With a stored message the exception carries it; otherwise its message comes from the cause
     * alone.
     */
    protected void assertNoErrors() throws RequestException {
        if (error == null) return;
        if (errorMessage != null) {
            throw new RequestException(errorMessage, error);
        } else {
            throw new RequestException(error);
        }
    }

    protected void assertHandledExplicitly() throws RequestNotHandledException {
        if (!handled) {
            throw new RequestNotHandledException();
        }
    }

    /** Thrown by a request that a handler failed. */
    public static class RequestException extends Exception {

        public RequestException(String message, Throwable cause) {
            super(message, cause);
        }

        public RequestException(Throwable cause) {
            super(cause);
        }

        protected RequestException() {
        }

    }

    /** Thrown by a request that no handler handled. */
    public static class RequestNotHandledException extends RequestException {
    }

}
