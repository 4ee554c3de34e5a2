/*
 * Carries key data, an encrypted key and the peer's public key to KeyAgreementEventHandler
 * callbacks. dispatchAndVerify runs the handlers, then asserts that one marked the event handled,
 * and returns the event for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class KeyAgreementEvent extends AbstractHandledEvent {

  private final byte[] encryptedKey;
  private final byte[] keyData;
  private final PublicKey peerKey;

  /**
   * All three arguments must be non-null; each array is stored by reference.
   */
  public KeyAgreementEvent( ClientSessionContext context, byte[] keyData, byte[] encryptedKey, PublicKey peerKey ) {
    super( context );
    Assert.notNull( keyData );
    this.keyData = keyData;
    Assert.notNull( encryptedKey );
    this.encryptedKey = encryptedKey;
    Assert.notNull( peerKey );
    this.peerKey = peerKey;
  }

  public byte[] getKeyData() {
    return keyData;
  }

  public byte[] getEncryptedKey() {
    return encryptedKey;
  }

  public PublicKey getPeerKey() {
    return peerKey;
  }

  public void setHandled() {
    super.setHandled();
  }

  /**
   * assertHandled runs only after iteration, so a handler has to call setHandled during
   * onKeyAgreement for the check to pass.
   */
  public KeyAgreementEvent dispatchAndVerify() throws HandleException {
    iterateHandlers();
    assertHandled();
    return this;
  }

  protected void accept( EventHandler eventHandler ) {
    ( (KeyAgreementEventHandler) eventHandler ).onKeyAgreement( this );
  }
}
