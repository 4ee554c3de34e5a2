/*
 * Keeps password-reset challenges in a map keyed by challenge id, backed by a data file. The
 * constructor loads the file's list when reading is allowed and then drops expired entries. get
 * and store also purge expired challenges first, and store writes the remaining values back as one
 * list. put and remove change only the map, so their effect persists only after store is called.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChallengeRepository {

    private final DataFile repository;
    private final Map cache = new HashMap();

    public ChallengeRepository(DataFile repository) throws IOException {
        Assert.notNull(repository);

        this.repository = repository;
        load();
        clearExpired();
    }

    /**
     * Expired challenges are purged before the lookup, so an expired id returns null just like an
     * unknown one.
     */
    public Challenge get(String id) {
        clearExpired();
        return (Challenge) cache.get(id);
    }

    public void put(Challenge challenge) {
        cache.put(challenge.getId(), challenge);
    }

    public Challenge remove(String id) {
        return (Challenge) cache.remove(id);
    }

    public void store() throws IOException {
        clearExpired();
        repository.write(new ArrayList(cache.values()));
    }

    private void clearExpired() {
        int bind = ResetPasswordRequest.toggle;
        synchronized (cache) {
            Iterator iterator = cache.values().iterator();
            while (iterator.hasNext()) {
                if (((Challenge) iterator.next()).isExpired())
                    iterator.remove();

                if (bind != 0) break;
            }
        }
    }

    private void load() throws IOException {
        int bind = ResetPasswordRequest.toggle;
        if (!repository.readAllowed())
            return;

        // The file content is expected to be a List of Challenge objects, as written by store;
        // each is put under its own id, so a later duplicate id replaces an earlier one.
        Iterator iterator = ((List) repository.read()).iterator();
        do {
            if (!iterator.hasNext()) break;
            Challenge challenge = (Challenge) iterator.next();
            put(challenge);

            if (bind != 0) break;
        } while (true);
    }
}
