package com.elrorio;

import java.io.IOException;

/**
 * Thrown when the signature of a data file does not match its content.
 */
public class IntegrityException extends IOException {

    public IntegrityException(String message) {
        super(message);
    }
}
