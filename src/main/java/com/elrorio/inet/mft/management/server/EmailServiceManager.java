/*
 * Keeps the email service configuration and a Properties set. Each is read from its DataFile at
 * construction, or taken from built-in defaults when reading is not allowed. For every domain
 * reported by ServiceStateEvent, it answers named permission requests, sends emails for error and
 * connection-info events, and supplies string parameters from the properties. Client sessions can
 * fetch the current values or store new ones. Storing writes both files, swaps the volatile fields
 * and fires an EmailConfigEvent. Event handlers copy the volatile configuration into a local
 * first, so each event works from one configuration object.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.ConfigEventHandler;
import com.elrorio.inet.mft.ConnectionInfoEvent;
import com.elrorio.inet.mft.EntryEventHandler;
import com.elrorio.inet.mft.ErrorEvent2;
import com.elrorio.inet.mft.NamedPermissionRequest;
import com.elrorio.inet.mft.ValueEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StringParameterEvent;
import com.elrorio.inet.mft.common.StringParameterHandler;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

public class EmailServiceManager extends ManagerService implements DomainEventHandler, EntryEventHandler, ValueEventHandler,
        ConfigEventHandler, StringParameterHandler, ConnectionEventHandler3, ServiceEventHandler,
        GetEmailServiceConfigurationMsg$Handler, SetEmailServiceConfigurationMsg$Handler {

    /**
     * Fallback returned by loadConfiguration when the configuration file may not be read. This one
     * instance is shared by all managers.
     */
    private static final EmailServiceConfiguration defaultConfiguration = new EmailServiceConfiguration("", 25, "", "", "", "",
            "", "", "", false, false);
    /**
     * Fallback returned by loadProperties. It is filled once at class load with keys and values
     * built through toXorChars and xorDecode.
     */
    private static final Properties defaultProperties = new Properties();
    static {
        defaultProperties.setProperty(xorDecode(toXorChars("")), "");
        defaultProperties.setProperty(xorDecode(toXorChars("")), "");
        defaultProperties.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        defaultProperties.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        defaultProperties.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        defaultProperties.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        defaultProperties.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
        defaultProperties.setProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    }

	/**
	 * Registered on every client session in handle(PayloadEvent2). Besides the get and set
	 * messages, this includes EmailServiceConfigurationMsg, which is the reply type.
	 */
	private static final ManagerMsgAssembler[] assemblers = {
	    new GetEmailServiceConfigurationMsg$Assembler(),
        new EmailServiceConfigurationMsg$Assembler(),
        new SetEmailServiceConfigurationMsg$Assembler()
	};
	
	private final DataFile configurationFile;
	private final DataFile propertiesFile;
	
	/**
	 * Both fields are replaced only by the set handler. They are volatile so the handlers that
	 * read them without locking see the latest values.
	 */
	private volatile EmailServiceConfiguration configuration;
	private volatile Properties properties;

	/**
	 * Index 1 is logged at startup, index 0 when sending an email fails, and index 2 is sent to
	 * the client as the error text when storing fails.
	 */
	private static final String[] logMessages = new String[]{
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};

    /**
     * Both files are read before any listener is registered. If reading throws IOException, the
     * constructor fails before this manager can receive events.
     */
    public EmailServiceManager(EventContext context, DataFile configurationFile, DataFile propertiesFile)
            throws IOException {
        super(context);
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        this.configuration = loadConfiguration();

        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        this.properties = loadProperties();

        log.log(Level.INFO, logMessages[1]);
        registerListeners();
    }

	/**
	 * Binds the four domain events handled by the on... methods below to this manager.
	 */
	public void handle(ServiceStateEvent event) {
		Domain domain = event.getPayload();
		domain.bind(NamedPermissionRequest.class, this);
		domain.bind(ErrorEvent2.class, this);
		domain.bind(ConnectionInfoEvent.class, this);
		domain.bind(StringParameterEvent.class, this);
	}

	/**
	 * The name is always set to the configured sender. Permission is granted only when ad hoc
	 * transfer is enabled.
	 */
	public void onPermissionRequest(NamedPermissionRequest permissionRequest) {
        EmailServiceConfiguration emailConfig = configuration;
		permissionRequest.setName(emailConfig.getSender());
		permissionRequest.setGranted(emailConfig.isEnableAdHocTransfer());
	}

	/**
	 * Ignored while the service is disabled. setHandled is reached only after execute returns, so
	 * a failed send leaves the event unmarked and is logged with logMessages[0].
	 */
	public void onErrorEvent(ErrorEvent2 errorEvent) {
        EmailServiceConfiguration emailConfig = configuration;
		if(!emailConfig.isEnabled()) return;
		
		try {
			SendEmailAction action = createEmailAction(errorEvent, emailConfig);
			action.execute(new Domain("", ""), "");
			errorEvent.setHandled();
		}
		catch(Exception e) {
			log.log(Level.WARNING, logMessages[0], e);
		}
	}

	/**
	 * Needs both the enabled flag and ad hoc transfer. Otherwise it follows the same send, mark
	 * and log pattern as onErrorEvent.
	 */
	public void onConnectionInfoEvent(ConnectionInfoEvent connEvent) {
        EmailServiceConfiguration emailConfig = configuration;
        if (!emailConfig.isEnabled() || !emailConfig.isEnableAdHocTransfer()) {
            return;
        }

        try {
            SendEmailAction action = createEmailAction(connEvent, emailConfig);
            action.execute(new Domain("", ""), "");
            connEvent.setHandled();
        } catch (Exception e) {
            log.log(Level.WARNING, logMessages[0], e);
        }
    }

	/**
	 * Answers from the current properties. A name with no entry yields null from
	 * Properties.getProperty.
	 */
	public void onStringParameter(StringParameterEvent paramEvent) {
		String name = paramEvent.getName();
		String value = properties.getProperty(name);
		paramEvent.setValue(value);
	}

	public void handle(PayloadEvent2 event) {
		ClientSessionContext session = event.getPayload();
		session.bind(GetEmailServiceConfigurationMsg.class, this);
		session.bind(SetEmailServiceConfigurationMsg.class, this);
		registerAssemblers(session, assemblers);
	}

	/**
	 * Hands the current configuration and properties to whoever fired the event.
	 */
	public void onServiceEvent(EmailConfigurationEvent configEvent) {
		configEvent.setValues(configuration, properties);
	}
	
	/**
	 * Replies with the values current at this moment and is not synchronized; it reads the
	 * volatile fields directly.
	 */
	public void handle(GetEmailServiceConfigurationMsg msg) {
		EmailServiceConfigurationMsg response = new EmailServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration, properties);
		response.send();
		msg.setHandled();
	}

	/**
	 * Synchronized so that two stores do not interleave their writes and field swaps. The
	 * configuration file is written first, then the properties file. The fields change only after
	 * both writes return, so a throw leaves the in-memory values as they were. Any throwable
	 * becomes an error reply carrying logMessages[2] and the exception text, and the message is
	 * marked handled in every case.
	 */
	public synchronized void handle(SetEmailServiceConfigurationMsg msg) {
		try {
			// This local shadows the field, which is why the assignments below use this.
			EmailServiceConfiguration configuration = msg.getConfiguration();
			this.configurationFile.write(configuration);
			Properties properties = msg.getProperties();
			this.propertiesFile.write(properties);
			
			this.configuration = configuration;
			this.properties = properties;
			
			// Fired only after the fields are swapped, so listeners receive the newly stored
			// values.
			EmailConfigEvent configEvent = new EmailConfigEvent(context, this.configuration, this.properties);
			configEvent.fire();
			sendOk(msg.getSession(), msg.getId());
		}
		catch(Throwable e) {
		    sendError(msg.getSession(), msg.getId(), logMessages[2], e.toString());
		}
		finally {
			msg.setHandled();
		}
	}

	/**
	 * When readAllowed is false, the shared default is returned. Otherwise the cast assumes the
	 * file holds an EmailServiceConfiguration.
	 */
	private EmailServiceConfiguration loadConfiguration() throws IOException {
		return configurationFile.readAllowed() ? (EmailServiceConfiguration)configurationFile.read() : defaultConfiguration;
	}

	/**
	 * Same pattern as loadConfiguration, falling back to the shared defaultProperties.
	 */
	private Properties loadProperties() throws IOException {
		return propertiesFile.readAllowed() ? (Properties)propertiesFile.read() : defaultProperties;
	}
	
	/**
	 * Binds the three context-level events that drive per-domain wiring, per-session wiring and
	 * configuration queries.
	 */
	private void registerListeners() {
		context.bind(ServiceStateEvent.class, this);
		context.bind(PayloadEvent2.class, this);
		context.bind(EmailConfigurationEvent.class, this);
	}
	
	/**
	 * Server, credential and key settings come from the configuration, and the addressing comes
	 * from the event. From is the event's session id when StringTools.isValidString accepts it,
	 * otherwise the configured sender. To, subject and body are taken from the client name, remote
	 * host and remote path.
	 */
	private SendEmailAction createEmailAction(ErrorEvent2 errorEvent, EmailServiceConfiguration config) {
		SendEmailAction emailAction = new SendEmailAction();
		emailAction.setHostname(config.getHost());
		emailAction.setPort(config.getPort());
		emailAction.setConnectionType(config.getConnectionType());
		emailAction.setUsername(config.getUsername());
		emailAction.setPassword(config.getPassword());
		emailAction.setPublicEncryptionKey(config.getEncryptionKeyAlias());
		emailAction.setPrivateSigningKey(config.getSigningKeyAlias());
		emailAction.setFrom(StringTools.isValidString(errorEvent.getSessionId()) ? errorEvent.getSessionId() : config.getSender());
		emailAction.setTo(errorEvent.getClientName());
		emailAction.setSubject(errorEvent.getRemoteHost());
		emailAction.setBody(errorEvent.getRemotePath());
        emailAction.setDebugFile(config.getDebugFile());
        return emailAction;
	}

	/**
	 * Same mapping as the ErrorEvent2 overload, reading the same getters from a
	 * ConnectionInfoEvent.
	 */
	private SendEmailAction createEmailAction(ConnectionInfoEvent connEvent, EmailServiceConfiguration config) {
		SendEmailAction emailAction = new SendEmailAction();
		emailAction.setHostname(config.getHost());
		emailAction.setPort(config.getPort());
		emailAction.setConnectionType(config.getConnectionType());
		emailAction.setUsername(config.getUsername());
		emailAction.setPassword(config.getPassword());
		emailAction.setPublicEncryptionKey(config.getEncryptionKeyAlias());
		emailAction.setPrivateSigningKey(config.getSigningKeyAlias());
		emailAction.setFrom(StringTools.isValidString(connEvent.getSessionId()) ? connEvent.getSessionId() : config.getSender());
		emailAction.setTo(connEvent.getClientName());
		emailAction.setSubject(connEvent.getRemoteHost());
		emailAction.setBody(connEvent.getRemotePath());
		emailAction.setDebugFile(config.getDebugFile());
		return emailAction;
	}
	/**
	 * Only a one-char input is XORed here, with 0x66. xorDecode then applies its index-0 key,
	 * 0x37, to that same char.
	 */
	private static char [] toXorChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x66);
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by index mod 5: 0x37, 0x09, 0x25, 0x32, then 0x66.
	 * For example, index 9 gives 9 % 5 = 4, so key 0x66. The result is interned.
	 */
	private static String xorDecode(char [] chars) {
		for(int i = 0, n=chars.length;i<n;i++) {
			switch (i % 5) {
				case 0: {
					chars[i] = (char)(chars[i] ^ 0x37);
					break;
				}
				case 1: {
					chars[i] = (char)(chars[i] ^ 0x09);
					break;
				}
				case 2: {
					chars[i] = (char)(chars[i] ^ 0x25);
					break;
				}
				case 3: {
					chars[i] = (char)(chars[i] ^ 0x32);
					break;
				}
				default: {
					chars[i] = (char)(chars[i] ^ 0x66);
				}
			}
		}
		return new String(chars).intern();
	}
}
