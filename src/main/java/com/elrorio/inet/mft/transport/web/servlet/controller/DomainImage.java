package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An image of a domain's web pages (its logo...) with the time it last changed, as far as this
 * server has seen it: the first time an image is served, and each time its content differs.
 */
class DomainImage {

    private static final Map<String, long[]> SEEN = new HashMap<String, long[]>();

    private final byte[] data;
    private final long lastModified;

    DomainImage(String name, byte[] data) {
        Assert.notNull(data);
        this.data = data;
        long hash = Arrays.hashCode(data);
        synchronized (SEEN) {
            long[] seen = SEEN.get(name);
            if (seen == null || seen[0] != hash) {
                seen = new long[]{hash, System.currentTimeMillis() / 1000 * 1000};
                SEEN.put(name, seen);
            }
            this.lastModified = seen[1];
        }
    }

    public byte[] getData() {
        return data;
    }

    public long getLastModified() {
        return lastModified;
    }
}
