package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map of key pairs.
 * Contains the data of multiple key pairs.
 */
public class KeyPairMap {

    private final Map entries = new HashMap();

    private static final String[] messages = new String[] {
        decodeToString(decodeToChars("")),
        decodeToString(decodeToChars(""))
    };

    /**
     * Returns all key pair alias names.
     * If no key pairs are stored then an empty array is returned.
     * @return key pair alias names (possibly empty)
     */
    public synchronized String[] getAliases() {

        Collection keys = entries.keySet();

        return (String[])keys.toArray(new String[keys.size()]);
    }

    /**
     * Returns all key pair alias names using a given algorithm.
     * If no key pairs match then an empty array is returned.
     * @param keyAlgorithm algorithm name
     * @return key pair alias names (possibly empty)
     */
    public synchronized String[] getAliases(String keyAlgorithm) {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        List aliases = new ArrayList();

        for (Iterator keys = entries.entrySet().iterator(); keys.hasNext(); ) {

            Map.Entry entry = (Map.Entry)keys.next();

            if (((KeyPairRecord)entry.getValue()).getPrivate().getAlgorithm().equalsIgnoreCase(keyAlgorithm)) {

                aliases.add(entry.getKey());
            }

            /* exit the "for" block */
            if (breakFlag) break;
        }

        return (String[])aliases.toArray(new String[aliases.size()]);
    }

    /**
     * Checks for a key pair alias.
     * @param alias key pair alias name
     * @return true if a key pair for the alias exists in the map, otherwise false
     */
    public synchronized boolean contains(String alias) {

        return entries.containsKey(alias);
    }

    /**
     * Returns a key pair by its alias.
     * The alias must exist in the map.
     * @param alias key pair alias name
     * @return key pair associated with the alias
     */
    public synchronized KeyPairRecord get(String alias) {

        Assert.isTrue(contains(alias), messages[1] + alias);

        return (KeyPairRecord)entries.get(alias);
    }

    /**
     * Sets a key pair associated with an alias.
     * The alias must not already exist in the map.
     * @param alias key pair alias name
     * @param keyPair key pair to associate with the given alias
     */
    public synchronized void set(String alias, KeyPairRecord keyPair) {

        Assert.notNull(alias);
        Assert.notNull(keyPair);
        Assert.isFalse(contains(alias), messages[0] + alias);

        entries.put(alias, keyPair);
    }

    /**
     * Removes a key pair associated with an alias.
     * @param alias alias of the key pair to remove
     */
    public synchronized void remove(String alias) {

        entries.remove(alias);
    }

    /**
     * Clears all key pairs from the map.
     */
    public synchronized void clear() {

        entries.clear();
    }

    private static char[] decodeToChars(
        String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {

            chars[0] ^= 14;
        }

        return chars;
    }

    private static String decodeToString(char[] chars) {

        for (int i = 0, j, length = chars.length; i < length; i++) {

            switch (i % 5) {

                case 0:
                    j = 87;
                    break;

                case 1:
                    j = 50;
                    break;

                case 2:
                    j = 4;
                    break;

                case 3:
                    j = 50;
                    break;

                default:
                    j = 14;
                    break;
            }

            chars[i] = (char)(chars[i] ^ j);
        }

        return new String(chars).intern();
    }

}
