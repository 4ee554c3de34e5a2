package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Contains a public key.
 *
 * @see           com.elrorio.inet.SessionStatusListener
 */
public class PublicKeyEvent extends AbstractHandledEvent {
  private final String label;
  private final byte[] data;
  private PublicKey publicKey;

  /**
   * Constructor.
   *
   * @param   context the event context
   * @param   label the public key label
   * @param   data the public key data
   */
  public PublicKeyEvent(ClientSessionContext context, String label, byte[] data) {
    super(context);
    Assert.notNull(label);
    this.label = label;
    Assert.notNull(data);
    this.data = data;
  }

  /**
   * Returns this event's label.
   *
   * @return  the label
   */
  public String getLabel() {
    return label;
  }

  /**
   * Returns this event's (encoded) public key data.
   *
   * @return  a byte array
   */
  public byte[] getData() {
    return data;
  }

  /**
   * Returns this event's public key.
   *
   * @return  a public key
   */
  public PublicKey getPublicKey() {
    return publicKey;
  }

  /**
   * Sets this event's public key and marks this event as handled.
   *
   * @param   publicKey a public key
   */
  public void setPublicKey(PublicKey publicKey) {
    Assert.notNull(publicKey);
    this.publicKey = publicKey;
    super.setHandled();
  }

  /**
   * Dispatches this event to registered handlers.
   *
   * @throws  HandleException if this event has not been handled
   */
  public PublicKeyEvent dispatch() throws HandleException {
    iterateHandlers();
    super.assertHandled();
    return this;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((SessionStatusListener) handler).handleEvent(this);
  }
}
