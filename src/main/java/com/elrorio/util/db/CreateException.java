package com.elrorio.util.db;

/**
 * Thrown when a database can't be opened.
 */
public class CreateException extends Exception {

    public CreateException(Throwable cause) {
        super(cause);
    }

}
