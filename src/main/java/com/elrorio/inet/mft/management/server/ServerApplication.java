/*
 * Builds and runs the file-transfer server. main registers the Bouncy Castle provider, sets up
 * logging and default SSL parameters, creates the data and temp directories, then constructs and
 * starts one ServerApplication. The constructor creates the core services in a fixed order,
 * starting most of them with this object as their event context. It also builds the handlers,
 * factories and guards that receive this same context. All persisted state goes through one
 * transacted source factory, optionally wrapped by EncipheredSource.createBlowfishSource and read
 * or written as XML components. start() brings up failover and management and checks the license;
 * a shutdown hook later calls dispose.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BlockCipherFactory2;
import com.elrorio.inet.DhKeyExchangeHandler;
import com.elrorio.inet.DefaultContextFactory;
import com.elrorio.inet.NullCipherFactory;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.resources.SftpResourceFactory;
import com.elrorio.inet.mft.resources.WebDavResourceFactory;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.account.AccountAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.custom.CustomAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAccessAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ldap.LDAPAccessAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ldap.LDAPAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceFactory;
import com.elrorio.inet.mft.subsystems.dbdriver.DBDriverService;
import com.elrorio.inet.mft.subsystems.dbdriver.DriversFile;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerService;
import com.elrorio.inet.mft.subsystems.keys.KeystoreService;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.inet.mft.subsystems.quota.AccountQuotaService;
import com.elrorio.inet.mft.subsystems.reporting.ReportingServiceFactory;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.subsystems.searching.lucene.FSDirectoryManager;
import com.elrorio.inet.mft.subsystems.searching.lucene.LuceneEngine;
import com.elrorio.inet.mft.subsystems.searching.lucene.MimeContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.MimetypesMapFile;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.PDFBoxContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.POIContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.RTFContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.TextContentProvider;
import com.elrorio.inet.mft.subsystems.statistics.StatisticsServiceFactory;
import com.elrorio.inet.mft.subsystems.triggers.TriggerServiceFactory;
import com.elrorio.inet.mft.subsystems.web.JettyService;
import com.elrorio.inet.mft.subsystems.web.WebApplicationConfiguration;
import com.elrorio.inet.mft.subsystems.web.WebConfigurationFile;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetLostPasswordService;
import com.elrorio.inet.AlgorithmSpec;
import com.elrorio.inet.BufferFactory;
import com.elrorio.inet.MessageFactory3;
import com.elrorio.pgp.PGPKeystoreFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.ApplicationStoppedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMapFile;
import com.elrorio.util.keystore.KeyPairMapFile;
import com.elrorio.util.keystore.PublicKeyMapFile;
import com.elrorio.util.keystore.SshPublicKeyString;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.log.LogManagerTools;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.DataSourceFile;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.EncipheredSource.KeyedFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import com.elrorio.util.service.Service;
import com.elrorio.util.service.Service.ServiceException;
import com.elrorio.DigitalSigner;
import com.elrorio.SignedDataFile;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Server core class: creates, starts and disposes the server services.
 */
public class ServerApplication extends CommonEventContext {

