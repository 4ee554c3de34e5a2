/*
 * Sends a domain's parameters, held as a single string, to the server. Execute opens a session,
 * registers the shared assembler, and sends one message built from the domain name and the
 * parameter string. No response is awaited.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDomainParametersTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new SetDomainParametersMsg$Assembler() };

    private final String domainName;
    private final String parameters;

    /**
     * Each string is checked with Assert.notNull immediately before its final field is assigned,
     * domain name first.
     */
    public SetDomainParametersTask(EventContext context, String domainName, String parameters)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(parameters);

        this.parameters = parameters;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetDomainParametersMsg.createOutgoing(session, domainName, parameters));
    }
}
