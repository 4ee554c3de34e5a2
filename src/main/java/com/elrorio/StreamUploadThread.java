package com.elrorio;

import com.elrorio.util.IOTools;

import java.io.InputStream;

/**
 * Stores what is written to a {@link WebdavFileStore}'s output stream: reads the
 * other end of the pipe and puts it on the server under the target path. A WebDAV
 * PUT replaces the whole resource, so the data is stored from the start whatever
 * the restart offset.
 */
class StreamUploadThread extends Thread {
    private final WebdavFileStore store;
    private final String target;
    private final InputStream input;

    StreamUploadThread(WebdavFileStore store, String target, InputStream input, long restartAt) {
        this.store = store;
        this.target = target;
        this.input = input;
    }

    public void run() {
        try {
            WebdavFileStore.resourceOf(store).putMethod(target, input);
        } catch (Exception e) {
            store.onMessage(new MessageEvent(store, e.getMessage()));
        } finally {
            IOTools.close(input);
        }
    }
}
