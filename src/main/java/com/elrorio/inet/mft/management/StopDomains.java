/*
 * Sends a stop request that, unlike the single-domain task, carries no domain name. execute opens
 * a connection, registers the lone assembler and returns once the message is sent.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class StopDomains extends ManagerTask {
    private static final ManagerMsgAssembler assemblers[] = {
        new StopDomainsMsg$Assembler()
    };

    public StopDomains(EventContext context) {
        super(context);
    }

    @Override
    protected void execute() throws Exception {
        // A fresh connection is opened for each run, with the assembler registered before sending.
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        sendMessage(StopDomainsMsg.createOutgoing(ctx));
    }
}
