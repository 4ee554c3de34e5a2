/*
 * Signs a public key using the given secret key rings and password, reporting through Listener:
 * onCompleted carries the resulting public key ring, onCancelled carries none.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpKeySigner {
    void sign(Listener listener, PGPPublicKey key,
            Collection<PGPSecretKeyRing> signingKeys, char[] password);

    public interface Listener {
        void onCompleted(PgpKeySigner signer, PGPPublicKeyRing key);

        void onCancelled(PgpKeySigner signer);
    }
}
