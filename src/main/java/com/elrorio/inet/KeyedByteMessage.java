/*
 * Address-and-port value that also carries a required, non-null ChannelStatus key.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class KeyedByteMessage extends AddressAndPort {
  private final ChannelStatus key;

  public KeyedByteMessage(byte[] address, int port, ChannelStatus key) {
    super(address, port);

    Assert.notNull(key);
    this.key = key;
  }

  public ChannelStatus getKey() {
    return key;
  }
}
