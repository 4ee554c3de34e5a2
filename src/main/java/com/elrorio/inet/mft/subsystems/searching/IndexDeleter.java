package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deletes a whole index (of a domain, an account or a group).
 */
class IndexDeleter implements Runnable {

    private final SearchingEngine engine;
    private final IndexKey key;

    IndexDeleter(SearchingEngine engine, IndexKey key) {
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(key);
        this.key = key;
    }

    public void run() {
        try {
            engine.delete(key);
        } catch (Exception e) {
            Logger.getLogger(IndexDeleter.class.getName()).log(Level.WARNING, "deleting index " + key + " failed", e);
        }
    }
}
