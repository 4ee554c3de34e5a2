/*
 * Holds the SFTP service settings and builds the handler tree that serves connections.
 * createHandler binds the session-level message handlers to the event context. It then attaches a
 * ServerTransportHandler that registers the host key, the key exchanges, ciphers, MACs and
 * compressions found in the lookup maps, and an authentication handler chosen from the
 * descriptor's authentication type; that handler wraps the user-auth and channel handlers.
 * setSettings reads a built tree back and writes its authentication type into the descriptor. The
 * descriptor is shared state: the label accessors change which host key pair the next build
 * fetches.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.VfsEventHandler;
import com.elrorio.inet.HandlerFactory;
import com.elrorio.inet.ProtocolHandler;
import com.elrorio.inet.DsaKeyHandler;
import com.elrorio.inet.ServerTransportHandler;
import com.elrorio.inet.KeyPairHolder;
import com.elrorio.inet.SequencedSessionHandler;
import com.elrorio.inet.AbstractSessionHandler;
import com.elrorio.inet.AuthDispatcher;
import com.elrorio.inet.LoginHandler2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConfigMsgHandler;
import com.elrorio.inet.mft.transport.ExtendedServiceConfigurator;
import com.elrorio.inet.mft.transport.ExtendedServiceDefinition;
import com.elrorio.inet.mft.transport.FileTransferEventHandler;
import com.elrorio.inet.mft.transport.QuotaMsgHandler;
import com.elrorio.inet.mft.transport.ShareMsgHandler;
import com.elrorio.inet.mft.transport.UserConnectionEventHandler;
import com.elrorio.inet.mft.transport.UserSessionEventHandler;
import com.elrorio.inet.mft.transport.WrappedCommandEventHandler;
import com.elrorio.inet.RsaKeyHandler;
import com.elrorio.inet.SessionRequestHandler;
import com.elrorio.inet.ConnectionFilter;
import com.elrorio.inet.Message;
import com.elrorio.inet.HandlerRegistry3;
import com.elrorio.inet.SessionRequestHandler2;
import com.elrorio.inet.HandlerRegistry;
import com.elrorio.inet.HandlerRegistry2;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestEventHandler5;
import com.elrorio.inet.ContextEvent3;
import com.elrorio.inet.ResultEvent4;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SftpServiceSetup implements ExtendedServiceDefinition, ExtendedServiceConfigurator {

    private final Domain session;
    private final SftpConfiguration configuration;
    private final SftpServiceDescriptor descriptor;
    /**
     * These four lookup maps are keyed by algorithm name. Their values are cast to ServiceHolder,
     * ConfiguredValue, ServiceConfigHolder and CompressionSetting in turn, so an entry of another
     * type fails with ClassCastException during a build.
     */
    private final Map kexMap;
    private final Map cipherMap;
    private final Map macMap;
    private final Map compressionMap;
    /**
     * Shared names, picked by index, that serve as registration keys, authentication type values,
     * host key algorithm names, key handler names and exception messages.
     */
    private static final String[] keys = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    /**
     * Rejects a null argument here rather than letting it fail later inside createHandler.
     */
    public static SftpServiceSetup create(Domain session, SftpConfiguration configuration, SftpServiceDescriptor descriptor, Map kexMap, Map cipherMap, Map macMap, Map compressionMap) {
        Assert.notNull(session);
        Assert.notNull(configuration);
        Assert.notNull(descriptor);
        Assert.notNull(kexMap);
        Assert.notNull(cipherMap);
        Assert.notNull(macMap);
        Assert.notNull(compressionMap);
        return new SftpServiceSetup(session, configuration, descriptor, kexMap, cipherMap, macMap, compressionMap);
    }

    /**
     * Only the descriptor is set, so the delegating host, port and label accessors work.
     * createHandler, getMinPort and getMaxPort, however, throw NullPointerException on the null
     * configuration.
     */
    public static SftpServiceSetup createEmpty() {
        return new SftpServiceSetup(null, null, new SftpServiceDescriptor(), null, null, null, null);
    }

    private SftpServiceSetup(Domain session, SftpConfiguration configuration, SftpServiceDescriptor descriptor, Map kexMap, Map cipherMap, Map macMap, Map compressionMap) {
        this.session = session;
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.kexMap = kexMap;
        this.cipherMap = cipherMap;
        this.macMap = macMap;
        this.compressionMap = compressionMap;
    }

    public SftpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public void setHost(String host) {
        descriptor.setHost(host);
    }

    public int getPort() {
        return descriptor.getPort();
    }

    public void setPort(int port) {
        descriptor.setPort(port);
    }

    /**
     * The label is the descriptor's key alias, which addHostKey sends in a KeyPairEvent to fetch
     * the host key pair.
     */
    public String getLabel() {
        return descriptor.getKeyAlias();
    }

    public void setLabel(String keyAlias) {
        descriptor.setKeyAlias(keyAlias);
    }

    /**
     * Each call builds a new handler tree from the current configuration and descriptor. The
     * protocol handler and seven session-level handlers are bound to the context on PayloadEvent2.
     * The transport tree is bound on the protocol handler under ResultEvent4, which is where
     * setSettings looks for it.
     */
    public ProtocolHandler createHandler(EventContext context) {
        int guardCount = AbstractServiceFactory.instanceCount;
        ProtocolHandler handler = new ProtocolHandler(configuration.getConnectionTimeout(), configuration.getStartupBanner(), new Message(2, 0, configuration.getSoftwareVersion(), null));

        context.bind(PayloadEvent2.class, handler);
        context.bind(PayloadEvent2.class, new UserConnectionEventHandler(session));
        context.bind(PayloadEvent2.class, new WrappedCommandEventHandler(session));
        context.bind(PayloadEvent2.class, new ConfigMsgHandler(session));
        context.bind(PayloadEvent2.class, new CommandEventHandler(session));
        context.bind(PayloadEvent2.class, new UserSessionEventHandler(session));
        context.bind(PayloadEvent2.class, new ShareMsgHandler(session));
        context.bind(PayloadEvent2.class, new PasswordChangeHandler(session));
        handler.bind(ResultEvent4.class, createHandlers());

        // When AbstractEvent.toggled is set, the shared AbstractServiceFactory.instanceCount goes
        // up by one. The loops and early returns in this class read that count on their next call.
        if (AbstractEvent.toggled) {
            guardCount++;
            AbstractServiceFactory.instanceCount = guardCount;
        }
        return handler;
    }

    /**
     * Takes a handler built by createHandler, finds its ServerTransportHandler and records the
     * authentication type that matches the class registered under keys[6]. When instanceCount is
     * zero, the method returns after the first match. An auth handler of none of the four checked
     * classes throws RuntimeException with keys[8].
     */
    public void setSettings(ProtocolHandler handler) {
        int guardCount = AbstractServiceFactory.instanceCount;
        Collection handlers = handler.getHandlers(ResultEvent4.class);
        // A handler with nothing bound under ResultEvent4 leaves the descriptor unchanged.
        if (handlers == null)
            return;

        for (Iterator iterator = handlers.iterator(); iterator.hasNext();) {

            Object next = iterator.next();

            if (next instanceof ServerTransportHandler) {
                ServerTransportHandler requestDispatcher = (ServerTransportHandler) next;
                // This is the key that createHandlers registers the authentication handler under.
                AbstractSessionHandler authHandler = (AbstractSessionHandler) requestDispatcher.getHandler(keys[6]);

                // The checks run from LoginHandler2 through AuthDispatcher. If one of these
                // classes extends another, the first match in this order wins.
                if (authHandler instanceof LoginHandler2) {
                    descriptor.setAuthenticationType(keys[4]);
                    if (guardCount == 0)
                        return;
                }

                if (authHandler instanceof SessionRequestHandler2) {
                    descriptor.setAuthenticationType(keys[7]);
                    if (guardCount == 0)
                        return;
                }

                if (authHandler instanceof SessionRequestHandler) {
                    descriptor.setAuthenticationType(keys[5]);
                    if (guardCount == 0)
                        return;
                }

                if (authHandler instanceof AuthDispatcher) {
                    descriptor.setAuthenticationType(keys[3]);
                    if (guardCount == 0)
                        return;
                }

                throw new RuntimeException(keys[8]);
            }
            // While instanceCount is zero, entries that are not transport handlers are skipped and
            // the walk goes on.
            if (guardCount != 0)
                break;
        }
    }

    /**
     * Returns the configuration's receive buffer size; getMaxPort likewise returns the send buffer
     * size.
     */
    public Integer getMinPort() {
        return configuration.getReceiveBufferSize();
    }

    public Integer getMaxPort() {
        return configuration.getSendBufferSize();
    }

    /**
     * Builds the transport handler for the service classes reported by SftpServiceHandler. It
     * fills it in this fixed order: host key, key exchanges, ciphers, MACs, compressions, the two
     * public-key handlers, and the authentication handler under keys[6].
     */
    private RequestEventHandler5 createHandlers() {

        ServerTransportHandler result = new ServerTransportHandler(SftpServiceHandler.getServiceClasses());

        addHostKey(result);
        addKexes(result);
        addCiphers(result);
        addMacs(result);
        addCompressions(result);

        // Both public-key handlers are created with the same keys[9] name.
        result.bind(PayloadEvent2.class, new RsaKeyHandler(keys[9]));
        result.bind(PayloadEvent2.class, new DsaKeyHandler(keys[9]));
        result.register(keys[6], createAuthentication());

        return result;
    }


    /**
     * Picks the auth handler class by comparing the descriptor's authentication type, ignoring
     * case, with keys[4], keys[7], keys[5] and keys[3] in that order. These are the entries that
     * setSettings writes for the same classes. When instanceCount is zero, the first match gets
     * the auth chain under keys[10] and is returned. An unmatched type throws RuntimeException
     * with keys[11].
     */
    private ConnectionFilter createAuthentication() {
        int guardCount = AbstractServiceFactory.instanceCount;

        AbstractSessionHandler result = null;
        // equalsIgnoreCase returns false for null, so a null type matches nothing and ends in the
        // exception.
        String type = descriptor.getAuthenticationType();
        String banner = configuration.getAuthBanner();

        if (keys[4].equalsIgnoreCase(type)) {
            result = new LoginHandler2(banner);
            if (guardCount == 0) {
                result.register(keys[10], createAuthChain());
                return result;
            }
        }
        if (keys[7].equalsIgnoreCase(type)) {
            result = new SessionRequestHandler2(banner);
            if (guardCount == 0) {
                result.register(keys[10], createAuthChain());
                return result;
            }
        }
        if (keys[5].equalsIgnoreCase(type)) {
            result = new SessionRequestHandler(banner);
            if (guardCount == 0) {
                result.register(keys[10], createAuthChain());
                return result;
            }
        }
        if (keys[3].equalsIgnoreCase(type)) {
            result = new AuthDispatcher(banner);
            if (guardCount == 0) {
                result.register(keys[10], createAuthChain());
                return result;
            }
        }

        throw new RuntimeException(keys[11]);
    }

    /**
     * A sequenced handler with a single listener, the user-auth registry.
     */
    private ConnectionFilter createAuthChain() {

        SequencedSessionHandler result = new SequencedSessionHandler();
        result.addListener(createUserAuth());
        return result;
    }

    /**
     * Registers the channel handlers under keys[0].
     */
    private ConnectionFilter createUserAuth() {

        HandlerRegistry3 result = new HandlerRegistry3();
        result.register(keys[0], createChannelHandlers());
        return result;
    }

    /**
     * Channel-level handlers: three message handlers on PayloadEvent2 and three factory-made
     * registries on ContextEvent3. A new set is made on each build.
     */
    private ConnectionFilter createChannelHandlers() {

        VfsEventHandler result = new VfsEventHandler();
        result.bind(PayloadEvent2.class, new CommandEventHandler(session));
        result.bind(PayloadEvent2.class, new QuotaMsgHandler(session));
        result.bind(PayloadEvent2.class, new FileTransferEventHandler(session));

        result.bind(ContextEvent3.class, HandlerRegistry.createRegistry());
        result.bind(ContextEvent3.class, HandlerRegistry2.createDispatcher());
        result.bind(ContextEvent3.class, HandlerFactory.createHandlerSet());

        return result;
    }

    /**
     * Dispatches a KeyPairEvent for the current label to get the host key pair. The pair is
     * registered under keys[1] when its public key is RSA, and under keys[2] for any other key
     * type.
     */
    private void addHostKey(ServerTransportHandler requestDispatcher) {
        KeyPair keyPair = new KeyPairEvent(session, getLabel()).dispatch().getKeyPair();
        requestDispatcher.addCipher(keyPair.getPublic() instanceof RSAPublicKey ? keys[1] : keys[2], new KeyPairHolder(keyPair));
    }

    /**
     * Keeps only the configured names that have an entry in kexMap, in configuration order. Each
     * kept name has its service registered, and then the filtered list is set. For example,
     * configured names x, y, z with only x and z mapped give the list x, z. A nonzero
     * instanceCount stops the loop after the first name.
     */
    private void addKexes(ServerTransportHandler requestDispatcher) {
        int guardCount = AbstractServiceFactory.instanceCount;
        String[] kexes = configuration.getSupportedKexes();

        List supportedKexes = new ArrayList();

        int index = 0;
        while (index < kexes.length) {
            String kex = kexes[index];
            ServiceHolder holder = (ServiceHolder) kexMap.get(kex);
            if (holder != null) {
                requestDispatcher.addKeyExchange(kex, holder.getService());
                supportedKexes.add(kex);
            }
            index++;
            if (guardCount != 0)
                break;
        }
        // The list is set even when it is empty, for example when no configured name is mapped.
        requestDispatcher.setKeyExchanges((String[]) supportedKexes.toArray(new String[supportedKexes.size()]));
    }

    /**
     * Filters the configured cipher names the same way using ConfiguredValue entries, and passes
     * the results to the transport's addMac and setMacs.
     */
    private void addCiphers(ServerTransportHandler requestDispatcher) {
        int guardCount = AbstractServiceFactory.instanceCount;
        String[] ciphers = configuration.getSupportedCiphers();

        List supportedCiphers = new ArrayList();

        int index = 0;
        while (index < ciphers.length) {
            String cipher = ciphers[index];
            ConfiguredValue configuredValue = (ConfiguredValue) cipherMap.get(cipher);

            if (configuredValue != null) {
                requestDispatcher.addMac(cipher, configuredValue.getValue());
                supportedCiphers.add(cipher);
            }
            index++;
            if (guardCount != 0)
                break;
        }
        requestDispatcher.setMacs((String[]) supportedCiphers.toArray(new String[supportedCiphers.size()]));
    }

    /**
     * Filters the MAC names the same way, and passes each holder's gateway to the transport's
     * addHostKey and setHostKeys.
     */
    private void addMacs(ServerTransportHandler requestDispatcher) {
        int guardCount = AbstractServiceFactory.instanceCount;
        String[] macs = configuration.getSupportedMacs();

        List supportedMacs = new ArrayList();

        int index = 0;
        while (index < macs.length) {
            String mac = macs[index];
            ServiceConfigHolder configHolder = (ServiceConfigHolder) macMap.get(mac);

            if (configHolder != null) {
                requestDispatcher.addHostKey(mac, configHolder.getGateway());
                supportedMacs.add(mac);
            }
            index++;
            if (guardCount != 0)
                break;
        }
        requestDispatcher.setHostKeys((String[]) supportedMacs.toArray(new String[supportedMacs.size()]));
    }

    /**
     * Filters the compression names the same way. Only each CompressionSetting's factory is passed
     * on; its enabled flag is not read here.
     */
    private void addCompressions(ServerTransportHandler requestDispatcher) {
        int i = AbstractServiceFactory.instanceCount;
        String[] supported = configuration.getSupportedCompressions();
        List result = new ArrayList();

        int index = 0;
        while (index < supported.length) {
            String type = supported[index];
            CompressionSetting setting = (CompressionSetting) compressionMap.get(type);
            if (setting != null) {
                requestDispatcher.addCompression(type, setting.getConfig());
                result.add(type);
            }
            index++;
            if (i != 0)
                break;
        }
        requestDispatcher.setCompressions((String[]) result.toArray(new String[result.size()]));
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 115;
        return c;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5, then interns the string
     * so equal names share one instance.
     */
    private static String decodeString(char[] enc) {
        char[] c = enc;
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 14;
                    break;
                case 1:
                    c[i] ^= 17;
                    break;
                case 2:
                    c[i] ^= 33;
                    break;
                case 3:
                    c[i] ^= 14;
                    break;
                default:
                    c[i] ^= 115;
            }
        }
        return (new String(c)).intern();
    }
}
