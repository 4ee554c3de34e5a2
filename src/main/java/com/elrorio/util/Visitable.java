package com.elrorio.util;

/**
 * An object that accepts a visitor: it calls the visitor's method for its own type and returns its result.
 *
 * @param <V> the visitor type
 */
public interface Visitable<V extends Visitable.VisitorBase> {

    Object accept(V visitor) throws VisitorException;

    /** Base of the visitors. */
    interface VisitorBase {
    }

    /** Thrown by a visitor that fails. */
    class VisitorException extends Exception {

        public VisitorException(String message) {
            super(message);
        }

        public VisitorException(Throwable cause) {
            super(cause);
        }

    }

}
