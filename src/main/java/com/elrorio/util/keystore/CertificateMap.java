/*
 * Maps alias strings to CertificateRecord values. Every method except getCertificates synchronizes
 * on the instance. set refuses an alias that is already present and get refuses one that is
 * absent, both through Assert, so callers must remove an entry before replacing it and check
 * contains before reading. getAliases returns a fresh array whose order follows the HashMap, not
 * any sorting.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CertificateMap {

    /**
     * Raw map, filled only through set, so its keys are non-null aliases and its values non-null
     * CertificateRecords.
     */
    private final Map entries = new HashMap();

    public synchronized String[] getAliases() {
        Collection collection = entries.keySet();
        // Copies the keys into a new array, so callers can iterate it without holding the lock.
        return (String[]) collection.toArray(new String[collection.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public synchronized CertificateRecord get(String alias) {
        // set never stores a null key, so get(null) always fails this assertion.
        Assert.isTrue(contains(alias), strings[0]);
        Object object = entries.get(alias);
        return (CertificateRecord) object;
    }

    public synchronized void set(String alias, CertificateRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        // A duplicate alias is rejected rather than overwritten; to replace an entry, call remove
        // first.
        Assert.isFalse(contains(alias), strings[1]);
        entries.put(alias, record);
    }

    public synchronized void remove(String alias) {
        // Removing an alias that is not present leaves the map unchanged.
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Certificates come out in the same order as the aliases returned by getAliases.
     */
    public Certificate[] getCertificates() {
        String[] aliases = getAliases();
        Certificate[] certificates = new Certificate[aliases.length];
        for(int i = 0; i < certificates.length; i++) {
            certificates[i] = get(aliases[i]).getCertificate();
        }
        return certificates;
    }

    private static final String[] strings = {
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x5f;
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 81; break;
                case 1: key = 17; break;
                case 2: key = 40; break;
                case 3: key = 38; break;
                default: key = 95; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
