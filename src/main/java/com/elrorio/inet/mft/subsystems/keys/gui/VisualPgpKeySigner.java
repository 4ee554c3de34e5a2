/*
 * Drives key signing. sign either shows an error when there are no signing keys, or stores the
 * target key and password and opens the sign view. On submit, the chosen secret key is unlocked
 * with the stored password and a provider name, and the factory's signer certifies the target key.
 * The result is rebuilt as a public key ring, the view is hidden, and the listener receives the
 * ring. Any failure goes to the exception presenter while the view stays open. sign must run
 * first, because every callback reads the listener, key and password it sets.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.pgp.PgpFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.error.ErrorPresenter;
import com.elrorio.util.gui.error.ExceptionPresenter;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

@SuppressWarnings("deprecation")
public class VisualPgpKeySigner implements PgpKeySigner, PgpKeySignView.Listener, ErrorPresenter.Listener, ExceptionPresenter.Listener {
    
    private final PgpKeySignView view;
    private final ErrorPresenter noKeysErrorPresenter;
    private final ExceptionPresenter exceptionPresenter;
    private final PgpFactory factory;
    private Listener listener;
    private PGPPublicKey key;
    private char[] password;

    public VisualPgpKeySigner(PgpKeySignView view, ErrorPresenter noKeysErrorPresenter,
            ExceptionPresenter exceptionPresenter, PgpFactory factory) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(noKeysErrorPresenter);
        this.noKeysErrorPresenter = noKeysErrorPresenter;
        Assert.notNull(exceptionPresenter);
        this.exceptionPresenter = exceptionPresenter;
        Assert.notNull(factory);
        this.factory = factory;
    }
    
    public void sign(Listener listener, PGPPublicKey publicKey, Collection<PGPSecretKeyRing> signingKeys, char[] password) {
        Assert.notNull(listener);
        this.listener = listener;
        // With no signing keys, publicKey and password are neither checked nor stored, and
        // dismissing the error reports a cancellation.
        if (signingKeys.isEmpty()) {
            noKeysErrorPresenter.show(this);
        } else {
            Assert.notNull(publicKey);
            this.key = publicKey;
            Assert.notNull(password);
            this.password = password;            
            view.setKey(key);
            view.setSigningKeys(signingKeys);
            view.show(this);
        }
    }

    public void onSubmit(PgpKeySignView view) {
        try {
            PGPPrivateKey privateKey = view.getSigningKey().getSecretKey().extractPrivateKey(password, provider);
            PGPPublicKey signedKey = factory.createKeySigner(privateKey).sign(key);
            // getEncoded can throw IOException, which is caught below along with every other
            // failure. The view is hidden only after all three steps succeed.
            PGPPublicKeyRing signedKeyRing = new PGPPublicKeyRing(signedKey.getEncoded());
            view.hide();
            listener.onCompleted(this, signedKeyRing);
        } catch (Exception e) {
            exceptionPresenter.show(this, e);
        }
    }

    public void onCancel(PgpKeySignView view) {
        view.hide();
        listener.onCancelled(this);
    }

    public void onCompleted(ErrorPresenter presenter) {
        listener.onCancelled(this);
    }
    
    /**
     * Does nothing, so after an error the sign view stays open for another attempt.
     */
    public void onCompleted(ExceptionPresenter presenter) {
    }    

    private static final String provider = str("");
    
    // Decodes an obfuscated string constant.
    private static String str(String s) {
        char[] xc = s.toCharArray();
        if (xc.length == 1) xc[0] ^= '@'; int xl = xc.length; for (int xi = 0; xi < xl; xi++) xc[xi] ^= "yHR\4@" 
        .charAt(xi % 5); return new String(xc).intern();
    }    
    
}
