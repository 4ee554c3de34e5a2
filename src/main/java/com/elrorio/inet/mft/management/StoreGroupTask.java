/*
 * Sends a group to be stored in one domain. Execute follows the usual sequence of opening a
 * session, registering the shared assembler, and sending one message. The class also offers
 * runNow, which runs the task and allows calls to be chained on the result.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg$Assembler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreGroupTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new StoreGroupMsg$Assembler() };

    private final String domainName;
    private final Group group;

    public StoreGroupTask(EventContext context, String domainName, Group group)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(group);
        this.group = group;
    }

    /**
     * Calls the inherited run and then returns this task, so a caller can construct, run and keep
     * the instance in one expression.
     */
    public StoreGroupTask runNow()
    {
        run();

        return this;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(StoreGroupMsg.createOutgoing(session, domainName, group));
    }
}
