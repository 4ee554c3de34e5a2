package com.elrorio.inet;

/**
 * Receives the data written to a channel output stream.
 */
public interface DataCallback {

    void onData(Long id, byte[] data);
}
