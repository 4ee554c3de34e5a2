package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sends the given domain descriptor to the management server to be stored and waits for an OkMsg
 * reply. The descriptor must be non-null.
 */
public final class StoreDomainTask extends ManagerTask {

    public StoreDomainTask(EventContext context, DomainDescriptor domain) {
        super(context);

        Assert.notNull(domain);
        this.domain = domain;
    }

    @Override
    protected void execute()
        throws Exception {
        ClientSessionContext conn = openConnection();

        registerAssemblers(conn, assemblers);

        sendMessage(StoreDomainMsg.createOutgoing(conn, domain));
    }

    private static final ManagerMsgAssembler[] assemblers = {
        new StoreDomainMsg$Assembler(),
    };

    private final DomainDescriptor domain;
}
