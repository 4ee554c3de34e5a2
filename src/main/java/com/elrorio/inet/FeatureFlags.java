package com.elrorio.inet;

/**
 * Thrown when the server answers a password with a request to change it; the message
 * is the server's prompt.
 */
public class FeatureFlags extends ChainedIOException {

    public FeatureFlags(String prompt) {
        super(prompt);
    }
}
