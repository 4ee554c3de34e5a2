/*
 * Holds the security configuration of IP access rules and login-attempt limits, loading it from a
 * DataFile or falling back to a built-in default. The configuration is turned into a LoginBlocker
 * and an IPAccessRuleManager. Clients read and replace it through session messages, and a
 * replacement is written to the file before it takes effect. Rule-update events are saved back to
 * the file, and DelayEvent requests get the authentication timeout. Events are bound in the
 * constructor and unbound by destroy, which also runs when the application is disposed.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRuleManager;
import com.elrorio.inet.mft.security.LoginBlocker;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedHandler;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class SecurityServiceManager extends ManagerService implements Destroyable,
                                                                      ApplicationDisposedEvent.Handler,
                                                                      ConnectionEventHandler3,
                                                                      GetSecurityServiceConfigurationMsg$Handler,
                                                                      SetSecurityServiceConfigurationMsg$Handler,
                                                                      ManagerEventHandler,
                                                                      IPAccessRulesUpdatedHandler {

    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
            new GetSecurityServiceConfigurationMsg$Assembler(),
            new SecurityServiceConfigurationMsg$Assembler(),
            new SetSecurityServiceConfigurationMsg$Assembler()
    };

    /**
     * Default with two IP rules, both created with the flag true, and fixed numeric limits; used
     * when the file reports readAllowed as false.
     */
    private static final SecurityServiceConfiguration defaultConfiguration = new SecurityServiceConfiguration(
            new IPAccessRule[] { new IPAccessRule(xorDecode(toXorChars("")),
                                                  xorDecode(toXorChars("")),
                                                  true),
                                 new IPAccessRule(xorDecode(toXorChars("")),
                                                  xorDecode(toXorChars("")),
                                                  true)
            },
            new Long(10000),
            new Integer(3),
            new Long(60000),
            new Long(0)
    );

    /**
     * Persistent store for the configuration; every accepted change is written here.
     */
    private final DataFile configFile;

    /**
     * Current configuration; replaced by the set-message handler and updated in place by
     * rule-update events.
     */
    private SecurityServiceConfiguration configuration;
    /**
     * Stays null when the configuration has no maximum attempt count.
     */
    private LoginBlocker authenticationLimiter;
    private IPAccessRuleManager ipAccessRules;

    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };


    public SecurityServiceManager(EventContext context,
                                  DataFile file) throws IOException {
        super(context);
        Assert.notNull(file);
        configFile = file;
        // Loading and applying come before the events are bound, so no handler runs against a null
        // configuration.
        configuration = loadConfiguration();
        applyConfiguration();
        log.log(Level.INFO, messages[0]);
        registerEvents();
    }

    public synchronized void destroy() {
        unregisterEvents();
    }

    public synchronized void handle(ApplicationDisposedEvent event) {
        destroy();
    }

    /**
     * Runs per client session and binds the get and set messages; unlike the other handlers it is
     * not synchronized.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(GetSecurityServiceConfigurationMsg.class, this);
        session.bind(SetSecurityServiceConfigurationMsg.class, this);

        registerAssemblers(session, assemblers);
    }

    public synchronized void handleRequest(DelayEvent event) {
        long timeout = 0;
        // A missing authentication timeout is reported as 0 rather than leaving the event unset.
        if (configuration.getAuthenticationTimeout() != null) {
            timeout = configuration.getAuthenticationTimeout().longValue();
        }
        event.setTimeout(timeout);
    }

    public synchronized void handle(IPAccessRulesUpdatedEvent event) {
        // Only the rules change; the limiter and rule manager are not rebuilt here. A failed write
        // is logged, and the new rules stay in memory.
        configuration.setRules(event.getRules());
        try {
            configFile.write(configuration);
        }
        catch (Exception e) {
            log.log(Level.WARNING, messages[1], e);
        }
    }

    public synchronized void handle(GetSecurityServiceConfigurationMsg msg) {
        new SecurityServiceConfigurationMsg(msg.getSession(),
                                            msg.getId(),
                                            configuration).send();
        msg.setHandled();
    }

    public synchronized void handle(SetSecurityServiceConfigurationMsg msg) {
        try {
            final SecurityServiceConfiguration configuration = msg.getConfiguration();
            // Writing before swapping keeps the old configuration active if the write throws; the
            // client then gets an error and nothing is applied.
            configFile.write(configuration);
            this.configuration = configuration;
            applyConfiguration();
            sendOk(msg.getSession(), msg.getId());
        }
        catch (Exception e) {
            log.log(Level.WARNING, messages[1], e);
            sendError(msg.getSession(), msg.getId(), messages[2], e);
        }
        finally {
            msg.setHandled();
        }
    }

    private SecurityServiceConfiguration loadConfiguration() throws IOException {
        // read's result is cast, so a file holding another type throws ClassCastException.
        return configFile.readAllowed() ? (SecurityServiceConfiguration)configFile.read() : defaultConfiguration;
    }

    private void applyConfiguration() {
        // The previous helpers are destroyed before new ones are built, so each apply replaces
        // rather than adds to them.
        if (authenticationLimiter != null) {
            authenticationLimiter.destroy();
            authenticationLimiter = null;
        }
        // With a null maximum attempt count, no LoginBlocker is created and the field stays null.
        if (configuration.getMaxAuthenticationAttempts() != null) {
            authenticationLimiter = new LoginBlocker(context,
                    configuration.getMaxAuthenticationAttempts(),
                    configuration.getMaxAuthenticationTimeout(),
                    configuration.getRestoringTimeout());
        }
        if (ipAccessRules != null) {
            ipAccessRules.destroy();
            ipAccessRules = null;
        }
        // Unlike the limiter, the rule manager is rebuilt on every apply.
        ipAccessRules = new IPAccessRuleManager(context, configuration.getRules());
    }

    private void registerEvents() {
        // Each binding here has a matching unbind in unregisterEvents; the two lists must stay in
        // step.
        context.bind(ApplicationDisposedEvent.class, this);
        context.bind(PayloadEvent2.class, this);
        context.bind(DelayEvent.class, this);
        context.bind(IPAccessRulesUpdatedEvent.class, this);
    }

    private void unregisterEvents() {
        context.unbind(ApplicationDisposedEvent.class, this);
        context.unbind(PayloadEvent2.class, this);
        context.unbind(DelayEvent.class, this);
        context.unbind(IPAccessRulesUpdatedEvent.class, this);
    }

    private static char[] toXorChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 107;
            }
            return chars;

    }

    private static String xorDecode(char[] mask) {
        int l = mask.length; for (int i = 0; l > i; i++) mask[i] = (char) (mask[i] ^ (i % 5 == 0 ? 89 : i % 5 == 1 ? 41 : i % 5 == 2 ? 97 : i % 5 == 3 ? 39 : 107));
            return new String(mask).intern();
    }
}
