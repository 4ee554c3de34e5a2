/*
 * Bridges an FtpServiceDescriptor to the FTP session layer. Host, port and label reads and writes
 * go straight to the descriptor, with the label stored as its key alias. createHandler chooses a
 * session handler class from the descriptor's type string, gives it FtpServerSettings built from
 * the held domain, locales and configuration, and binds it to the given context together with the
 * data-connection, command, transfer, auth, listing and domain message handlers. setHandler does
 * the reverse, writing the type string that matches a handler's exact class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.FtpDataConnectionHandler;
import com.elrorio.inet.FileListCommand;
import com.elrorio.inet.FileCommandHandler;
import com.elrorio.inet.FileTransferHandler;
import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.AuthRequestHandler;
import com.elrorio.inet.ftpsession.TlsAuthHandler;
import com.elrorio.inet.ftpsession.ProtLevelHandler;
import com.elrorio.inet.ftpsession.SslConfig;
import com.elrorio.inet.ftpsession.FtpSessionHandler;
import com.elrorio.inet.ftpsession.SecureFtpHandler;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConfigMsgHandler;
import com.elrorio.inet.mft.transport.FileTransferEventHandler;
import com.elrorio.inet.mft.transport.QuotaMsgHandler;
import com.elrorio.inet.mft.transport.ServiceConfigurator;
import com.elrorio.inet.mft.transport.ServiceDefinition;
import com.elrorio.inet.mft.transport.ShareMsgHandler;
import com.elrorio.inet.mft.transport.UserConnectionEventHandler;
import com.elrorio.inet.mft.transport.UserSessionEventHandler;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Locale;

class FtpServiceWrapper implements ServiceDefinition, ServiceConfigurator {

    private final com.elrorio.inet.mft.common.Domain domain;
    private final Locale[] locales;
    private final FtpConfiguration configuration;
    private final FtpServiceDescriptor descriptor;

    public static FtpServiceWrapper create(
            final com.elrorio.inet.mft.common.Domain domain,
            final Locale[] locales,
            final FtpConfiguration configuration,
            final FtpServiceDescriptor descriptor) {

        // create requires all four arguments, while the private constructor checks only the
        // descriptor.
        Assert.notNull(domain);
        Assert.notNull(locales);
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        return new FtpServiceWrapper(domain, locales, configuration, descriptor);
    }

    /**
     * The domain, locales and configuration are null here; createHandler passes them on, and
     * FtpServerSettings checks domain with Assert.notNull.
     */
    public static FtpServiceWrapper createEmpty() {
        return new FtpServiceWrapper(null, null, null, new FtpServiceDescriptor());
    }

    private FtpServiceWrapper(
            final com.elrorio.inet.mft.common.Domain domain,
            final Locale[] locales,
            final FtpConfiguration configuration,
            final FtpServiceDescriptor descriptor) {

        this.domain = domain;
        this.locales = locales;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.configuration = configuration;
    }

    public FtpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public void setHost(final String host) {
        descriptor.setHost(host);
    }

    public int getPort() {
        return descriptor.getPort();
    }

    public void setPort(final int port) {
        descriptor.setPort(port);
    }

    /**
     * The label is the descriptor's key alias, the same value createHandler gives
     * FtpServerSettings for key lookup.
     */
    public String getLabel() {
        return descriptor.getKeyAlias();
    }

    public void setLabel(final String label) {
        descriptor.setKeyAlias(label);
    }

    public FtpSessionHandler createHandler(final EventContext context) {
        // Read once at entry. Only when it is zero does a matching type break out of the selection
        // block; when it is nonzero, the later checks still run and control ends at the throw.
        int flag = AbstractServiceFactory.instanceCount;
        final String type = descriptor.getType();
        // Settings are built on each call, so a handler always gets the key alias that is current
        // at creation time.
        final SslConfig settings = new FtpServerSettings(domain, locales, configuration, descriptor.getKeyAlias());
        FtpSessionHandler hd;
        selection:
        {
            if (encodedStrings[1].equalsIgnoreCase(type)) {
                hd = new FtpSessionHandler(settings);
                if (flag == 0) {
                    break selection;
                }
                // Runs only when the first type matches and flag is nonzero. It flips the shared
                // AbstractEvent.toggled flag, which KeystoreEvent's constructor reads.
                AbstractEvent.toggled = !AbstractEvent.toggled;
            }
            if (encodedStrings[3].equalsIgnoreCase(type)) {
                hd = new ProtLevelHandler(settings);
                if (flag == 0) {
                    break selection;
                }
            }
            if (encodedStrings[2].equalsIgnoreCase(type)) {
                hd = new SecureFtpHandler(settings);
                if (flag == 0) {
                    break selection;
                }
            }
            if (encodedStrings[4].equalsIgnoreCase(type)) {
                hd = new TlsAuthHandler(settings);
                if (flag == 0) {
                    break selection;
                }
            }
            // Reached when the type matches none of the four table entries, or whenever flag is
            // nonzero.
            throw new IllegalArgumentException(encodedStrings[0]);
        }
        // Every bind uses PayloadEvent2 as its key, so all of these handlers share one event type
        // on the context; the chosen session handler is bound first.
        context.bind(PayloadEvent2.class, hd);
        context.bind(PayloadEvent2.class, createConnectionSettings());
        context.bind(PayloadEvent2.class, new FileCommandHandler());
        context.bind(PayloadEvent2.class, new FileTransferHandler());
        context.bind(PayloadEvent2.class, new AuthRequestHandler());
        context.bind(PayloadEvent2.class, new AuthenticationHandler());
        context.bind(PayloadEvent2.class, new FileListCommand());
        // The domain-scoped handlers receive the held domain, which is null for a wrapper built by
        // createEmpty.
        context.bind(PayloadEvent2.class, new UserConnectionEventHandler(domain));
        context.bind(PayloadEvent2.class, new ConfigMsgHandler(domain));
        context.bind(PayloadEvent2.class, new CommandEventHandler(domain));
        context.bind(PayloadEvent2.class, new UserSessionEventHandler(domain));
        context.bind(PayloadEvent2.class, new FileTransferEventHandler(domain));
        context.bind(PayloadEvent2.class, new ShareMsgHandler(domain));
        context.bind(PayloadEvent2.class, new PasswordChangeHandler(domain));
        context.bind(PayloadEvent2.class, new QuotaMsgHandler(domain));
        return hd;
    }

    public void setHandler(final FtpSessionHandler handler) {
        int flag = AbstractServiceFactory.instanceCount;
        // The match is on the exact runtime class, so a subclass of any of the four handler types
        // matches nothing and reaches the throw. The same zero-flag rule as in createHandler
        // decides whether a match returns.
        if (FtpSessionHandler.class.equals(handler.getClass())) {
            descriptor.setType(encodedStrings[1]);
            if (flag == 0) {
                return;
            }
        }
        if (ProtLevelHandler.class.equals(handler.getClass())) {
            descriptor.setType(encodedStrings[3]);
            if (flag == 0) {
                return;
            }
        }
        if (SecureFtpHandler.class.equals(handler.getClass())) {
            descriptor.setType(encodedStrings[2]);
            if (flag == 0) {
                return;
            }
        }
        if (TlsAuthHandler.class.equals(handler.getClass())) {
            descriptor.setType(encodedStrings[4]);
            if (flag == 0) {
                return;
            }
        }
        throw new IllegalArgumentException(encodedStrings[0]);
    }

    private FtpDataConnectionHandler createConnectionSettings() {
        // Reads configuration on each call and dereferences it, so the wrapper must have been
        // built with a configuration.
        return new FtpDataConnectionHandler(
                configuration.getRedirectionIp(),
                configuration.getPortRange(),
                configuration.getDataConnectionTimeout(),
                configuration.getReceiveBufferSize(),
                configuration.getSendBufferSize()
        );
    }

    /**
     * Shared by createHandler and setHandler. Index 0 is the exception message, and indices 1 to 4
     * pair with the same four handler classes in both methods.
     */
    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[] {
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars(""))
        };
    }

    private static char[] encodeChars(String s) {
        // Only a one-character input is altered, by XOR with a fixed char; longer or empty input
        // passes through unchanged to decodeString.
        final char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'h';
        }
        return c;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] s) {
        // The key position is i % 5, so for example character 5 reuses key character 0. The array
        // is changed in place and the resulting string is interned.
        int i = 0;
        for (int length = s.length; length > i; i++) {
            s[i] ^= "\u0017YE\u007Fh".charAt(i % 5);
        }
        return new String(s).intern();
    }
}