    /**
     * Passed as the first argument of the WebApplicationConfiguration built in createJettyService.
     */
    private static final String emptyText = "";
    /**
     * First argument of the TransactedFileSourceFactory that backs every persisted file.
     */
    private static final String emptyString = "";
    /**
     * Each constant from here on passes its literal through both toText overloads once, at class
     * load. Because the result comes from a method call, it is not a compile-time constant, so
     * static initializers that read these fields must stay below them.
     */
    private static final String certificateKeyName = toText(toText(""));
    private static final String connectorSecret = toText(toText(""));
    private static final String fallbackText = toText(toText(""));
    private static final String spareText = toText(toText(""));
    private static final String extraText = toText(toText(""));
    private static final String dbAccessAuthServiceName = toText(toText(""));
    private static final String dbAuthServiceName = toText(toText(""));
    private static final String ldapAccessAuthServiceName = toText(toText(""));
    private static final String ldapAuthServiceName = toText(toText(""));
    private static final String customAuthServiceName = toText(toText(""));
    private static final String pamAuthServiceName = toText(toText(""));
    private static final String accountAuthServiceName = toText(toText(""));
    private static final String ntlmServiceName = toText(toText(""));
    private static final String databaseLogServiceName = toText(toText(""));
    private static final String fileLogServiceName = toText(toText(""));
    private static final String syslogServiceName = toText(toText(""));
    private static final String databaseStoreServiceName = toText(toText(""));
    private static final String statisticsServiceName = toText(toText(""));
    private static final String fileStoreServiceName = toText(toText(""));
    private static final String ftpServiceName = toText(toText(""));
    private static final String sftpServiceName = toText(toText(""));
    private static final String httpServiceName = toText(toText(""));
    private static final String webDavServiceName = toText(toText(""));
    private static final String triggerServiceName = toText(toText(""));
    private static final String reportingServiceName = toText(toText(""));
    private static final String resourceServiceName = toText(toText(""));
    private static final String ipAccessRulesServiceName = toText(toText(""));
    private static final String accountAuthorizationServiceName = toText(toText(""));
    private static final String accountTemplateServiceName = toText(toText(""));
    private static final String ipAuthorizationServiceName = toText(toText(""));
    private static final String maxConnectionsServiceName = toText(toText(""));
    private static final String maxIpConnectionsServiceName = toText(toText(""));
    private static final String maxFileDownloadSizeServiceName = toText(toText(""));
    private static final String maxFileUploadSizeServiceName = toText(toText(""));
    private static final String maxSessionDownloadsServiceName = toText(toText(""));
    private static final String maxSessionUploadsServiceName = toText(toText(""));
    private static final String maxDownloadsServiceName = toText(toText(""));
    private static final String maxUploadsServiceName = toText(toText(""));
    private static final String maxTransfersServiceName = toText(toText(""));
    private static final String directoryMonitorServiceName = toText(toText(""));
    /**
     * The file names from here to resetPasswordFileName are resolved by createDataFile against
     * dataDirectory through sourceFactory.
     */
    private static final String failoverFileName = toText(toText(""));
    private static final String dataFileName = toText(toText(""));
    private static final String managerDataFileName = toText(toText(""));
    private static final String managerBackupFileName = toText(toText(""));
    private static final String resetPasswordFileName = toText(toText(""));
    private static final String passwordServiceName = toText(toText(""));
    private static final String pfServiceName = toText(toText(""));
    /**
     * Parsed by SshPublicKeyString in createLicenseService to build the signature verifier for the
     * license file.
     */
    private static final String licensePublicKey = toText(toText(""));
    /**
     * The next four passwords each encipher one key store file through getTransactedSource(name,
     * password).
     */
    private static final String certificatePassword = toText(toText(""));
    private static final String publicKeyPassword = toText(toText(""));
    private static final String keyPairPassword = toText(toText(""));
    private static final String pgpKeystorePassword = toText(toText(""));
    /**
     * Shared by three consumers: JCE.keyStoreFile, ServerManagementService and FailoverService all
     * receive this same value.
     */
    private static final String keystorePassword = toText(toText(""));
    /**
     * Used both by the static logger in main and by the per-instance logger field, so startup
     * failures and later messages go to one logger.
     */
    private static final String loggerName = toText(toText(""));
    private static final String licenseSecret = toText(toText(""));
    /**
     * Passed unchanged to FailoverService together with the failover data file.
     */
    private static final String failoverHost = toText(toText(""));
    /**
     * Created by createDirectories before construction and used as the root of sourceFactory, so
     * every transacted file lives under it.
     */
    private static final String dataDirectory = toText(toText(""));
    private static final String tempDirectory = toText(toText(""));
    private static final String webAppVersion = toText(toText(""));
    private static final String domainConfigFileName = toText(toText(""));
    /**
     * Shared by three consumers: the Lucene directory manager, DomainManagerService and
     * PFServiceFactory.
     */
    private static final String indexDirectory = toText(toText(""));
    private static final String documentDirectory = toText(toText(""));
    private static final String dbDriversFileName = toText(toText(""));
    private static final String licenseFileName = toText(toText(""));
    private static final String licenseDataFileName = toText(toText(""));
    private static final String certificateFileName = toText(toText(""));
    private static final String publicKeyFileName = toText(toText(""));
    private static final String keyPairFileName = toText(toText(""));
    private static final String pgpKeystoreFileName = toText(toText(""));
    private static final String webConfigFileName = toText(toText(""));
    private static final String jettyDirectory = toText(toText(""));
    private static final String domainName = toText(toText(""));
    private static final String managerConfigFileName = toText(toText(""));
    private static final String keystoreFileName = toText(toText(""));
    private static final String quotaFileName = toText(toText(""));
    /**
     * Applied in main through SSLContextTools.initDefaultParameters before any service is built,
     * so services created later see these defaults.
     */
    private static final String sslParameters = toText(toText(""));
    private static final String logConfigFileName = toText(toText(""));
    private static final String licenseProductName = toText(toText(""));
    private static final String webAppName = toText(toText(""));
    private static final String webAppHost = toText(toText(""));
    private static final String webAppBase = toText(toText(""));

