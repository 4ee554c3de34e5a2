/*
 * Immutable pair of a BlockCipherFactory, checked by Assert.notNull before it is stored, and an
 * enabled flag. Both are fixed at construction, so changing either means building a new holder.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BlockCipherFactory;
import com.elrorio.util.Assert;

final class ServiceConfigHolder implements Toggle {

    private final BlockCipherFactory gateway;
    private final boolean enabled;

    public ServiceConfigHolder(BlockCipherFactory chain, boolean enabled) {
        Assert.notNull(chain);
        this.gateway = chain;
        this.enabled = enabled;
    }

    public BlockCipherFactory getGateway() {
        return gateway;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
