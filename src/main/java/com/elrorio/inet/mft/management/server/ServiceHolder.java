/*
 * Immutable pair of a ConnectionFilter, checked by Assert.notNull before it is stored, and an
 * enabled flag. Neither can change after construction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionFilter;
import com.elrorio.util.Assert;

final class ServiceHolder implements Toggle {

    private final ConnectionFilter service;
    private final boolean enabled;

    public ServiceHolder(ConnectionFilter service, boolean enabled) {
        Assert.notNull(service);
        this.service = service;
        this.enabled = enabled;
    }

    public ConnectionFilter getService() {
        return service;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
