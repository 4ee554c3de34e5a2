/*
 * Declares the contract for turning a raw input stream into extracted text, with a checked
 * exception for failures during extraction.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import java.io.InputStream;

public interface ContentProvider {

    /**
     * FileExtensionContentProvider closes the stream itself after this call returns or throws.
     */
    String getContent(InputStream inputStream) throws ProviderException;

    class ProviderException extends Exception {

        public static boolean flag;

        public static boolean verbose;

        public ProviderException() {
        }

        public ProviderException(String s) {
            super(s);
        }

        public ProviderException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public ProviderException(Throwable throwable) {
            super(throwable);
        }
    }
}
