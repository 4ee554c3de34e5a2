/*
 * Sends an authentication service descriptor to be set for one domain. Both arguments are
 * null-checked and fixed at construction. Execute opens a session, registers the single shared
 * assembler, and sends one message; no reply is read.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetAuthenticationServiceTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new SetAuthenticationServiceMsg$Assembler() };

    private final String domainName;
    private final ServiceDescriptor descriptor;

    /**
     * The checks run in order, so a null domain name is reported before the descriptor is
     * examined.
     */
    public SetAuthenticationServiceTask(EventContext eventContext, String domainName, ServiceDescriptor descriptor)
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
        // The assemblers are registered on this session before the outgoing message is created
        // from it.
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetAuthenticationServiceMsg.createOutgoing(session, domainName, descriptor));
    }
}
