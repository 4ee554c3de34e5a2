package com.elrorio.inet.mft.workflow.actions;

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
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.getLogger(StreamCopier.class.getName()).log(Level.FINE, e.toString(), e);
        } finally {
            try { out.close(); } catch (IOException ignored) { }
            try { in.close(); } catch (IOException ignored) { }
        }
    }
}
