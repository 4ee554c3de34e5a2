/*
 * Runs an embedded Jetty server that hosts the web application and rebuilds its connectors when
 * settings change. actualStart loads the stored WebConfiguration, binds this service to
 * event-context events, installs the web app, adds HTTP and HTTPS connectors and starts the
 * server; actualStop undoes this. Management clients read settings through GetWebConfigurationMsg
 * and change them through SetWebConfigurationMsg, which stops the server, swaps connectors,
 * persists the settings and restarts. Creating the HTTPS connector first rewrites keystoreFile
 * from a key pair and certificates obtained through dispatched events, so every connector rebuild
 * also refreshes that file. The message and event handlers are synchronized on the service, except
 * the keystore handler.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.management.server.KeystoreEvent;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent2;
import com.elrorio.inet.mft.management.server.WebConfigurationEventHandler;
import com.elrorio.inet.mft.management.server.ManagerService;
import com.elrorio.inet.mft.management.server.ClientEventHandler;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang.ArrayUtils;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

public final class JettyService extends AbstractService<EventContext> implements ConnectionEventHandler3, WebConfigurationEventHandler, GetWebConfigurationMsg$Handler, SetWebConfigurationMsg$Handler, ClientEventHandler {

    /**
     * Used both as the store password and as the key password of the generated keystore, and as
     * the password the HTTPS connector opens it with.
     */
    private static final String KEYSTORE_PASSWORD = xorDecode(toXorChars(""));

    /**
     * Read once from the JVM's default SSL socket factory; sent to clients so they can choose
     * which suites to exclude.
     */
    private static final String[] DEFAULT_CIPHER_SUITES = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
    /**
     * Registered on every new client session so the three web-configuration message types can be
     * decoded and encoded there.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{new GetWebConfigurationMsg$Assembler(), new WebConfigurationMsg$Assembler(), new SetWebConfigurationMsg$Assembler()};

    private final DataFile<WebConfiguration> configurationFile;
    private final WebApplicationConfiguration applicationConfiguration;
    private final File keystoreFile;
    private final Logger logger;

    /**
     * Current settings, loaded in actualStart and replaced only after a successful update; null
     * before start.
     */
    private WebConfiguration configuration;
    private Server server;
    private Connector httpConnector;
    /**
     * A connector field is null when its protocol is disabled in the configuration.
     */
    private Connector httpsConnector;

    public JettyService(DataFile<WebConfiguration> configurationFile, WebApplicationConfiguration applicationConfiguration, File keystoreFile) throws Exception {
        Assert.notNull(applicationConfiguration);
        this.applicationConfiguration = applicationConfiguration;
        Assert.notNull(keystoreFile);
        this.keystoreFile = keystoreFile;
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        this.logger = Logger.getLogger(labels[15]);
        logger.log(Level.INFO, labels[14]);
        logger.log(Level.CONFIG, labels[9] + this);
    }

    /**
     * Called for each new client session; wires the get and set messages of that session to this
     * service.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext sessionContext = event.getPayload();
        sessionContext.bind(GetWebConfigurationMsg.class, this);
        sessionContext.bind(SetWebConfigurationMsg.class, this);
        ManagerService.registerAssemblers(sessionContext, ASSEMBLERS);
    }

    public synchronized void handle(WebConfigurationEvent event) {
        try {
            // Reading the logo or the login resources can throw, in which case the event is left
            // uncompleted and only a warning is logged.
            event.complete(configuration, applicationConfiguration.getLoginResources(), applicationConfiguration.getLogo());
        }
        catch (Exception e) {
            logger.log(Level.WARNING, labels[7], e);
        }
    }

    public synchronized void handle(GetWebConfigurationMsg msg) {
        try {
            WebConfigurationMsg responseMsg = new WebConfigurationMsg(msg.getSession(), msg.getId(), configuration, DEFAULT_CIPHER_SUITES, applicationConfiguration.getLoginResources(), applicationConfiguration.getLogo());
            responseMsg.send();
        }
        catch (Throwable e) {
            logger.log(Level.WARNING, labels[7], e);
        }
        finally {
            // In finally, so the message is marked handled even when building or sending the reply
            // fails.
            msg.setHandled();
        }
    }

    public synchronized void handle(SetWebConfigurationMsg msg) {
        WebConfiguration newConfiguration = msg.getConfiguration();
        try {
            // Connectors are swapped only while the server is stopped.
            server.stop();
            // When the settings are equal, both existing connectors and the keystore file are kept
            // as they are.
            if (!configuration.equals(newConfiguration)) {
                httpConnector = replaceConnector(httpConnector, createHttpConnector(newConfiguration));
                httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(newConfiguration));
            }
            configurationFile.write(newConfiguration);
            applicationConfiguration.setLoginResources(msg.getResources());
            // An empty logo array means keep the current logo file.
            if (msg.getLogoData().length > 0) {
                applicationConfiguration.setLogo(msg.getLogoData());
            }
            // Assigned only after the file write and the resource updates succeed, so a failure
            // keeps the previous settings in memory.
            configuration = newConfiguration;
            server.start();
            // Tells other listeners in the context about the new settings before the client gets
            // its OK reply.
            WebConfigurationEvent2 notification = new WebConfigurationEvent2(context, configuration, msg.getResources(), msg.getLogoData());
            notification.dispatch();
            ManagerService.sendOk(msg.getSession(), msg.getId());
        }
        catch (Throwable e) {
            logger.log(Level.WARNING, labels[10], e);
            // Any failure from stopping the server through dispatching the notification ends here
            // and goes back to the session as an error reply.
            ManagerService.sendError(msg.getSession(), msg.getId(), labels[11], e);
        }
        finally {
            msg.setHandled();
        }
    }

    public void handle(KeystoreEvent event) {
        // Only changes touching the certificate alias used by the HTTPS connector require a
        // rebuild.
        if (!event.getCertificates().contains(configuration.getKeyAlias())) {
            return;
        }

        try {
            server.stop();
            // Rebuilding with unchanged settings regenerates the keystore file, picking up the new
            // certificates.
            httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
            server.start();

        }
        catch (Exception e) {
            logger.log(Level.WARNING, labels[10], e);
        }
    }

    public String toString() {
        return labels[6] + configurationFile + labels[5] + applicationConfiguration + labels[1] + keystoreFile + labels[3] + configuration + labels[2] + server + labels[0] + httpConnector + labels[4] + httpsConnector + '}';
    }

    /**
     * The server must exist before replaceConnector runs, and event bindings are made before the
     * start so key-pair and keystore events can be answered.
     */
    protected void actualStart() throws Exception {
        boolean testMode = WebApplicationConfiguration.testMode;
        configuration = restoreConfiguration();
        server = new Server();
        attach();
        WebAppContext webAppContext = createWebAppContext();
        server.setHandler(webAppContext);
        // Lets Jetty stop the server from a JVM shutdown hook.
        server.setStopAtShutdown(true);
        // Keeps the Jetty version out of response headers.
        server.setSendServerVersion(false);
        httpConnector = replaceConnector(httpConnector, createHttpConnector(configuration));
        httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
        server.start();
        logger.log(Level.INFO, labels[8]);
        logger.log(Level.CONFIG, labels[9] + this);
        if (testMode) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    protected void actualStop() {
        // Unbinds before stopping so no event reaches a server that is shutting down.
        detach();
        stopServer();
        logger.log(Level.INFO, labels[16]);
    }

    protected void actualDispose() {
        logger.log(Level.INFO, labels[12]);
    }

    /**
     * Any read failure, such as a missing or corrupt file, falls back to a default
     * WebConfiguration instead of aborting start.
     */
    private WebConfiguration restoreConfiguration() {
        try {
            return configurationFile.read();
        }
        catch (Exception e) {
            return new WebConfiguration();
        }
    }

    private WebAppContext createWebAppContext() {
        WebAppContext webAppContext = new WebAppContext(applicationConfiguration.getModulePath(), applicationConfiguration.getUrlPath());
        webAppContext.setTempDirectory(new File(applicationConfiguration.getTempPath()));
        // Gives code running in the web application access to this service's event context.
        webAppContext.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(context));
        return webAppContext;
    }

    private void attach() {
        context.bind(PayloadEvent2.class, this);
        context.bind(WebConfigurationEvent.class, this);
        context.bind(KeystoreEvent.class, this);
    }

    private void detach() {
        context.unbind(PayloadEvent2.class, this);
        context.unbind(WebConfigurationEvent.class, this);
        context.unbind(KeystoreEvent.class, this);
    }

    /**
     * Stop failures are logged rather than thrown, so actualStop always reaches its final log
     * line.
     */
    private void stopServer() {
        try {
            server.stop();
        }
        catch (Exception e) {
            logger.log(Level.WARNING, labels[13], e);
        }
    }

    /**
     * Returns null when HTTP is disabled; replaceConnector then just removes the previous
     * connector.
     */
    private Connector createHttpConnector(WebConfiguration configuration) throws Exception {
        if (!configuration.getHttpEnabled()) {
            return null;
        }

        SocketConnector httpConnector = new SocketConnector();
        httpConnector.setHost(configuration.getHttpAddress());
        httpConnector.setPort(configuration.getHttpPort());

        return httpConnector;
    }

    private Connector createHttpsConnector(WebConfiguration configuration) throws Exception {
        if (!configuration.getHttpsEnabled()) {
            return null;
        }

        SslSocketConnector httpsConnector = new SslSocketConnector();
        httpsConnector.setHost(configuration.getHttpsAddress());
        httpsConnector.setPort(configuration.getHttpsPort());
        // Must run before the connector is pointed at keystoreFile, because it writes the key
        // entry for the alias into that file.
        setupKeystore(configuration.getKeyAlias());
        httpsConnector.setKeystore(keystoreFile.getAbsolutePath());
        httpsConnector.setPassword(KEYSTORE_PASSWORD);
        httpsConnector.setKeyPassword(KEYSTORE_PASSWORD);
        // The same file acts as keystore and truststore, so the certificates added there decide
        // which client certificates are accepted when client auth is required.
        httpsConnector.setTruststore(keystoreFile.getAbsolutePath());
        httpsConnector.setTrustPassword(KEYSTORE_PASSWORD);
        httpsConnector.setNeedClientAuth(configuration.isClientCertificateRequired());
        // With no exclusion list the connector keeps Jetty's default cipher suite selection.
        if (configuration.getExcludedCiphers() != null) httpsConnector.setExcludeCipherSuites(configuration.getExcludedCiphers());

        return httpsConnector;
    }

    /**
     * Returns newConnector so the caller can store it; a null newConnector leaves that protocol
     * with no connector.
     */
    private Connector replaceConnector(Connector oldConnector, Connector newConnector) {
        if (oldConnector != null) {
            server.removeConnector(oldConnector);
        }

        if (newConnector != null) {
            server.addConnector(newConnector);
        }

        return newConnector;
    }

    /**
     * Builds a fresh in-memory keystore on each call and overwrites keystoreFile with it, so
     * entries from earlier runs do not survive.
     */
    private void setupKeystore(String alias) throws Exception {
        char[] pin = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStoreTools.create(labels[17], "", null);
        // The private key and chain for the alias come from whichever listener answers the
        // dispatched KeyPairEvent.
        KeyPairEvent keyPairEvent = new KeyPairEvent(context, alias).dispatch();
        keyStore.setKeyEntry(alias, keyPairEvent.getPrivateKey(), pin, keyPairEvent.getCertificates());
        CertificateMap certificates = new KeyStoreEvent(context).dispatch().getCertificates();
        if (certificates != null) {
            addCertificates(certificates, keyStore, alias);
        }
        JCE.keyStoreFile(new FileSource(keystoreFile), KEYSTORE_PASSWORD).write(keyStore);
    }

    /**
     * Each certificate becomes a trusted entry. A certificate whose name equals the key alias is
     * stored under a new name, because KeyStore.setCertificateEntry throws when the alias already
     * names a key entry.
     */
    private void addCertificates(CertificateMap certificates, KeyStore keyStore, String alias) throws KeyStoreException {
        boolean testMode = WebApplicationConfiguration.testMode;
        String[] aliases = certificates.getAliases();
        for (String name : aliases) {
            Certificate certificate = certificates.get(name).getCertificate();
            keyStore.setCertificateEntry(name.equals(alias) ? getUniqueCertificateAlias(name, aliases) : name, certificate);
            // While testMode is set, only the first alias is added.
            if (testMode) break;
        }
    }

    /**
     * Appends 0, 1, 2 and so on to the alias and returns the first result not among the map's
     * aliases; for alias "server" with "server0" present, it returns "server1".
     */
    private String getUniqueCertificateAlias(String alias, String[] aliases) {
        for (int i = 0; ; i++) {
            String newAlias = alias + i;
            if (!ArrayUtils.contains(aliases, newAlias)) {
                return newAlias;
            }
        }
    }

    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) data[0] ^= 14;
        return data;
    }

    /**
     * Same scheme as in the session handler, with a different five-value key cycle.
     */
    private static String xorDecode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c = data[i];
            char alt = i % 5 == 0 ? 'w' : i % 5 == 1 ? 'L' : i % 5 == 2 ? 'V' : i % 5 == 3 ? '+' : 14;
            data[i] = (char) (c ^ alt);
        }
        return new String(data).intern();
    }


    /**
     * Filled by the static block below; holds the logger name, log messages, toString separators
     * and the keystore type passed to KeyStoreTools.create.
     */
    private static final String[] labels = new String[18];

    static {
        labels[0] = xorDecode(toXorChars(""));
        labels[1] = xorDecode(toXorChars(""));
        labels[2] = xorDecode(toXorChars(""));
        labels[3] = xorDecode(toXorChars(""));
        labels[4] = xorDecode(toXorChars(""));
        labels[5] = xorDecode(toXorChars(""));
        labels[6] = xorDecode(toXorChars(""));
        labels[7] = xorDecode(toXorChars(""));
        labels[8] = xorDecode(toXorChars(""));
        labels[9] = xorDecode(toXorChars(""));
        labels[10] = xorDecode(toXorChars(""));
        labels[11] = xorDecode(toXorChars(""));
        labels[12] = xorDecode(toXorChars(""));
        labels[13] = xorDecode(toXorChars(""));
        labels[14] = xorDecode(toXorChars(""));
        labels[15] = xorDecode(toXorChars(""));
        labels[16] = xorDecode(toXorChars(""));
        labels[17] = xorDecode(toXorChars(""));
    }

}
