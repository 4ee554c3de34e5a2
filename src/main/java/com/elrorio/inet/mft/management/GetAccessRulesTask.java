/*
 * Fetches the IP access rules of one domain and keeps them for the caller. Execute opens a session
 * and registers assemblers for both the request and the reply message. It then sends the request
 * and waits for an AccessRulesMsg, whose rules become the result read through getRules.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetAccessRulesTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new GetAccessRulesMsg$Assembler(),
            new AccessRulesMsg$Assembler() };

    private final String domainName;
    private IPAccessRule[] rules;

    public GetAccessRulesTask(EventContext context, String domainName)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    /**
     * Returns null before any run, or when the last run threw before a reply was received.
     */
    public IPAccessRule[] getRules()
    {
        return rules;
    }

    @Override
    protected void execute() throws Exception
    {
        // Cleared first so that a failed run does not leave rules from an earlier run visible.
        rules = null;
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        rules = ((AccessRulesMsg) sendAndAwait(GetAccessRulesMsg.createOutgoing(session, domainName),
                AccessRulesMsg.class)).getRules();
    }
}
