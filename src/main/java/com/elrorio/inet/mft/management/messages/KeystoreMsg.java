/*
 * Holds the four keystore collections of a keystore message: a certificate map, a public-key map,
 * a key-pair map and a PGP keystore. The constructor rejects each one through Assert.notNull and
 * stores it in a final field. The getters return those same references, and KeystoreMsg$Assembler
 * uses them to write the four blocks in getter order. With no factory method here, callers supply
 * the id themselves. accept routes the message to a KeystoreMsg$Handler, and the name and
 * parameter text come from the static strings table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreMsg extends ManagerMsg {

    /**
     * All four fields hold the references passed to the constructor; nothing here copies the
     * collections.
     */
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeys;


    public KeystoreMsg(ClientSessionContext ctx,
                       long id,
                       CertificateMap certificates,
                       PublicKeyMap publicKeys,
                       KeyPairMap keyPairs,
                       PgpKeystore pgpKeys) {

        super(ctx, id);

        // Each collection is checked right before it is stored, in the same order as the
        // parameters, so the first null argument is the one Assert.notNull sees.
        Assert.notNull(certificates);
        this.certificates = certificates;

        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;

        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;

        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    /**
     * KeystoreMsg$Assembler.store reads this getter first, and its block is the first one on the
     * wire.
     */
    public CertificateMap getCertificates() {
        return certificates;
    }

    /**
     * Written as the second block by KeystoreMsg$Assembler.
     */
    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    /**
     * Written as the third block by KeystoreMsg$Assembler.
     */
    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    /**
     * Written as the last block, through a new PGPKeystoreCodec.
     */
    public PgpKeystore getPgpKeys() {
        return pgpKeys;
    }

    /**
     * Returns the second entry of the strings table.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * Joins the first table entry with the inherited id.
     */
    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * Any handler that is not a KeystoreMsg$Handler makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler event) {
        ((KeystoreMsg$Handler)event).handle(this);
    }

//region Obfuscated
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();
        // Only a one-character input is changed here, before decodeString applies its position-0
        // key.
        if(chars.length == 1) {
            chars[0] ^= 58;
        }
        return chars;
    }

    private static String decodeString(char[] obfuscated) {
        // Each char is XORed in place with one of five keys, picked by its index modulo 5.
        for(int i = 0, n = obfuscated.length; i < n; i++) {
            char c = obfuscated[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 58;
                    break;
            }
            c ^= (char)key;
            obfuscated[i] = c;
        }
        return new String(obfuscated).intern();
    }

//endregion


}
