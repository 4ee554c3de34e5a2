package com.elrorio.util;

/**
 * An exception that wraps another one.
 */
public interface ExceptionWrapper {

    /** @return the wrapped exception, or null */
    Exception getException();

}
