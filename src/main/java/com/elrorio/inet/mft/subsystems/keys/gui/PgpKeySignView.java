/*
 * Contract between the signing presenter and its dialog: fill key and candidate rings, show with a
 * Listener, read getSigningKey on submit; callbacks pass the view back.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpKeySignView {
    void show(Listener listener);

    void hide();

    void setKey(PGPPublicKey key);

    void setSigningKeys(Collection<PGPSecretKeyRing> signingKeys);

    PGPSecretKeyRing getSigningKey();

    public interface Listener {
        void onSubmit(PgpKeySignView view);

        void onCancel(PgpKeySignView view);
    }
}
