/*
 * Shows the signatures on a public key, with secret key rings supplied, and notifies a Listener
 * once the user is finished.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface SignaturePresenter {
    
    public void showSignatures(Listener listener, PGPPublicKey publicKey, Collection<PGPSecretKeyRing> signingKeys);

    public interface Listener {
        public void onCompleted(SignaturePresenter presenter);
    }
}
