/*
 * AddressAndPort packet built from a reply and a handle, with an added required non-null TokenType
 * owner.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class HandleBoundPacket extends AddressAndPort {
  private final TokenType owner;

  public HandleBoundPacket(byte[] reply,
                           int handle,
                           TokenType owner) {
    super(reply, handle);
    Assert.notNull(owner);
    this.owner = owner;
  }

  public TokenType getOwner() {
    return owner;
  }
}
