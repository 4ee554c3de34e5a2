/*
 * Sends a start request that, unlike the single-domain task, carries no domain name. execute opens
 * a connection, registers the lone assembler and sends without waiting for a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class StartDomains extends ManagerTask {
    private static final ManagerMsgAssembler assemblers[] = {
        new StartDomainsMsg$Assembler()
    };

    public StartDomains(EventContext context) {
        super(context);
    }

    @Override
    protected void execute() throws Exception {
        // A new connection is opened on each run, and the assembler is registered on it before the
        // send.
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        sendMessage(StartDomainsMsg.createOutgoing(ctx));
    }
}
