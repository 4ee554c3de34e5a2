/*
 * Asks the manager to start file indexing. execute opens a connection, registers the request
 * assembler and sends the argument-free message, then returns without reading a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class StartFileIndexing extends ManagerTask {
    private static final ManagerMsgAssembler assemblers[] = {
        new StartFileIndexingMsg$Assembler()
    };

    public StartFileIndexing(EventContext context) {
        super(context);
    }

    @Override
    protected void execute() throws Exception {
        // The connection is opened per run, and the assembler is registered before the send that
        // depends on it.
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        sendMessage(StartFileIndexingMsg.createOutgoing(ctx));
    }
}
