/*
 * KeyValueStore backed by a plain unsynchronized HashMap, so concurrent callers must lock it
 * themselves. values() copies the current values into a new array in HashMap iteration order, so
 * later puts do not change an array already returned.
 */
package com.elrorio.inet.mft.datastore;

import java.util.HashMap;
import java.util.Map;

public final class HashKeyValueStore implements KeyValueStore {

    private final Map map;

    public HashKeyValueStore() {
        map = new HashMap();
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public Object[] values() {
        // The array is sized from size() before copying, so it holds exactly one slot per entry.
        return map.values().toArray(new Object[map.size()]);
    }

    public int size() {
        return map.size();
    }

}
