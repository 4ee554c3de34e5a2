package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Map of public key aliases and corresponding public key records. 
 */
public class PublicKeyMap {

    private final Map entries = new HashMap();

    /**
     * Messages used by this class.
     */
    private static final String[] messages = {
        decode(toKeyChars("")),
        decode(toKeyChars(""))
    };
    
    /**
     * Default constructor.
     */
    public PublicKeyMap() {
    }
    
    /**
     * Returns array of aliases.
     * @return array of aliases
     */
    public synchronized String[] getAliases() {
        Collection collection = entries.keySet();
        return (String[]) collection.toArray(new String[collection.size()]);
    }
    
    /**
     * Indicates whether certain alias is in map or not.
     * @param alias public key alias
     * @return result of inspection
     */
    public synchronized boolean contains(
        String alias) {
        return entries.containsKey(alias);
    }
    
    /**
     * Retrieves public key by alias.
     * @param alias public key alias
     * @return public key record
     */
    public synchronized PublicKeyRecord get(
        String alias) {
        Assert.isTrue(contains(alias), messages[0]);
        return (PublicKeyRecord) entries.get(alias);
    }

    /**
     * Stores public key record under certain alias.
     * @param alias public key alias
     * @param record public key record
     */
    public synchronized void set(
        String alias,
        PublicKeyRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        
        Assert.isFalse(contains(alias), messages[1]);
        entries.put(alias, record);
    }
    
    /**
     * Removes public key entry by alias.
     * @param alias public key alias
     */
    public synchronized void remove(
        String alias) {
        entries.remove(alias);
    }
    
    /**
     * Removes all public key entries.
     */
    public synchronized void clear() {
        entries.clear();
    }
    
    // decoding of the class's obfuscated string literals
    private static char[] toKeyChars(String s) { char[] r = s.toCharArray(); if (r.length == 1) r[0] ^= '^'; return r; } private static String decode(char[] chars) { for (int i = 0; i < chars.length; i++) { int key; switch (i % 5) { case 0: key = 67; break; case 1: key = 21; break; case 2: key = 111; break; case 3: key = 14; break; default: key = 94; } chars[i] ^= key; } return new String(chars).intern(); }
}
