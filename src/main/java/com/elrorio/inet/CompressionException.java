package com.elrorio.inet;

import java.io.IOException;

/**
 * Signals a failure of the zlib compression or decompression of a stream.
 */
public class CompressionException extends IOException {

    public CompressionException(String message) {
        super(message);
    }
}
