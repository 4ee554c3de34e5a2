/*
 * Builds and describes WebDAV services from configuration files. On application start it reads
 * every file in the configured directory that matches the name pattern, then builds a shared
 * WebDavConfiguration and picks the default language properties. Later service requests use that
 * state: the handler checks the descriptor type and permission and resolves the configuration for
 * the request. It then creates a WebDavService with its message handlers bound. Because the other
 * handlers read configuration and languageProperties, the InitApplicationRequest must be handled
 * first. Every handler is synchronized on the instance, so these reads and the init writes do not
 * interleave.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.ManageKeystoreHandler;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConfigMsgHandler;
import com.elrorio.inet.mft.transport.FileTransferEventHandler;
import com.elrorio.inet.mft.transport.QuotaMsgHandler;
import com.elrorio.inet.mft.transport.ShareMsgHandler;
import com.elrorio.inet.mft.transport.UserConnectionEventHandler;
import com.elrorio.inet.mft.transport.UserSessionEventHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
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

import com.elrorio.inet.mft.transport.web.storage.WebDavService$Importer;
public class WebDavServiceHandler extends AbstractServiceFactory
	implements InitApplicationRequest.Handler, LogConfigurationHandler, ProcessEventHandler, ConfigurationEventHandler,
			ClassSetEventHandler {

	/**
	 * One static shell is passed to every WebDavConfiguration built by any instance.
	 */
	private static final ByteArrayShell xmlShell = new ByteArrayShell(decodeString(toDecodeChars("")));

	private final String configDirectory;
	private final String fileNamePattern;
	/**
	 * Both stay null until handle(InitApplicationRequest) succeeds with at least one matching
	 * file.
	 */
	private WebDavConfiguration configuration;
	private TaggedProperties languageProperties;

	/**
	 * Index 0 is the log message for a failed service creation, 1 for an unreadable file, and 2 a
	 * format taking the pattern and the directory.
	 */
	private static final String[] encodedStrings = { decodeString(toDecodeChars("")),
			decodeString(toDecodeChars("")), decodeString(toDecodeChars("")) };

	public WebDavServiceHandler(EventContext eventContext, String serviceClassName,
			DataFileFactory dataFileFactory, String _configDirectory, String _fileNamePattern) {
		// Both strings are assigned before bindEvents, so handlers bound there never see unset
		// fields.
		super(eventContext, serviceClassName, dataFileFactory);
		Assert.isValidString(_configDirectory);
		configDirectory = _configDirectory;
		Assert.isValidString(_fileNamePattern);
		fileNamePattern = _fileNamePattern;
		bindEvents();
	}

	public synchronized void handle(InitApplicationRequest request) {
		File configDir = new File(configDirectory);
		// listFiles returns null when the directory is missing or cannot be read, and that case
		// shares the error path with finding no files.
		File[] files = configDir.listFiles(new PrefixSuffixFilter(fileNamePattern));
		List<TaggedProperties> propertiesList = CollectionTools.newLinkedList();
		if ((files == null) || (files.length == 0)) {
			// The request gets an error and the fields keep their previous values, so later
			// service requests run against a null configuration.
			request.setError(new Exception(String.format(encodedStrings[2], fileNamePattern,
					configDirectory)));
		} else {
			for (File file : files) {
				// Unreadable files are logged and skipped, so the array can end up shorter than
				// the file list, or even empty.
				loadPropertiesFile(file, propertiesList);
				if (AbstractServiceFactory.instanceCount != 0) {
					break;
				}
			}
			TaggedProperties[] array = propertiesList.toArray(new TaggedProperties[propertiesList
					.size()]);
			// Replaces any earlier configuration with one built from all properties that were
			// read.
			configuration = new WebDavConfiguration(array, xmlShell, true, "", true, true, false);
			// The fallback is the first entry read, or null when nothing could be read.
			// selectDefaultProperties replaces it with the first entry whose tag matches its
			// literal.
			languageProperties = selectDefaultProperties(array, (array.length > 0) ? array[0]
					: null);
		}
	}

	public synchronized void handle(ServiceRequestEvent event) {
		// Requests for other descriptor types are left for other factories.
		if (!supports(event.getDescriptor())) {
			return;
		}

		try {
			// A PermissionException here skips creation, and the event fails with
			// AccessDeniedResponse instead of an error.
			requestPermission(event, WebDavService.class);
			WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor) event.getDescriptor();
			// The event may supply its own configuration; the shared one from init is passed in as
			// the fallback.
			WebDavConfiguration _configuration = (WebDavConfiguration) resolveConfigurationFor(event, WebDavConfiguration.class,
					configuration);
			// Checks the resolved configuration against the default language properties chosen at
			// init.
			_configuration.correctLanguages(languageProperties);
			WebDavSettingsAdapter settingsAdapter = WebDavSettingsAdapter.create(_configuration,
					descriptor);
			Service service = createService(event.getOwner(), settingsAdapter);
			event.setService(service);
		} catch (PermissionException e) {
			event.setFailure(new AccessDeniedResponse());
		} catch (Throwable e) {
			logger.log(Level.WARNING, encodedStrings[0], e);
			event.setFailure(new ErrorResponse(e));
		}
	}

	public synchronized void handle(ServiceDescriptorEvent2 event) {
		// Uses an exact class match, so services of any other class are ignored.
		if (!isWebDavService(event.getService())) {
			return;
		}

		WebDavService service = (WebDavService) event.getService();

		// The service exports its settings into an empty adapter, and the adapter's descriptor is
		// handed back on the event.
		WebDavSettingsAdapter settingsAdapter = WebDavSettingsAdapter.createEmpty();
		service.export(settingsAdapter);
		event.setDescriptor(settingsAdapter.getDescriptor());
	}

	public synchronized void handle(ServiceLookupRequest lookup) {
		denyPermission(lookup, WebDavServiceDescriptor.class, WebDavService.class);
	}

	public synchronized void handle(ConfigurationEvent3 event) {
		event.addConfiguration(configuration);
	}

	public synchronized void handle(ConfigurationEvent2 event) {
		// Unlike ConfigurationEvent3, which gets the shared configuration, this adds the one
		// resolved for the event's domain.
		event.addConfiguration(resolveConfiguration(event.getDomain(), configuration));
	}

	public synchronized void handleConfigurationEvent(ConfigurationEvent event) {
		applyConfiguration(event, WebDavConfiguration.class);
	}

	public synchronized void handleClassSetEvent(ClassSetEvent event) {
		event.addClass(WebDavService.class);
	}

	@Override
	protected void bindEvents() {
		// Adds the five event types this factory handles on top of the bindings made by the
		// superclass.
		super.bindEvents();
		context.bind(InitApplicationRequest.class, this);
		context.bind(ConfigurationEvent3.class, this);
		context.bind(ConfigurationEvent2.class, this);
		context.bind(ConfigurationEvent.class, this);
		context.bind(ClassSetEvent.class, this);
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// Exact class comparison: a subclass of WebDavServiceDescriptor is not supported.
		return WebDavServiceDescriptor.class.equals(descriptor.getClass());
	}

	private boolean isWebDavService(Service service) {
		return WebDavService.class.equals(service.getClass());
	}

	/**
	 * Two handler sets are built. One is bound for ordinary payload events, the other for applet
	 * session events. Each set gets its own UserConnectionEventHandler.
	 */
	private WebDavService createService(Domain domain, WebDavService$Importer importer) {
		WebDavService service = new WebDavService(domain, importer);
		service.bind(PayloadEvent2.class, new CopyMsgHandler());
		service.bind(PayloadEvent2.class, new DeleteMsgHandler());
		service.bind(PayloadEvent2.class, new GetMsgHandler());
		service.bind(PayloadEvent2.class, new MkcolMsgHandler());
		service.bind(PayloadEvent2.class, new MoveMsgHandler());
		service.bind(PayloadEvent2.class, new OptionsMsgHandler());
		service.bind(PayloadEvent2.class, new PropfindMsgHandler());
		service.bind(PayloadEvent2.class, new ProppatchMsgHandler());
		service.bind(PayloadEvent2.class, new PutMsgHandler());
		service.bind(PayloadEvent2.class, new UserConnectionEventHandler(domain));

		// applet session events bindings
		service.bindAppletSessionEvent(PayloadEvent2.class, new SwitchUiMsgHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new AppletUiMsgHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new RefreshMsgHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new UserConnectionEventHandler(domain));
		service.bindAppletSessionEvent(PayloadEvent2.class, new LogoutHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new DocumentViewerMessageHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new ManageAccountHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new ManageUsersHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new ManageVirtualPathsHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new ChangePasswordHandler());
		service.bindAppletSessionEvent(PayloadEvent2.class, new ManageKeystoreHandler());
		// bound both as a regular and as an applet session handler
		ConfigMsgHandler configMsgHandler = new ConfigMsgHandler(domain);
		service.bind(PayloadEvent2.class, configMsgHandler);
		service.bindAppletSessionEvent(PayloadEvent2.class, configMsgHandler);
		service.bind(PayloadEvent2.class, new CommandEventHandler(domain));
		service.bind(PayloadEvent2.class, new UserSessionEventHandler(domain));
		service.bind(PayloadEvent2.class, new FileTransferEventHandler(domain));
		// As with ConfigMsgHandler, one ShareMsgHandler instance serves both sets.
		ShareMsgHandler shareMsgHandler = new ShareMsgHandler(domain);
		service.bind(PayloadEvent2.class, shareMsgHandler);
		service.bindAppletSessionEvent(PayloadEvent2.class, shareMsgHandler);
		service.bindAppletSessionEvent(PayloadEvent2.class, new PasswordChangeHandler(domain));
		service.bind(PayloadEvent2.class, new QuotaMsgHandler(domain));

		return service;
	}

	/**
	 * Only IOException is caught, so one unreadable file is logged and left out without stopping
	 * init; other exceptions reach the init handler.
	 */
	private void loadPropertiesFile(File _file, List<TaggedProperties> list) {
		try {
			TaggedPropertiesFile propertiesFile = new TaggedPropertiesFile(
					new FileSource(_file));
			list.add(propertiesFile.read());
		} catch (IOException e) {
			logger.log(Level.WARNING, encodedStrings[1], e);
		}
	}

	/**
	 * Returns the first entry whose tag equals the literal, or the given fallback if none matches.
	 * For example, with tags a and the literal, the second entry wins.
	 */
	private TaggedProperties selectDefaultProperties(TaggedProperties[] propertiesList,
			TaggedProperties defaultValue) {
		for (TaggedProperties properties : propertiesList) {
			if ("".equals(properties.getTag())) {
				defaultValue = properties;
				break;
			}
			if (AbstractServiceFactory.instanceCount != 0) {
				break;
			}
		}
		return defaultValue;
	}

	/**
	 * Only a one-character input is XORed here, before decodeString runs.
	 */
	private static char[] toDecodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 'c');
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5 and interns the result.
	 */
	private static String decodeString(char[] value) {
		int len = value.length;
		for (int i = 0; i < len; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 'd';
				break;
			case 1:
				mask = 46;
				break;
			case 2:
				mask = 'l';
				break;
			case 3:
				mask = 'q';
				break;
			default:
				mask = 'c';
			}
			value[i] = (char) (value[i] ^ mask);
		}
		return new String(value).intern();
	}
}
