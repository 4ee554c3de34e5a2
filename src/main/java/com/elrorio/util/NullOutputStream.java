/*
 * Output stream that discards every byte handed to it, so writes always succeed but store nothing.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {

    // Processing
    @Override
    public void write(int b) throws IOException {
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
    }
}
