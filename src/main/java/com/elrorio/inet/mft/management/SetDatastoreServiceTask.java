/*
 * Sends a datastore service descriptor to be set for one domain. Construction null-checks the
 * domain name and the descriptor. Execute then opens a session, registers the one static
 * assembler, and sends a single message built from both, without awaiting a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDatastoreServiceTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new SetDatastoreServiceMsg$Assembler() };

    private final String domainName;
    /**
     * Stored exactly as given; no copy is made here.
     */
    private final ServiceDescriptor descriptor;

    /**
     * A null domain name fails the first check, so the descriptor is never checked in that case.
     */
    public SetDatastoreServiceTask(EventContext eventContext, String domainName, ServiceDescriptor descriptor)
    {
        super(eventContext);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(descriptor);

        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetDatastoreServiceMsg.createOutgoing(session, domainName, descriptor));
    }
}