    /**
     * Holds 59 entries, read only by index. Reordering or inserting entries therefore changes
     * every lookup. Index 0 formats the denied-service message and 28 is the fatal startup
     * message. Indices 1 to 27 name SFTP algorithms, 29 to 35 feed licensing, and 36 to 58
     * configure search.
     */
    private static final String[] stringTable = new String[]{
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")), toText(toText("")),
            toText(toText("")), toText(toText("")), toText(toText("")), toText(toText(""))
    };
    /**
     * Reads licenseProductName, which is declared and initialized above this line. If it were
     * moved below, this initializer would see null, because the field is not a compile-time
     * constant.
     */
    private static final LicenseRecord licenseConfig = new LicenseRecord(licenseProductName, toText(toText("")),
            toText(toText("")), null, null);

    /**
     * Public and mutable. main reads it once, before any setup, and acts on it only after start
     * has returned.
     */
    public static int mainFlag;
    /**
     * A DefaultServicePolicy instance separate from the two held in handlerMap, handed to
     * LicenseService alongside the map.
     */
    private static final ServiceTypeProvider defaultRequestHandler = new DefaultServicePolicy();
    /**
     * Key and IV pairs for encrypted stores. Each pair serves one store, except managerKey and
     * managerIv, which encrypt both the email data file and its backup.
     */
    private static final byte[] failoverKey = new byte[]{};
    private static final byte[] failoverIv = new byte[]{};
    private static final byte[] serviceKey = new byte[]{};
    private static final byte[] serviceIv = new byte[]{};
    private static final byte[] quotaKey = new byte[]{};
    private static final byte[] quotaIv = new byte[]{};
    private static final byte[] managerKey = new byte[]{};
    private static final byte[] managerIv = new byte[]{};
    private static final byte[] factoryKey = new byte[]{};
    private static final byte[] factoryIv = new byte[]{};
    private static final byte[] domainKey = new byte[]{};
    private static final byte[] domainIv = new byte[]{};
    private static final byte[] resetKey = new byte[]{};
    private static final byte[] resetIv = new byte[]{};

    /**
     * The key array and the provider array each hold six entries in matching order. Adding a key
     * without its provider, or the reverse, misaligns every later pair.
     */
    private static final Map<String, ServiceTypeProvider> handlerMap = CollectionTools.map(
            CollectionTools.array(new String[]{toText(toText("")), toText(toText("")), toText(toText("")),
                    toText(toText("")), toText(toText("")), toText(toText(""))}),
            CollectionTools.array(new ServiceTypeProvider[]{new DefaultServicePolicy(), new DefaultServicePolicy(),
                    new ServiceDescriptorRegistry(), new ServiceDescriptorRegistry2(), new UnlimitedServiceCatalog(),
                    new ServiceCatalog()})
    );

    /**
     * Every DataSource in this class comes from this factory, so it must exist before any create
     * or get method runs. It is disposed last.
     */
    private final DataSourceFactory<String> sourceFactory;
    private final LicenseService licenseService;
    private final DBDriverService dbDriverService;
    private final KeystoreService keystoreService;
    private final SearchingService searchingService;
    private final AccountQuotaService accountQuotaService;
    private final JettyService jettyService;
    private final ServerManagementService serverManagementService;
    private final FailoverService failoverService;
    private final DocumentViewerService documentViewerService;
    /**
     * An instance field, so it exists only once the object is built. main therefore logs through a
     * separate Logger.getLogger call.
     */
    private final Logger logger = Logger.getLogger(loggerName);

