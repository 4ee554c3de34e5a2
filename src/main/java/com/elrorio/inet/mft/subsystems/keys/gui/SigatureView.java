/*
 * View listing the signatures on a public key alongside the caller's own secret key rings; its
 * Listener has a single callback, fired on submit.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public interface SigatureView {

    void show(Listener listener);

    void hide();

    void setKey(PGPPublicKey key);

    void setSignatures(Collection<PGPSecretKeyRing> ownKeys,
            Collection<PGPSignature> keySignatures);

    public interface Listener {
        void onSubmit(SigatureView sigatureView);
    }
}
