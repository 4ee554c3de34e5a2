package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * <b>I/O</b> exception that may be chained with some other
 * {@link Throwable}.
 */
public class ChainedIOException extends IOException {

    private Throwable cause;

    /**
     * Creates a new instance having all of its fields initialized to their
     * default values.
     */
    public ChainedIOException() {
    }

    /**
     * Creates a new execution instance having a specific detailed message.
     *
     * @param message message to be used as the exception details
     */
    public ChainedIOException(String message) {
        super(message);
    }

    /**
     * Builds a new instance having a specified <i>cause</i> that has provoked
     * a situation where this exception needs to be thrown.
     *
     * @param cause <code>Throwable</code> instance to be chained with
     *              this exception
     */
    public ChainedIOException(Throwable cause) {
        // enforce argument checking
        Assert.notNull(cause);
        this.cause = cause;
    }

    /**
     * Returns a throwable that has originally provoked throwing this exception if any.
     * Otherwise returns <code>null</code>.
     *
     * @return <code>Throwable</code> attached with this exception
     */
    @Override
    public Throwable getCause() {
        return cause;
    }
}
