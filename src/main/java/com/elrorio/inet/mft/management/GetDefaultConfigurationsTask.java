/*
 * Fetches the default configurations from the manager. execute opens a client session, registers
 * the assemblers for GetDefaultConfigurationsMsg and its DefaultConfigurationsMsg reply, then
 * sends the request and blocks in sendAndAwait for that reply type. The reply's Configuration
 * array is then exposed through getConfigurations2. Callers must read it only after execute
 * returns normally.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class GetDefaultConfigurationsTask extends ManagerTask {

    /**
     * Static and shared by all instances; the first entry covers the request, the second the reply
     * type named in the sendAndAwait call.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new GetDefaultConfigurationsMsg$Assembler(),
            new DefaultConfigurationsMsg$Assembler()
    };

    private Configuration[] configurations;

    public GetDefaultConfigurationsTask(EventContext eventContext) {
        super(eventContext);
    }

    public Configuration[] getConfigurations2() {
        return configurations;
    }

    @Override
    protected void execute() throws Exception {
        // Reset before any network step, so a failure partway leaves null here instead of stale
        // configurations from a previous execute.
        configurations = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // The cast matches the class passed to sendAndAwait, so the reply is expected to be
        // exactly this message type.
        DefaultConfigurationsMsg message = (DefaultConfigurationsMsg) sendAndAwait(GetDefaultConfigurationsMsg.createOutgoing(context), DefaultConfigurationsMsg.class);
        configurations = message.getConfigurations();
    }

}
