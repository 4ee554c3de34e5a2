/*
 * Immutable pairing of a CompressionFactory with an on/off flag. SftpServiceSetup looks these up
 * by compression name and passes only the factory on to the transport.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CompressionFactory;
import com.elrorio.util.Assert;

final class CompressionSetting implements Toggle {

    private final CompressionFactory config;
    private final boolean enabled;

    public CompressionSetting(CompressionFactory config, boolean enabled) {
        // A null factory is rejected here, so getConfig never returns null.
        Assert.notNull(config);
        this.config = config;
        this.enabled = enabled;
    }

    public CompressionFactory getConfig() {
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
