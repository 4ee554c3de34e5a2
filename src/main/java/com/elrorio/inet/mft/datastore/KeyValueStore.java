/*
 * Minimal key-value store contract: get, put and remove by key, a values snapshot and an entry
 * count.
 */
package com.elrorio.inet.mft.datastore;

public interface KeyValueStore {

    Object get(Object key);

    void put(Object key, Object value);

    Object remove(Object key);

    Object[] values();

    int size();

}
