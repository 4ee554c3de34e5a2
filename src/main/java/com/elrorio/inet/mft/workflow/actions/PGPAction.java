/*
 * Base class for PGP workflow actions: it resolves key aliases against the domain's PGP keystore
 * and shares a BcPgpFactory and a password with subclasses. Each lookup dispatches a fresh
 * PgpKeystoreEvent for domain, takes the keystore from dispatchChecked and searches it by the
 * alias with any public or secret prefix removed. Invalid aliases return null at once, so
 * subclasses can pass optional aliases straight through. Static fields are set in textual order:
 * the two prefixes, then the factory, then PASSWORD in the trailing static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.PgpKeystoreEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.pgp.BcPgpFactory;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.StringTools;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {

    public static final String PUBLIC_KEY_PREFIX = decodeString(xorChars(""));
    public static final String SECRET_KEY_PREFIX = decodeString(xorChars(""));
    /**
     * One factory instance shared by every subclass and every execution.
     */
    protected static final PgpFactory FACTORY = new BcPgpFactory();

    protected PGPPublicKey findEncryptionKey(String alias) {
        // Returns null before any event is dispatched, so callers can treat an unset alias as no
        // key.
        if (!StringTools.isValidString(alias)) return null;
        PgpKeystoreEvent event = new PgpKeystoreEvent(domain);
        return event.dispatchChecked().getKeyStore().findEncryptionKey(stripAlias(alias));
    }

    protected PGPSecretKeyRing findDecryptionKeys(String alias) throws Exception {
        if (!StringTools.isValidString(alias)) return null;
        PgpKeystoreEvent event = new PgpKeystoreEvent(domain);
        return event.dispatchChecked().getKeyStore().findSecretKey(stripAlias(alias));
    }

    protected PGPSecretKey findSigningKey(String alias) throws Exception {
        if (!StringTools.isValidString(alias)) return null;
        PgpKeystoreEvent event = new PgpKeystoreEvent(domain);
        // Only the secret key ring returned for the alias is searched.
        PGPSecretKeyRing keyRing = event.dispatchChecked().getKeyStore().findSecretKey(stripAlias(alias));
        if(keyRing == null) return null;
        boolean flag = AbstractRemoteAction.breakFlag;
        // Returns the first key, in ring order, whose isSigningKey is true; when the flag read
        // above is set, only the first key is tested.
        Iterator secretKeys = keyRing.getSecretKeys();
        while (secretKeys.hasNext()) {
            PGPSecretKey key = (PGPSecretKey) secretKeys.next();
            if (key.isSigningKey()) return key;
            if (flag) break;
        }
        return null;
    }

    protected PGPPublicKeyRing findVerificationKeys(String alias) {
        if (!StringTools.isValidString(alias)) return null;
        PgpKeystoreEvent event = new PgpKeystoreEvent(domain);
        return event.dispatchChecked().getKeyStore().findPublicKey(stripAlias(alias));
    }

    /**
     * The public prefix is tested first, so with prefix P the alias P + name becomes name, and an
     * alias with neither prefix is returned unchanged. The alias must be non-null, which the
     * callers' isValidString checks ensure.
     */
    protected String stripAlias(String alias) {
        return alias.startsWith(PUBLIC_KEY_PREFIX) ? alias.substring(PUBLIC_KEY_PREFIX.length()) :
               alias.startsWith(SECRET_KEY_PREFIX) ? alias.substring(SECRET_KEY_PREFIX.length()) : alias;
    }
    /**
     * Takes only the key's first user ID, or an empty string when it has none.
     */
    protected String getUserId(PGPPublicKey encryptionKey) {
        Iterator userIDs = encryptionKey.getUserIDs();
        return userIDs.hasNext() ? (String) userIDs.next() : "";
    }

    private static char[] xorChars(String s) {

        char[] c = s.toCharArray();
        if(c.length == 1)
            c[0] = (char)(c[0] ^ 0x9);

        return c;

    } // #xorChars(String)

    /**
     * Each index is XORed with a key chosen by the index modulo 5, so index 8 gives 3 and uses
     * 0x3c; the result is interned.
     */
    private static String decodeString(char[] c) {

        for(int i = 0; i < c.length; i++) {

            char ch = c[i];

            if((i % 5) == 3)
                ch = (char)(ch ^ 0x3c);
            else if((i % 5) == 0)
                ch = (char)(ch ^ 0x4d);
            else if((i % 5) == 1)
                ch = (char)(ch ^ 0x6d);
            else if((i % 5) == 2)
                ch = (char)(ch ^ 0x40);
            else
                ch = (char)(ch ^ 0x9);

            c[i] = ch;

        } // for
        return (new String(c)).intern();

    } // #decodeString(char[])

    static {
        // This block comes after the prefix fields in the text, so they are already set. Assigning
        // PASSWORD before its declaration is legal, since it is written here and not read by
        // simple name.
        PASSWORD = decodeString(xorChars("")).toCharArray();
    }
    protected static final char[] PASSWORD;
} // PGPAction
