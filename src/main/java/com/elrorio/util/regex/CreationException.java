package com.elrorio.util.regex;

/**
 * Thrown when a regular expression can't be compiled.
 */
public class CreationException extends Exception {

    public CreationException(Throwable cause) {
        super(cause);
    }

}
