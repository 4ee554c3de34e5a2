package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies a process's output stream to a file in the background, then closes both.
 */
final class StreamCopier extends Thread {
    private final InputStream in;
    private final OutputStream out;

    StreamCopier(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        setDaemon(true);
    }

    public void run() {
        try {
            IOTools.copy(in, out);
        } catch (IOException e) {
            Logger.getLogger(StreamCopier.class.getName()).log(Level.FINE, e.toString(), e);
        } finally {
            IOTools.close(out);
            IOTools.close(in);
        }
    }
}
