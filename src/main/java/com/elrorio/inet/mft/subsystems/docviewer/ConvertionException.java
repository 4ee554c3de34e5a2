package com.elrorio.inet.mft.subsystems.docviewer;

/**
 * Thrown when a document can't be converted for viewing.
 */
public class ConvertionException extends Exception {

    public ConvertionException(String message) {
        super(message);
    }

    public ConvertionException(Throwable cause) {
        super(cause);
    }
}
