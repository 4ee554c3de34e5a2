/*
 * Supplies an FTP session's SSL and connection settings by reading each value from the wrapped
 * FtpConfiguration at call time, and returns the locales as given. Key material is never stored.
 * Every call to getPrivateKey or getCertificateChain dispatches a new KeyPairEvent for the domain
 * and key alias, so both results reflect what the key-pair handlers return at that moment.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ftpsession.SslConfig;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.Assert;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

final class FtpServerSettings implements SslConfig {

    private final com.elrorio.inet.mft.common.Domain domain;
    private final FtpConfiguration configuration;
    private final Locale[] locales;
    private final String keyAlias;

    public FtpServerSettings(
            final com.elrorio.inet.mft.common.Domain domain,
            final Locale[] locales,
            final FtpConfiguration configuration,
            final String keyAlias) {

        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(locales);
        this.locales = locales;

        Assert.notNull(configuration);
        this.configuration = configuration;

        // Unlike the other three arguments, keyAlias is not checked; it is handed unchanged to
        // each KeyPairEvent.
        this.keyAlias = keyAlias;
    }

    public String getWelcomeMessage() {
        return configuration.getWelcomeMessage();
    }

    public Locale[] getLocales() {
        // Returns the same array that was passed in, so changes made through either reference are
        // seen by both.
        return locales;
    }

    public long getCommandConnectionTimeout() {
        return configuration.getCommandConnectionTimeout();
    }

    public boolean isBlockPasvAttack() {
        return configuration.getBlockPasvAttack();
    }

    public boolean isBlockBounceAttack() {
        return configuration.getBlockBounceAttack();
    }

    public PrivateKey getPrivateKey() {
        return new KeyPairEvent(domain, keyAlias).dispatch().getPrivateKey();
    }

    public Certificate[] getCertificateChain() {
        // This is a separate dispatch from getPrivateKey, so the key and the chain come from two
        // independent lookups.
        return new KeyPairEvent(domain, keyAlias).dispatch().getCertificates();
    }

    public boolean isShutdownSsl() {
        return configuration.getShutdownSsl();
    }

    public boolean isShutdownDataSsl() {
        return configuration.getShutdownDataSsl();
    }

    public boolean isCommandNeedClientAuth() {
        return configuration.getCommandNeedClientAuth();
    }

    public boolean isDataNeedClientAuth() {
        return configuration.getDataNeedClientAuth();
    }

    public boolean isForceDataChannelEncryption() {
        return configuration.isForceDataChannelEncryption();
    }

    public String[] getCipherSuites() {
        return configuration.getCipherSuites();
    }
}
