package com.elrorio.inet.mft.transport.web.multipart;

/**
 * A multipart request could not be read (too large, broken body...).
 */
public class MultipartException extends Exception {

    public static int sharedCounter;

    public MultipartException(String message) {
        super(message);
    }
}
