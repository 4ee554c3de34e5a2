package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deletes a file from an index.
 */
class FileIndexDeleter implements Runnable {

    private final SearchingEngine engine;
    private final IndexKey key;
    private final VirtualFile file;

    FileIndexDeleter(SearchingEngine engine, IndexKey key, VirtualFile file) {
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(file);
        this.file = file;
    }

    public void run() {
        try {
            engine.delete(key, file);
        } catch (Exception e) {
            Logger.getLogger(FileIndexDeleter.class.getName()).log(Level.WARNING,
                "deleting " + file.getPath() + " from index " + key + " failed", e);
        }
    }
}
