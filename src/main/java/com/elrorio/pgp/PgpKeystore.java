/*
 * Keeps public and secret key rings in two separate alias-keyed maps. Lookups fall back from the
 * public map to the secret map. findPublicKey builds a public ring from a secret ring's master
 * public key, and findEncryptionKey searches the public ring and then the secret ring's public
 * halves. The maps given to the constructor are used directly, so add writes into them and changes
 * made by the caller are visible here. PGPKeystoreCodec reads the keystore through the alias
 * arrays and the find methods.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class
     PgpKeystore{

    private
        Map<String, PGPPublicKeyRing>
            publicKeys;

    private
        Map<String, PGPSecretKeyRing>
            secretKeys;

    /**
     * Both maps are stored as given, without copying.
     */
    public
        PgpKeystore(Map<String, PGPPublicKeyRing> publicKeys, Map<String, PGPSecretKeyRing> secretKeys) {
            Assert.notNull(publicKeys);
            this.publicKeys = publicKeys;
            Assert.notNull(secretKeys);
            this.secretKeys = secretKeys;
        }

    public
        PgpKeystore(){
            this(new HashMap<String, PGPPublicKeyRing>(), new HashMap<String, PGPSecretKeyRing>());
        }

    /**
     * Returns a raw Iterator whose elements are Map.Entry objects pairing an alias with its ring.
     */
    public
        Iterator
            getPublicKeys(){
                return publicKeys.entrySet().iterator();
            }

    public
        Iterator
            getSecretKeys(){
                return secretKeys.entrySet().iterator();
            }

    /**
     * Returns an array of the aliases in the map's iteration order, which HashMap leaves
     * unspecified; an empty map gives an empty array.
     */
    public
        String[]
            getPublicAliases(){

                Set<String> aliasSet = publicKeys.keySet();

                return
                    aliasSet.toArray(
                        new String[aliasSet.size()]);
            }

    public
        String[]
            getSecretAliases(){

                Set<String> aliasSet = secretKeys.keySet();

                return
                    aliasSet.toArray(
                        new String[aliasSet.size()]);
            }

    /**
     * Adding an existing alias replaces its ring. A public ring and a secret ring can share one
     * alias because they live in separate maps.
     */
    public
        void
            add(String alias, PGPPublicKeyRing publicKey){
                Assert.isValidString(alias);
                Assert.notNull(publicKey);
                publicKeys.put(alias, publicKey);
            }

    public
        void
            add(String alias, PGPSecretKeyRing secretKey){
                Assert.isValidString(alias);
                Assert.notNull(secretKey);
                secretKeys.put(alias, secretKey);
            }

    public
        PGPPublicKeyRing
            findPublicKey(String alias){
                // The public map takes priority; the secret ring is consulted only when the alias
                // is missing from it.
                PGPPublicKeyRing publicKeyRing = publicKeys.get(alias);
                if (publicKeyRing != null) {
                    return publicKeyRing;
                } else {
                    PGPSecretKeyRing secretKeyRing = findSecretKey(alias);
                    if (secretKeyRing == null) {
                        return null;
                    } else {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        try {
                            // Only the master public key of the secret ring is encoded, so the
                            // derived ring lacks that ring's subkeys.
                            secretKeyRing.getPublicKey().encode(outputStream);
                            return new PGPPublicKeyRing(outputStream.toByteArray());
                        } catch (IOException e) {
                            Logger.getLogger(logMessages[0]).log(Level.WARNING, logMessages[1], e);
                            return null;
                        }
                    }
                }
            }

    public
        PGPPublicKey
            findEncryptionKey(String alias){

                PGPPublicKeyRing publicKeyRing;
                Iterator keys;
                PGPPublicKey publicKey;

                // The first encryption-capable key in ring order wins. A public ring with no such
                // key still falls through to the secret ring.
                publicKeyRing = publicKeys.get(alias);
                if (publicKeyRing != null) {
                    keys = publicKeyRing.getPublicKeys();
                    while (keys.hasNext()){
                        publicKey = (PGPPublicKey) keys.next();
                        if (publicKey.isEncryptionKey()) {
                            return publicKey;
                        }
                    }
                }
                PGPSecretKeyRing secretKeyRing = findSecretKey(alias);
                if (secretKeyRing == null) {
                    return null;
                }

                // The secret ring's public halves are checked in ring order. Null means no
                // encryption-capable key under this alias in either map.
                keys = secretKeyRing.getSecretKeys();
                while (keys.hasNext()){
                    publicKey = ((PGPSecretKey) keys.next()).getPublicKey();
                    if (publicKey.isEncryptionKey()) {
                        return publicKey;
                    }
                }
                return null;
            }

    public
        PGPSecretKeyRing
            findSecretKey(String alias){

                return secretKeys.get(alias);
            }

    public
        PGPSecretKey
            findSigningKey(String alias){

                // Returns null for an unknown alias or for a ring with no signing-capable key;
                // otherwise it returns the first signing key in ring order.
                PGPSecretKeyRing keyRing = findSecretKey(alias);
                if (keyRing == null) {
                    return null;
                }

                for (Iterator iterator = keyRing.getSecretKeys(); iterator.hasNext(); ){

                    PGPSecretKey key = (PGPSecretKey) iterator.next();
                    if (key.isSigningKey()){
                        return key;
                    }
                }
                return null;
            }

    /**
     * Logger name and warning text used by findPublicKey when encoding fails.
     */
    private static final String[] logMessages = {
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars(""))
    };

    public static int guard;

    private static
        char[]
            toMaskedChars(String s){

                // Only a one-character input is XORed, with 0x2f; other lengths pass through
                // unchanged.
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x2f;
                }
                return chars;
            }

    private static
        String
            unmaskString(char[] chars){

                // Position-keyed XOR cycling through 114, 101, 90, 14 and 47. For example,
                // position 5 reuses 114.
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 114;
                            break;
                        case 1:
                            key = 101;
                            break;
                        case 2:
                            key = 90;
                            break;
                        case 3:
                            key = 14;
                            break;
                        default:
                            key = 47;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }

}
