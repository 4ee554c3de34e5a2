package com.elrorio.util;

/**
 * A link of a chain of string filters: each applies its own change, then hands the result on.
 */
public abstract class StringFilter {

    private final StringFilter next;

    protected StringFilter() {
        this(null);
    }

    /** @param next the filter applied after this one, or null */
    protected StringFilter(StringFilter next) {
        this.next = next;
    }

    public String apply(String text) throws ProcessException {
        String result = doApply(text);
        return next != null ? next.apply(result) : result;
    }

    /** Frees what the filters of the chain hold. */
    public void dispose() {
        doDispose();
        if (next != null) {
            next.dispose();
        }
    }

    protected abstract String doApply(String text) throws ProcessException;

    protected void doDispose() {
    }

    /** Thrown by a filter that fails. */
    public static class ProcessException extends Exception {

        public ProcessException(StringFilter filter, Throwable cause) {
            super(String.valueOf(filter), cause);
        }

    }

}