    /**
     * Server application entry point.
     */
    public static void main(String[] args) throws Exception {
        int flag = mainFlag;
        // Registered before any signature, key store or cipher object is created, so the license
        // verifier and the enciphered sources can resolve their algorithms.
        Security.addProvider(new BouncyCastleProvider());
        // Logging is configured before anything else can emit a message.
        LogManagerTools.initLogManager(new FileSource(logConfigFileName));
        SSLContextTools.initDefaultParameters(sslParameters);
        // Only directory creation, construction and start are guarded. A failure in any of them is
        // logged as SEVERE with stringTable[28] and ends the process with status 1. Exceptions
        // from the three setup calls above propagate out of main.
        try {
            createDirectories();
            new ServerApplication().start();
        } catch (Exception e) {
            Logger.getLogger(loggerName).log(Level.SEVERE, stringTable[28], e);
            System.exit(1);
        }
        if (flag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Runs before the constructor because sourceFactory, built first in the constructor, is rooted
     * at dataDirectory.
     */
    private static void createDirectories() throws IOException {
        FileTools.createDirectory(dataDirectory);
        FileTools.createDirectory(tempDirectory);
    }

    private ServerApplication() throws Exception {
        // Must come first: each createDataFile and getTransactedSource call below goes through
        // this factory.
        sourceFactory = new TransactedFileSourceFactory(emptyString, dataDirectory);

        // Each core service is created and then started with this context before the next one is
        // built. Earlier services are therefore already running while later ones are constructed.
        licenseService = createLicenseService();
        licenseService.start(this);

        dbDriverService = createDBDriversService();
        dbDriverService.start(this);

        keystoreService = createKeystoreService();
        keystoreService.start(this);

        searchingService = createSearchingService();
        searchingService.start(this);

        jettyService = createJettyService();
        jettyService.start(this);
        // The FileStore instance is not kept in a field. Like the managers and handlers below, it
        // is reached only through whatever its constructor attaches to this context.
        new FileStore(this, domainConfigFileName, true);
        // Registers handlers, service factories and guards before SecurityServiceManager and the
        // management service are built.
        initDomainManager();
        new SecurityServiceManager(this, createDataFile(dataFileName, domainKey, domainIv));
        // Created here but started only in start(), after failover and the start request.
        serverManagementService = createServerManagementService();
        // The data file and the backup file use the same managerKey and managerIv, but they are
        // separate transacted sources.
        new EmailServiceManager(this, createDataFile(managerDataFileName, managerKey, managerIv),
                createDataFile(managerBackupFileName, managerKey, managerIv));

        documentViewerService = new DocumentViewerService(documentDirectory);
        documentViewerService.start(this);

        // Unlike the services above, this one is started through the license check. If that check
        // refuses it, the object exists but is never started, and dispose still calls dispose on
        // it.
        accountQuotaService = createAccountQuotaService();
        startLicensedService(accountQuotaService, AccountQuotaService.class);

        new ResetLostPasswordService(this, createDataFile(resetPasswordFileName, resetKey, resetIv));


        // Created now but started only in start(), so failover begins after the whole object graph
        // exists.
        failoverService = createFailoverService();

        // Registered only after every final field is set. If the constructor throws earlier, no
        // hook exists and main exits without calling dispose.
        setShutdownHook();
        // Fired last, so every handler, factory and guard built above is already attached to this
        // context when the request is delivered.
        new InitApplicationRequest(this).fire();
    }

    private FailoverService createFailoverService() throws Exception {
        return new FailoverService(this, createDataFile(failoverFileName, failoverKey, failoverIv), failoverHost, keystorePassword);
    }

    private LicenseService createLicenseService() throws Exception {
        // Only a public key is supplied, and the second argument is null. The resulting signer is
        // used in SignedDataFile to check the license file read from licenseFileName.
        DigitalSigner verifier = new DigitalSigner(new SshPublicKeyString(licensePublicKey).getPublicKey().getKey(), null);
        SignedDataFile file = new SignedDataFile(new FileSource(licenseFileName), verifier,
                stringTable[33], stringTable[30], stringTable[34], stringTable[29], stringTable[31]
        );
        // Combines the signed license file, the static licenseConfig, the handler map and its
        // default entry, and a FileWriter2 over a transacted, unencrypted license data file.
        return new LicenseService(file, licenseConfig, licenseProductName, licenseSecret,
                stringTable[35], handlerMap, defaultRequestHandler, connectorSecret,
                new FileWriter2(getTransactedSource(licenseDataFileName), stringTable[32])
        );
    }

    private DBDriverService createDBDriversService() throws Exception {
        // Stored without encryption: it uses the plain single-argument getTransactedSource.
        DriversFile file = new DriversFile(getTransactedSource(dbDriversFileName));
        return new DBDriverService(file);
    }

    /**
     * Each of the four key store files sits behind its own password-based enciphered source, so
     * each can be read only with its matching password constant.
     */
    private KeystoreService createKeystoreService() throws Exception {
        CertificateMapFile certificateMapFile = new CertificateMapFile(getTransactedSource(certificateFileName, certificatePassword));
        PublicKeyMapFile publicKeyMapFile = new PublicKeyMapFile(getTransactedSource(publicKeyFileName, publicKeyPassword));
        KeyPairMapFile keyPairFile = new KeyPairMapFile(getTransactedSource(keyPairFileName, keyPairPassword));
        PGPKeystoreFile pgpKeystore = new PGPKeystoreFile(getTransactedSource(pgpKeystoreFileName, pgpKeystorePassword));
        return new KeystoreService(certificateMapFile, publicKeyMapFile, keyPairFile, pgpKeystore);
    }

    private SearchingService createSearchingService() throws Exception {
        // The search data file is not encrypted, unlike most other data files here.
        DataFile dataFile = createDataFile(stringTable[56]);
        SearchingServiceConfiguration configuration = new SearchingServiceConfiguration(86400000L, true, true, true, true);
        TextContentProvider textContentProvider = new TextContentProvider();
        RTFContentProvider rtfContentProvider = new RTFContentProvider();
        PDFBoxContentProvider pdfBoxContentProvider = new PDFBoxContentProvider();
        POIContentProvider poiContentProvider = new POIContentProvider();
        MimetypesMapFile mimetypesMapFile = new MimetypesMapFile(getTransactedSource(stringTable[42]));
        // Maps 17 MIME keys to content providers. Eleven go to text, two to RTF, one to PDFBox and
        // three to POI. The same provider instance is shared by every key it serves. Type lookups
        // go through the transacted, unencrypted mimetypes map file.
        MimeContentProvider contentProvider =
                new MimeContentProvider(mimetypesMapFile)
                        .withProvider(stringTable[39], textContentProvider)
                        .withProvider(stringTable[57], textContentProvider)
                        .withProvider(stringTable[53], textContentProvider)
                        .withProvider(stringTable[40], textContentProvider)
                        .withProvider(stringTable[45], textContentProvider)
                        .withProvider(stringTable[47], textContentProvider)
                        .withProvider(stringTable[41], textContentProvider)
                        .withProvider(stringTable[55], textContentProvider)
                        .withProvider(stringTable[38], textContentProvider)
                        .withProvider(stringTable[37], textContentProvider)
                        .withProvider(stringTable[44], textContentProvider)
                        .withProvider(stringTable[54], rtfContentProvider)
                        .withProvider(stringTable[50], rtfContentProvider)
                        .withProvider(stringTable[58], pdfBoxContentProvider)
                        .withProvider(stringTable[49], poiContentProvider)
                        .withProvider(stringTable[43], poiContentProvider)
                        .withProvider(stringTable[46], poiContentProvider);
        // The Lucene index lives under indexDirectory and reads document content through the MIME
        // provider chain built above.
        LuceneEngine engine = new LuceneEngine(
                new FSDirectoryManager(indexDirectory, stringTable[52], stringTable[51], stringTable[36]), stringTable[48], 10000, contentProvider
        );
        return new SearchingService(dataFile, configuration, engine);
    }

    private AccountQuotaService createAccountQuotaService() throws Exception {
        // Encrypted with quotaKey and quotaIv through the byte-array overload of createDataFile.
        DataFile file = createDataFile(quotaFileName, quotaKey, quotaIv);
        return new AccountQuotaService(file);
    }

    private JettyService createJettyService() throws Exception {
        // httpServiceName is also given to HttpServiceManager, once as its service name and once
        // as its last argument, so renaming it affects both.
        WebApplicationConfiguration configuration = new WebApplicationConfiguration(emptyText,
                httpServiceName, webAppVersion, webAppName,
                webAppHost, webAppBase);
        WebConfigurationFile file = new WebConfigurationFile(getTransactedSource(webConfigFileName));
        return new JettyService(file, configuration, new File(jettyDirectory));
    }

    private ServerManagementService createServerManagementService() throws Exception {
        ManagerConfigurationFile file = new ManagerConfigurationFile(getTransactedSource(managerConfigFileName));
        // The key store file itself is read as a plain transacted source. JCE.keyStoreFile applies
        // keystorePassword, and the same password is then passed to the service.
        DataSourceFile keystore = JCE.keyStoreFile(getTransactedSource(keystoreFileName), keystorePassword);
        return new ServerManagementService(file, keystore, keystorePassword);
    }

    /**
     * Posts a ServiceClassRequest for the given type, then starts the service. Any exception from
     * either step is caught and only logged at CONFIG level, so a refused or failing service never
     * aborts construction.
     */
    private void startLicensedService(Service<EventContext> service, Class serviceType) throws ServiceException {
        try {
            post(new ServiceClassRequest(serviceType));
            service.start(this);
        } catch (Exception e) {
            logServiceDenied(service);
        }
    }

    /**
     * Builds two message handlers, then every service factory, then the four guards.
     * DomainManagerService is created last, using indexDirectory and domainName.
     */
    private void initDomainManager() throws IOException {
        new AccountManagementHandler(this);
        new TestMessageHandler(this);
        initServiceFactories();
        initRestrictions();
        new DomainManagerService(this, indexDirectory, domainName);
    }

    private void initServiceFactories() {
        // One XMLFileFactory, keyed with factoryKey and factoryIv over sourceFactory, is shared by
        // every factory and manager below. HttpServiceManager also gets a second factory keyed
        // with serviceKey and serviceIv.
        XMLFileFactory dataFileFactory = new XMLFileFactory(new KeyedFactory(sourceFactory, factoryKey, factoryIv));

        new AccountAuthenticationServiceFactory(this, accountAuthServiceName, dataFileFactory);
        new DBAccessAuthenticationServiceFactory(this, dbAccessAuthServiceName, dataFileFactory);
        new DBAuthenticationServiceFactory(this, dbAuthServiceName, dataFileFactory);
        new LDAPAccessAuthenticationServiceFactory(this, ldapAccessAuthServiceName, dataFileFactory);
        new LDAPAuthenticationServiceFactory(this, ldapAuthServiceName, dataFileFactory);
        new CustomAuthenticationServiceFactory(this, customAuthServiceName, dataFileFactory);
        new PamAuthenticationServiceFactory(this, pamAuthServiceName, dataFileFactory);
        new NtlmServiceFactory(this, ntlmServiceName, dataFileFactory);

        // The groups that follow cover authentication, logging, storage and protocols, access
        // rules, connection limits, transfer limits, monitoring, statistics, passwords and the PF
        // service. Each registers under its own name constant.
        new DatabaseLogService(this, databaseLogServiceName, dataFileFactory, true);
        new FileLogService(this, fileLogServiceName, dataFileFactory);
        new SyslogServiceFactory(this, syslogServiceName, dataFileFactory, true);

        new DatabaseStoreManager(this, databaseStoreServiceName, dataFileFactory);
        new FileStoreServiceHandler(this, fileStoreServiceName, dataFileFactory);
        new FtpServiceHandler(this, ftpServiceName, dataFileFactory);
        // SFTP lives in its own method because its handler needs algorithm registrations after
        // construction.
        initSftpServiceFactory(dataFileFactory);
        new HttpServiceManager(this, httpServiceName, dataFileFactory,
                new XMLFileFactory(new KeyedFactory(sourceFactory, serviceKey, serviceIv)),
                webAppHost, httpServiceName);
        new WebDavServiceHandler(this, webDavServiceName, dataFileFactory, webAppHost, webDavServiceName);
        initTriggerServiceFactory(dataFileFactory);
        new ReportingServiceFactory(this, reportingServiceName, dataFileFactory);
        initResourceServiceFactory(dataFileFactory);

        new IPAccessRulesManager(this, ipAccessRulesServiceName, dataFileFactory);
        new AccountAuthorizationService(this, accountAuthorizationServiceName, dataFileFactory);
        new AccountTemplateManager(this, accountTemplateServiceName, dataFileFactory);
        new IPAuthorizationServiceHandler(this, ipAuthorizationServiceName, dataFileFactory);

        new MaxConnectionsService(this, maxConnectionsServiceName, dataFileFactory);
        new MaxIpConnectionsHandler(this, maxIpConnectionsServiceName, dataFileFactory);

        new MaxFileDownloadSizeManager(this, maxFileDownloadSizeServiceName, dataFileFactory);
        new MaxFileUploadSizeHandler(this, maxFileUploadSizeServiceName, dataFileFactory);

        new MaxSessionDownloadsHandler(this, maxSessionDownloadsServiceName, dataFileFactory);
        new MaxSessionUploadsManager(this, maxSessionUploadsServiceName, dataFileFactory);

        new MaxDownloadsManager(this, maxDownloadsServiceName, dataFileFactory);
        new MaxUploadsServiceHandler(this, maxUploadsServiceName, dataFileFactory);

        new MaxTransfersManager(this, maxTransfersServiceName, dataFileFactory);

        new DirectoryMonitorManager(this, directoryMonitorServiceName, dataFileFactory);
        new StatisticsServiceFactory(this, statisticsServiceName, dataFileFactory);
        new PasswordServiceHandler(this, passwordServiceName, dataFileFactory);
        // Unlike the other factories, this one also receives indexDirectory.
        new PFServiceFactory(this, indexDirectory, pfServiceName, dataFileFactory);
    }

    private void initTriggerServiceFactory(DataFileFactory dataFileFactory) {

        new TriggerServiceFactory(this, triggerServiceName, dataFileFactory);
    }

    /**
     * The FTP, SFTP and WebDAV resource factories are built before ResourceManagerService, which
     * gets the shared encrypted data file factory.
     */
    private void initResourceServiceFactory(DataFileFactory dataFileFactory) {
        new FtpResourceFactory(this);
        new SftpResourceFactory(this);
        new WebDavResourceFactory(this);
        new ResourceManagerService(this, resourceServiceName, dataFileFactory);
    }

    private void initSftpServiceFactory(DataFileFactory dataFileFactory) {
        // The handler is kept in a local so the algorithm tables can be filled in. It registers
        // one key exchange, thirteen ciphers, three MACs and two compression entries.
        SftpServiceHandler sftpServiceSetup =
                new SftpServiceHandler(this, sftpServiceName, dataFileFactory);
        // stringTable[3] is the second argument to the key exchange and to every AlgorithmSpec and
        // MessageFactory3 below.
        sftpServiceSetup.addKexAlgorithm(stringTable[26], new DhKeyExchangeHandler(DhKeyExchangeHandler.PRIME, DhKeyExchangeHandler.TWO, stringTable[3]), true);
        // The boolean flag is true only for the first two ciphers. The remaining eleven are
        // registered with false.
        sftpServiceSetup.addCipherAlgorithm(stringTable[20], new AlgorithmSpec(stringTable[11], stringTable[3], 16, 8), true);
        sftpServiceSetup.addCipherAlgorithm(stringTable[19], new AlgorithmSpec(stringTable[25], stringTable[3], 24, 8), true);
        sftpServiceSetup.addCipherAlgorithm(stringTable[16], new AlgorithmSpec(stringTable[10], stringTable[3], 32, 16), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[6], new AlgorithmSpec(stringTable[10], stringTable[3], 32, 16), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[23], new AlgorithmSpec(stringTable[22], stringTable[3], 32, 16), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[2], new AlgorithmSpec(stringTable[22], stringTable[3], 24, 16), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[18], new AlgorithmSpec(stringTable[22], stringTable[3], 16, 16), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[9], new AlgorithmSpec(stringTable[17], stringTable[3], 32, 16), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[15], new AlgorithmSpec(stringTable[17], stringTable[3], 24, 16), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[27], new AlgorithmSpec(stringTable[17], stringTable[3], 16, 16), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[5], new AlgorithmSpec(stringTable[1], stringTable[3], 16, 8), false);
        sftpServiceSetup.addCipherAlgorithm(stringTable[21], new AlgorithmSpec(stringTable[13], stringTable[3], 16, 8), false);
        // stringTable[4] names this cipher entry, the last MAC entry and the second compression
        // entry, so one name appears in three categories.
        sftpServiceSetup.addCipherAlgorithm(stringTable[4], new BlockCipherFactory2(), false);
        // Both digest-based MACs are registered with true. The NullCipherFactory entry on the
        // third MAC line uses false.
        sftpServiceSetup.addMacAlgorithm(stringTable[12], new MessageFactory3(stringTable[7], stringTable[3], 20), true);
        sftpServiceSetup.addMacAlgorithm(stringTable[8], new MessageFactory3(stringTable[24], stringTable[3], 16), true);
        sftpServiceSetup.addMacAlgorithm(stringTable[4], new NullCipherFactory(), false);
        // Both compression entries are registered with true.
        sftpServiceSetup.addCompressionAlgorithm(stringTable[14], new BufferFactory(), true);
        sftpServiceSetup.addCompressionAlgorithm(stringTable[4], new DefaultContextFactory(), true);
    }

    /**
     * Four guards are attached to this context. They are created inside initDomainManager, after
     * the service factories and before DomainManagerService.
     */
    private void initRestrictions() {
        new ServiceClassGuard(this);
        new ManagerAccessGuard(this);
        new SessionAccessGuard(this);
        new PermissionGuard(this);
    }

    private void start() throws Exception {
        // Failover starts before the StartApplicationRequest is fired. Management starts after
        // both timers, and license verification comes last.
        failoverService.start(this);
        new StartApplicationRequest(this).fire();
        startGcTimer();
        startMetronom();
        serverManagementService.start(this);
        licenseService.verifyLicense();
    }

    private void startGcTimer() {
        // Daemon timer, so it never keeps the JVM alive. The first run comes after 60000 ms and
        // later runs follow every 5000 ms. Timer.schedule uses fixed delay, so a late run pushes
        // back the runs after it.
        new Timer(true).schedule(new GarbageCollectTask(this), 60000, 5000L);
    }

    private void startMetronom() {
        // Daemon timer that runs CurrentTimeTask after 1000 ms and then every 1000 ms, with fixed
        // delay like the GC timer.
        new Timer(true).schedule(new CurrentTimeTask(this), 1000, 1000);
    }

    private void setShutdownHook() {
        // The hook thread wraps a ServerApplicationRunner holding this instance.
        // disposeApplication gives that runner access to the private dispose.
        Runtime.getRuntime().addShutdownHook(new Thread(new ServerApplicationRunner(this)));
    }

    private void dispose() {
        // Both events fire before any service is disposed, so listeners can still use the services
        // while handling them.
        new ApplicationStoppedEvent(this).fire();
        new ApplicationDisposedEvent(this).fire();
        jettyService.dispose();
        documentViewerService.dispose();
        keystoreService.dispose();
        accountQuotaService.dispose();
        searchingService.dispose();
        dbDriverService.dispose();
        licenseService.dispose();
        // Disposed last, because the files of the services disposed above were all created from
        // this factory.
        sourceFactory.dispose();
    }

    /**
     * Enciphers the file with a password, then wraps it with the shared XML codec.
     */
    private <T> DataFile<T> createDataFile(String filename, String password) throws Exception {
        DataSource dataSource = getTransactedSource(filename, password);
        return createDataFile(dataSource);
    }

    /**
     * Same as the password overload, but the transacted source is enciphered with an explicit key
     * and IV.
     */
    private <T> DataFile<T> createDataFile(String filename, byte[] key, byte[] iv) throws Exception {
        DataSource dataSource = getTransactedSource(filename, key, iv);
        return createDataFile(dataSource);
    }

    /**
     * Unencrypted variant: the file is read straight from the transacted source.
     */
    private <T> DataFile<T> createDataFile(String filename) throws Exception {
        DataSource dataSource = getTransactedSource(filename);
        return createDataFile(dataSource);
    }

    private <T> DataFile<T> createDataFile(DataSource dataSource) throws Exception {
        // A new codec pair is built for each file, so component files share no reader or writer
        // state.
        ComponentCodec<T> componentCodec = new ComponentCodec<T>(new XMLDataReader<T>(), new XMLDataWriter<T>());
        return new ComponentFile<T>(dataSource, componentCodec);
    }

    /**
     * Every DataSource created in this class starts here, so each file is resolved under
     * dataDirectory by the transacted factory.
     */
    private DataSource getTransactedSource(String filename) throws Exception {
        return sourceFactory.create(filename);
    }

    private DataSource getTransactedSource(String fileName, String password) throws Exception {
        // Wraps the plain transacted source, so encryption sits on top of the transaction layer
        // rather than beneath it.
        return EncipheredSource.createBlowfishSource(getTransactedSource(fileName), password);
    }

    private DataSource getTransactedSource(String fileName, byte[] key, byte[] iv) throws Exception {
        return EncipheredSource.createBlowfishSource(getTransactedSource(fileName), key, iv);
    }

    private void logServiceDenied(Service<EventContext> service) {
        // Returns early when CONFIG is disabled, which skips the String.format call entirely.
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }
        // The simple class name fills the format in stringTable[0]. For the quota service that is
        // "AccountQuotaService".
        String message = String.format(stringTable[0], service.getClass().getSimpleName());
        logger.log(Level.CONFIG, message);
    }

    /**
     * Disposes the given application; used by the shutdown task.
     */
    static void disposeApplication(ServerApplication application) {
        // A static bridge that lets code outside the class trigger the private dispose on a given
        // instance.
        application.dispose();
    }

    // First step of decoding a string constant.
    private static char[] toText(String raw) {
        // Works on a fresh char array, so the caller's string is never changed.
        char[] arr = raw.toCharArray();
        // Only a one-character input is masked here; longer input, or empty input, passes through
        // unchanged. The second step also masks index 0 with 5, so a single character ends up
        // masked with 36 ^ 5 = 33.
        if (arr.length == 1) {
            arr[0] ^= 36;
        }
        return arr;
    }

    // Second step of decoding a string constant: XOR with a repeating five-value key.
    private static String toText(char[] arr) {
        // The mask cycles by i % 5. For example, i = 7 gives 7 % 5 = 2 and mask 96. XOR undoes
        // itself, so running the same pass twice restores the input.
        for (int i = 0, length = arr.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 45;
                    break;
                default:
                    mask = 36;
                    break;
            }
            arr[i] ^= mask;
        }
        // Interned, so equal decoded constants end up as one shared String instance.
        return (new String(arr)).intern();
    }
}
