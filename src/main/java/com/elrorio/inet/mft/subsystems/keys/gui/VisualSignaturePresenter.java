/*
 * Gives a key and its signatures to a SigatureView and shows it. On submit it hides the view and
 * tells the listener it is done. The signing key rings are only passed on for naming signers.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class VisualSignaturePresenter implements SignaturePresenter, SigatureView.Listener {
    
    private final SigatureView view;
    private SignaturePresenter.Listener listener;
    
    public VisualSignaturePresenter(SigatureView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void showSignatures(SignaturePresenter.Listener listener, PGPPublicKey publicKey, Collection<PGPSecretKeyRing> signingKeys) {
        Assert.notNull(listener);
        this.listener = listener;
        view.setKey(publicKey);
        // Algorithms.copy turns the key's signature iterator into the Collection that
        // setSignatures takes.
        view.setSignatures(signingKeys, Algorithms.copy(publicKey.getSignatures()));
        view.show(this);
    }
    
    public void onSubmit(SigatureView view) {
        view.hide();
        listener.onCompleted(this);
    }    
}
