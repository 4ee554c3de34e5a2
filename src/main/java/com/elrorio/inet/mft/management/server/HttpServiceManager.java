/*
 * Manages HTTP storage services. On application init it reads the configuration files that
 * PrefixSuffixFilter accepts for the configured extension into one shared HttpConfiguration and a
 * default properties set. A service request with an HttpServiceDescriptor then resolves a
 * configuration for that event, builds an HttpService from it and binds the payload handlers to
 * it. The manager also answers descriptor, lookup, configuration and class-set events. Every
 * handler is synchronized on the manager, so an init and a service creation never interleave on
 * the shared configuration fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.ManageKeystoreHandler;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.UploadFormMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SearchMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.TaggedPropertiesFile;
import com.elrorio.util.serialization.xml.ByteArrayShell;
import com.elrorio.util.service.Service;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import com.elrorio.inet.mft.transport.web.storage.HttpService$Importer;
/**
 * Acts as handler for several event interfaces at once; bindEvents decides which event types the
 * context routes here.
 */
public class HttpServiceManager extends AbstractServiceFactory
    implements InitApplicationRequest.Handler,
                LogConfigurationHandler,
                ProcessEventHandler,
                ConfigurationEventHandler,
                ClassSetEventHandler {

    /**
     * Built once during class initialisation and used as the file name of the email handler's data
     * file inside each domain's store directory.
     */
    private static final String EMAIL_DATA_FILE = xorDecode(toXorChars(""));
    /**
     * Index 0 is logged for an unreadable configuration file and index 1 for a failed service
     * creation; index 2 is a format taking the extension and the directory, used when no
     * configuration file is found.
     */
    private static final String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    /**
     * Passed into each HttpConfiguration built on init.
     */
    private static final ByteArrayShell
        shell = new ByteArrayShell(xorDecode(toXorChars("")));

    /**
     * Creates only the email handler's data file and is kept apart from the factory given to the
     * superclass.
     */
    private final DataFileFactory fileFactory;
    private final String configDirectory;
    private final String configFileExtension;

    /**
     * Stays null until an init finds at least one matching file; defaultProperties can stay null
     * even then if every file fails to load.
     */
    private HttpConfiguration configuration;
    private TaggedProperties defaultProperties;

    public HttpServiceManager(EventContext context, String name, DataFileFactory factory, DataFileFactory fileFactory,
        String configDirectory, String configFileExtension) {
        super(context, name, factory);
        Assert.notNull(fileFactory);
        this.fileFactory = fileFactory;
        Assert.isValidString(configDirectory);
        this.configDirectory = configDirectory;
        Assert.isValidString(configFileExtension);
        this.configFileExtension = configFileExtension;
        // Binding runs after all fields are set, so an event delivered as soon as this manager is
        // registered finds the directory and extension in place.
        bindEvents();
    }

    public synchronized void handle(InitApplicationRequest request) {
        // listFiles returns null when the directory is missing or unreadable, and that takes the
        // error branch just like an empty match.
        File[] files = new File(configDirectory).listFiles(new PrefixSuffixFilter(configFileExtension));
        List props = CollectionTools.newLinkedList();
        if (files == null || files.length == 0) {
            // On error, the previous configuration and default properties stay as they were.
            request.setError(new Exception(String.format(messages[2], configFileExtension, configDirectory)));
        } else {
            // Files that fail to read are logged and skipped, so propArray may be shorter than
            // files or even empty.
            for (File file : files) {
                loadPropertiesFile(file, props);
            }
            TaggedProperties[] propArray = (TaggedProperties[]) props.toArray(new TaggedProperties[props.size()]);
            // Each successful init replaces the old configuration, and the fixed arguments apply
            // to every service built from it later.
            configuration =
                new HttpConfiguration(propArray, shell, null, 600000L, "", true, true, true, true, true, false, false,
                    new Form[0]);

            // Falls back to the first loaded set, or to null when nothing loaded.
            defaultProperties = selectDefaultProperties(
                propArray,
                propArray.length > 0 ? propArray[0] : null
            );
        }
    }

    public synchronized void handle(ServiceRequestEvent event) {
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            // Throws PermissionException, which is caught below and answered with
            // AccessDeniedResponse instead of a service.
            requestPermission(event, HttpService.class);
            HttpServiceDescriptor descriptor = (HttpServiceDescriptor) event.getDescriptor();

            // The local variable shadows the field: the per-event result is used for this service
            // only, and the field is not reassigned.
            HttpConfiguration configuration =
                (HttpConfiguration) resolveConfigurationFor(event, HttpConfiguration.class, this.configuration);
            configuration.correctLanguages(defaultProperties);

            HttpServiceSettings settings = HttpServiceSettings.create(configuration, descriptor);

            // The settings serve as the importer the new service is built from.
            HttpService service = createHttpService(event.getOwner(), settings);
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, messages[1], t);
            event.setFailure(new ErrorResponse(t));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        // Uses an exact class match, so subclasses of HttpService are ignored here.
        if (!isHttpService(event.getService())) {
            return;
        }

        HttpService service = (HttpService) event.getService();
        // The service exports its state into fresh default settings, and those settings then yield
        // the descriptor.
        HttpServiceSettings settings = HttpServiceSettings.createDefault();
        service.export(settings);
        event.setDescriptor(settings.getDescriptor());
    }

    public synchronized void handle(ServiceLookupRequest request) {
        denyPermission(request, HttpServiceDescriptor.class, HttpService.class);
    }

    public synchronized void handle(ConfigurationEvent3 event) {
        // Adds the manager-wide configuration as it is, which is null before a successful init.
        event.addConfiguration(configuration);
    }

    public synchronized void handle(ConfigurationEvent2 event) {
        // Unlike ConfigurationEvent3, this first resolves the configuration for the event's
        // domain.
        event.addConfiguration(resolveConfiguration(event.getDomain(), this.configuration));
    }

    public synchronized void handleConfigurationEvent(ConfigurationEvent event) {
        applyConfiguration(event, HttpConfiguration.class);
    }

    public synchronized void handleClassSetEvent(ClassSetEvent event) {
        event.addClass(HttpService.class);
    }

    @Override
    protected void bindEvents() {
        // Superclass bindings come first, then the five event types this class adds.
        super.bindEvents();
        context.bind(InitApplicationRequest.class, this);
        context.bind(ConfigurationEvent3.class, this);
        context.bind(ConfigurationEvent2.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ClassSetEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares with getClass equality rather than instanceof, so descriptor subclasses are not
        // supported.
        return HttpServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isHttpService(Service service) {
        return HttpService.class.equals(service.getClass());
    }

    private HttpService createHttpService(Domain domain, HttpService$Importer importer)
        throws Exception {
        // Every handler below is bound for PayloadEvent2, 26 in all.
        HttpService service = new HttpService(domain, importer);
        try {
            service.bind(PayloadEvent2.class, new ManageAccountHandler());
            service.bind(PayloadEvent2.class, new ManageUsersHandler());
            service.bind(PayloadEvent2.class, new ManageVirtualPathsHandler());
            service.bind(PayloadEvent2.class, new ChangePasswordHandler());
            service.bind(PayloadEvent2.class, new CwdMessageHandler());
            service.bind(PayloadEvent2.class, new DeleteMessageHandler());
            service.bind(PayloadEvent2.class, new DownloadMessageHandler());
            service.bind(PayloadEvent2.class, new ListMessageHandler());
            service.bind(PayloadEvent2.class, new LogoutHandler());
            service.bind(PayloadEvent2.class, new MakeDirMessageHandler());
            service.bind(PayloadEvent2.class, new RenameMessageHandler());
            service.bind(PayloadEvent2.class, new UploadMessageHandler());
            service.bind(PayloadEvent2.class, new SwitchUiMessageHandler());
            service.bind(
                PayloadEvent2.class,
                new EmailFileMessageHandler(domain, fileFactory.create(new File(openStore(domain, true).getDirectory(), EMAIL_DATA_FILE).getPath()))
            );
            service.bind(PayloadEvent2.class, new DocumentViewerMessageHandler());
            service.bind(PayloadEvent2.class, new UploadFormMessageHandler());
            service.bind(PayloadEvent2.class, new ManageKeystoreHandler());
            service.bind(PayloadEvent2.class, new SearchMessageHandler());
            // From here on, each handler receives the domain in its constructor.
            service.bind(
                PayloadEvent2.class,
                new com.elrorio.inet.mft.transport.UserConnectionEventHandler(domain)
                );
            service.bind(PayloadEvent2.class,
                new com.elrorio.inet.mft.transport.ConfigMsgHandler(domain)
            );
            service.bind(
                PayloadEvent2.class,
                new com.elrorio.inet.mft.transport.CommandEventHandler(domain)
                );
            service.bind(
                PayloadEvent2.class,
                new com.elrorio.inet.mft.transport.UserSessionEventHandler(domain)
                );
            service.bind(
                PayloadEvent2.class,
                new com.elrorio.inet.mft.transport.FileTransferEventHandler(domain)
                );
            service.bind(
                PayloadEvent2.class,
                new com.elrorio.inet.mft.transport.ShareMsgHandler(domain)
            );
            service.bind(
                PayloadEvent2.class,
                new com.elrorio.inet.mft.security.PasswordChangeHandler(domain)
            );
            service.bind(
                PayloadEvent2.class,
                new com.elrorio.inet.mft.transport.QuotaMsgHandler(domain)
            );
        } catch (IOException e) {
            // Destroys the partly bound service so a failed creation does not leave it alive, then
            // rethrows to handle(ServiceRequestEvent), which reports ErrorResponse.
            service.destroy();
            throw e;
        }
        return service;
    }

    private void loadPropertiesFile(File file, List<TaggedProperties> props) {
        try {
            TaggedPropertiesFile export = new TaggedPropertiesFile(new FileSource(file));
            // Appends one TaggedProperties set per file, in the order listFiles returned them.
            props.add(export.read());
        } catch (IOException e) {
            // Logging instead of rethrowing keeps one bad file from aborting init.
            logger.log(
                Level.WARNING,
                messages[0],
                e
            );
        }
    }

    // Prefers the properties set with an empty tag, otherwise returns the given fallback.
    private TaggedProperties selectDefaultProperties(TaggedProperties[] props, TaggedProperties defaultProp) {
        // For tags "a", "", "b" the second set is returned; for "a", "b" the fallback is returned,
        // which the caller passes as the first element.
        for (TaggedProperties prop : props) {
            if ("".equals(prop.getTag())) {
                return prop;
            }
        }
        return defaultProp;
    }

    /**
     * toCharArray gives a new array, so the caller's string is untouched. Only a one-character
     * value is XORed with the quote character here; longer and empty values pass through
     * unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\'';
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Keys repeat every five indexes: 102, 56, 107, 96, then the quote character. Index 7 uses
        // 107 because 7 % 5 = 2.
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = '\'';
            }
            // The XOR changes the passed array in place.
            chars[i] ^= key;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
