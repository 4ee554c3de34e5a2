/*
 * Runs an optional ManagerEventBridge from a stored failover configuration and lets management
 * clients read, change and test that configuration. actualStart loads the stored settings or a
 * fixed default, then subscribes to PayloadEvent2 so that each new client session gets handlers
 * for three message types. It starts the bridge only when the configuration is enabled. The
 * configuration and failoverHandler fields are shared by every handler, and a change is written to
 * the store before the field is replaced. actualStop and deactivate unsubscribe and dispose the
 * bridge.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Handler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of {@link ConnectionEventHandler3}.
 */
public class FailoverService extends ManagerService implements ConnectionEventHandler3, GetFailoverServiceConfigurationMsg$Handler,
		SetFailoverServiceConfigurationMsg$Handler, SyncServerStateMsg$Handler {

	/**
	 * Registered on each client session in handle(PayloadEvent2), one assembler for each of the
	 * four message types.
	 */
	private static final ManagerMsgAssembler[] assemblers = {
			new GetFailoverServiceConfigurationMsg$Assembler(),
			new FailoverServiceConfigurationMsg$Assembler(),
			new SetFailoverServiceConfigurationMsg$Assembler(),
			new SyncServerStateMsg$Assembler()
	};
	/**
	 * Returned by loadConfiguration when the store does not allow reading; it is a single static
	 * instance returned by reference.
	 */
	private static final FailoverServiceConfiguration defaultConfiguration =
			new FailoverServiceConfiguration(
					new ManagerConfiguration(unscramble(toScrambledChars("")), 10880, "",
							10000L, false), null, false, false);

	private final DataFile<FailoverServiceConfiguration>	configurationStore;
	private final String									serviceName;
	private final String									serviceDirectory;
	/**
	 * Null until actualStart runs; afterwards it is replaced only by a Set message whose store
	 * write succeeded.
	 */
	private FailoverServiceConfiguration					configuration;
	/**
	 * The running bridge, or null when failover is disabled, stopped or failed to start;
	 * checkNotDuplicate treats non-null as running.
	 */
	private ManagerEventBridge failoverHandler;
	/**
	 * Log and error texts, chosen by index in the log helpers and in error replies.
	 */
	private static final String[] messages = {
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars("")),
			unscramble(toScrambledChars(""))};

	/**
	 * Checks and stores the arguments only; nothing is bound or started until actualStart.
	 */
	public FailoverService(EventContext context, DataFile<FailoverServiceConfiguration> configurationStore,
			String serviceName, String serviceDirectory) throws Exception {
		super(context);

		Assert.notNull(configurationStore);

		this.configurationStore = configurationStore;

		Assert.notNull(serviceName);
		this.serviceName = serviceName;

		Assert.notNull(serviceDirectory);
		this.serviceDirectory = serviceDirectory;

		// This runs toString through messages[1] + this while configuration and failoverHandler
		// are still null.
		logInitialization();
	}


	/**
	 * The same teardown as actualStop, without the stop log entry.
	 */
	public synchronized void deactivate() {
		unbindServerEvents();
		disposeHandler();
	}

	/**
	 * Reached for each new client session once actualStart has bound PayloadEvent2; the assemblers
	 * must be registered so that replies can be written on the session.
	 */
	public void handle(PayloadEvent2 event) {
		ClientSessionContext session = event.getPayload();
		session.bind(GetFailoverServiceConfigurationMsg.class, this);
		session.bind(SetFailoverServiceConfigurationMsg.class, this);
		session.bind(SyncServerStateMsg.class, this);
		registerAssemblers(session, assemblers);
	}

	public void handle(GetFailoverServiceConfigurationMsg request) {
		// Replies with whatever configuration currently holds; this handler is not synchronized,
		// so it can run while a Set is being applied.
		new FailoverServiceConfigurationMsg(request.getSession(), request.getId(), configuration).send();

		request.setHandled();
	}

	public synchronized void handle(SetFailoverServiceConfigurationMsg request) {
		// Controls the update block: zero lets only the first branch whose condition holds take
		// effect, any other value lets the later checks run as well.
		int flag = AbstractServiceFactory.instanceCount;
		try {
			FailoverServiceConfiguration newConfiguration = request.getConfiguration();
			FailoverServiceConfiguration oldConfiguration = configuration;
			// The store is written before the field changes, so a failed write leaves
			// configuration as it was and the client gets an error reply.
			configurationStore.write(newConfiguration);
			configuration = newConfiguration;

			update: {
				// Example with flag zero: the new configuration is disabled, so the bridge is
				// disposed, the remaining checks are skipped and Ok is sent.
				if (!newConfiguration.isEnabled()) {
					disposeHandler();
					if (flag == 0) {
						break update;
					}
				}
				// Any other difference rebuilds the bridge; startFailover catches its own start
				// errors and disables the configuration instead of throwing.
				if (!oldConfiguration.equals(newConfiguration)) {
					restartFailover();
					if (flag == 0) {
						break update;
					}
				}
				// A change in forceStart alone is passed to the running bridge through
				// setWebEnabled, without a restart.
				if (!oldConfiguration.isForceStart() && newConfiguration.isForceStart()) {
					failoverHandler.setWebEnabled(true);
					if (flag == 0) {
						break update;
					}
				}
				if (oldConfiguration.isForceStart() && !newConfiguration.isForceStart()) {
					failoverHandler.setWebEnabled(false);
				}
			}

			sendOk(request.getSession(), request.getId());
		} catch (Exception e) {
			logWriteError(e);
			sendError(request.getSession(), request.getId(), messages[15], e.toString());
		} finally {
			// Marks the request handled on success and on failure.
			request.setHandled();
		}
	}

	/**
	 * Tests a manager configuration sent by a client by starting a temporary bridge with it;
	 * finally always disposes that bridge, so it never stays running.
	 */
	public synchronized void handle(SyncServerStateMsg request) {
		ManagerEventBridge handler = null;
		try {
			// A binding that matches the running bridge is refused with messages[7] before any
			// bridge is built.
			checkNotDuplicate(request.getManagerConfiguration());

			handler = new ManagerEventBridge(context, serviceName, serviceDirectory,
					request.getManagerConfiguration(), request.getSubstitution());
			// The second argument is false here, while startFailover passes true.
			handler.startServices(request.isForceStart(), false);

			sendOk(request.getSession(), request.getId());
		} catch (ServerException e) {
			sendError(request.getSession(), request.getId(), messages[7], "");
		} catch (Exception e) {
			logStartError(e);
			sendError(request.getSession(), request.getId(), messages[6], e);
		} finally {
			IOTools.dispose(handler);
			request.setHandled();
		}
	}

	@Override
	public String toString() {
	    int flag = AbstractServiceFactory.instanceCount;
	    String out = messages[11] + configurationStore + messages[13] + serviceName + '\'' + messages[12]
	            + messages[10] + configuration + messages[14] + failoverHandler + messages[9] + super.toString();
	    if (flag != 0) {
	        AbstractEvent.toggled = !AbstractEvent.toggled;
	    }
	    
	    return out;
	}

	@Override
	protected void actualStart() throws Exception {
		// Assigned before bindServerEvents, so sessions bound afterwards never read a null
		// configuration.
		configuration = loadConfiguration();

		logConfiguration();
		logStartup();

		bindServerEvents();
		// When the configuration is disabled, failoverHandler stays null, but clients can still
		// read and change the settings.
		if (configuration.isEnabled()) {
			startFailover();
		}
	}

	@Override
	protected void actualStop() {
		unbindServerEvents();
		disposeHandler();
		logStopped();
	}

	@Override
	protected void actualDispose() {
		logDisposed();
	}

	private FailoverServiceConfiguration loadConfiguration() throws IOException {
		// Falls back to the shared default without writing anything to the store.
		if (!configurationStore.readAllowed()) {
			logDefaultUsed();
			return defaultConfiguration;
		}
		return configurationStore.read();
	}

	private void bindServerEvents() {
		context.bind(PayloadEvent2.class, this);
	}

	private void unbindServerEvents() {
		context.unbind(PayloadEvent2.class, this);
	}

	private void startFailover() throws Exception {
		try {
			// The field is assigned before startServices, so disposeHandler in the catch can
			// release a partly started bridge.
			failoverHandler = new ManagerEventBridge(context, serviceName, serviceDirectory,
					configuration.getManagerConfiguration(), configuration.getSubstitution());
			failoverHandler.startServices(configuration.isForceStart(), true);
			failoverHandler.bindEvents();
		} catch (Exception e) {
			disposeHandler();

			logStartError(e);

			// Disables and saves the configuration after a failed start, so the next actualStart
			// does not retry; a failed write here is only logged.
			configuration.setEnabled(false);
			persistConfiguration();
		}
	}

	/**
	 * Clearing the field lets checkNotDuplicate and later restarts see that no bridge is running.
	 */
	private void disposeHandler() {
		IOTools.dispose(failoverHandler);
		failoverHandler = null;
	}

	/**
	 * Disposes first, so the old bridge is released before a new one is started.
	 */
	private void restartFailover() throws Exception {
		disposeHandler();
		startFailover();
	}

	private void persistConfiguration() {
		try {
			configurationStore.write(configuration);
		} catch (Exception e) {
			logWriteError(e);
		}
	}

	private void checkNotDuplicate(ManagerConfiguration managerConfiguration) throws ServerException {
		// A request counts as a duplicate only while a bridge runs and the stored manager
		// configuration reports the same binding.
		if (failoverHandler != null
				&& configuration.getManagerConfiguration().isSameBinding(managerConfiguration)) {
			throw new ServerException(null);
		}
	}

	private void logInitialization() {
		Logger log = this.log;
		if (log.isLoggable(Level.INFO)) {
			log.log(Level.INFO, messages[2]);
		}
		if (log.isLoggable(Level.CONFIG)) {
			// The level check skips building this string, which calls toString on the whole
			// service.
			log.log(Level.CONFIG, messages[1] + this);
		}
	}

	private void logConfiguration() {
		Logger log = this.log;
		if (log.isLoggable(Level.CONFIG)) {
			log.log(Level.CONFIG, messages[3] + configuration);
		}
	}

	private void logStartup() {
		Logger log = this.log;
		if (log.isLoggable(Level.INFO)) {
			log.log(Level.INFO, messages[5]);
		}
	}

	private void logStartError(Exception e) {
		Logger log = this.log;
		if (log.isLoggable(Level.WARNING)) {
			log.log(Level.WARNING, messages[0], e);
		}
	}

	private void logStopped() {
		Logger log = this.log;
		if (log.isLoggable(Level.INFO)) {
			log.log(Level.INFO, messages[4]);
		}
	}

	private void logDisposed() {
		Logger log = this.log;
		if (log.isLoggable(Level.INFO)) {
			log.log(Level.INFO, messages[8]);
		}
	}

	private void logDefaultUsed() {
		Logger log = this.log;
		if (log.isLoggable(Level.CONFIG)) {
			log.log(Level.CONFIG, messages[17]);
		}
	}

	private void logWriteError(Exception e) {
		Logger log = this.log;
		if (log.isLoggable(Level.WARNING)) {
			log.log(Level.WARNING, messages[16], e);
		}
	}

    private static char[] toScrambledChars(String value) {
        char[] array = value.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x4a;
        }
        return array;
    }

    // XORs each character with a repeating five-value key
    private static String unscramble(char[] src) {
        int count;
        char[] dst = src;
        int length = dst.length;
        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    count = 42;
                    break;
                case 1:
                    count = 54;
                    break;
                case 2:
                    count = 92;
                    break;
                case 3:
                    count = 103;
                    break;
                default:
                    count = 74;
            }
            dst[i] ^= count;
        }

        return new String(dst).intern();
    }

}
