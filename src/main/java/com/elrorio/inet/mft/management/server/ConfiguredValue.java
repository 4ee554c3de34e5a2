/*
 * Immutable pair of a required KeyExchange and an enabled flag, exposed through Toggle; the
 * constructor rejects a null value through Assert.notNull.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.KeyExchange;
import com.elrorio.util.Assert;

final class ConfiguredValue implements Toggle {
  private final KeyExchange value;
  private final boolean enabled;

  public ConfiguredValue(KeyExchange value, boolean enabled) {
    Assert.notNull(value);
       this.value = value;
    this.enabled = enabled;
   }

  public KeyExchange getValue() {
    return value;
   }

  public boolean isEnabled() {
    return enabled;
   }
}
