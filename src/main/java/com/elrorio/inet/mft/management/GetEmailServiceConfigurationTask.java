/*
 * Retrieves the email service configuration together with a Properties set from the manager.
 * execute follows the usual sequence: open a session, register both assemblers, send
 * GetEmailServiceConfigurationMsg, and await EmailServiceConfigurationMsg. Two values are taken
 * from the single reply, and the two getters return them.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public final class GetEmailServiceConfigurationTask extends ManagerTask {

    /**
     * Shared by all instances: one assembler for the request and one for the reply awaited in
     * execute.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new GetEmailServiceConfigurationMsg$Assembler(),
            new EmailServiceConfigurationMsg$Assembler()
    };

    private EmailServiceConfiguration configuration;
    /**
     * Filled from the same reply as configuration, in the step right after it.
     */
    private Properties properties;

    public GetEmailServiceConfigurationTask(EventContext eventContext) {
        super(eventContext);
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    protected void execute() throws Exception {
        // Reset so that a failed run leaves getConfiguration returning null rather than an older
        // configuration.
        configuration = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        EmailServiceConfigurationMsg message = (EmailServiceConfigurationMsg) sendAndAwait(GetEmailServiceConfigurationMsg.createOutgoing(context), EmailServiceConfigurationMsg.class);
        configuration = message.getConfiguration();
        properties = message.getProperties();
    }

}
