/*
 * Sends an event service descriptor to be set for one domain. Both inputs are null-checked and
 * made final at construction. Execute opens a session, registers the shared assembler, and sends
 * one message built from them without awaiting a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetEventServiceTask extends ManagerTask
{
    /**
     * One assembler instance, created when the class loads and shared by every task of this type.
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new SetEventServiceMsg$Assembler() };

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public SetEventServiceTask(EventContext context, String domainName, ServiceDescriptor descriptor)
    {
        super(context);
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
        sendMessage(SetEventServiceMsg.createOutgoing(session, domainName, descriptor));
    }
}
