/*
 * Asks the manager to stop one domain, given by name. The constructor null-checks that name, and
 * execute opens a connection, registers the stop request assembler and sends the request without
 * waiting for an answer.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StopDomain extends ManagerTask {
    /**
     * Holds only the request assembler, as no reply is awaited.
     */
    private static final ManagerMsgAssembler assemblers[] = {
        new StopDomainMsg$Assembler()
    };
    private final String domainName;

    public StopDomain(EventContext context, String domainName) {
        super(context);
        // The domain name is checked at construction, before any connection exists.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        sendMessage(StopDomainMsg.createOutgoing(ctx, domainName));
    }
}
