/*
 * Sends a failover service configuration to the server in one message. It takes no domain name;
 * only the configuration is null-checked at construction. Execute then opens a session, registers
 * the shared assembler, and sends it. The configuration can be read back through the getter.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetFailoverServiceConfigurationTask extends ManagerTask
{
    private final FailoverServiceConfiguration configuration;

    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
        new SetFailoverServiceConfigurationMsg$Assembler()
    };

    public SetFailoverServiceConfigurationTask(EventContext eventContext,
                                               FailoverServiceConfiguration configuration)
    {
        super(eventContext);

        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Returns the object stored at construction, which is the same one execute sends.
     */
    public FailoverServiceConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);

        // No reply is awaited after sending.
        sendMessage(SetFailoverServiceConfigurationMsg.createOutgoing(session, configuration));
    }
}
