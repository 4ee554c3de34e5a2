/*
 * Fetches the failover service configuration from the manager. execute opens a session and
 * registers assemblers for GetFailoverServiceConfigurationMsg and FailoverServiceConfigurationMsg.
 * It then sends the request and waits for the reply of that second type. The reply's configuration
 * is stored and returned by getConfiguration2, which is null before a run completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class GetFailoverServiceConfigurationTask extends ManagerTask {

    /**
     * Static pair shared across instances; the entries match the outgoing request and the reply
     * class that execute passes to sendAndAwait.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new GetFailoverServiceConfigurationMsg$Assembler(),
            new FailoverServiceConfigurationMsg$Assembler()
    };

    private FailoverServiceConfiguration configuration;

    public GetFailoverServiceConfigurationTask(EventContext eventContext) {
        super(eventContext);
    }

    public FailoverServiceConfiguration getConfiguration2() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared before connecting, so an exception in any later step leaves null here instead of
        // a stale configuration.
        configuration = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        FailoverServiceConfigurationMsg message = (FailoverServiceConfigurationMsg) sendAndAwait(GetFailoverServiceConfigurationMsg.createOutgoing(context), FailoverServiceConfigurationMsg.class);
        configuration = message.getConfiguration();
    }

}
