/*
 * Sends a replacement set of IP access rules for one domain. The constructor requires a non-null
 * domain name and rule array. Execute opens a session, registers the shared assembler, and sends
 * the rules in one message without waiting for a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetAccessRulesTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new SetAccessRulesMsg$Assembler() };

    private final String domainName;
    private final IPAccessRule[] accessRules;

    public SetAccessRulesTask(EventContext context, String domainName, IPAccessRule[] accessRules)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(accessRules);
        // The caller's array is stored by reference, so changes the caller makes to its elements
        // before execute are what createOutgoing receives.
        this.accessRules = accessRules;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetAccessRulesMsg.createOutgoing(session, domainName, accessRules));
    }
}
