/*
 * Asks the management server to delete the named account template in the given group, then waits
 * for an OkMsg reply. It follows the shared ManagerTask sequence: connect, register the assembler,
 * send.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteAccountTemplateTask extends ManagerTask {

    public DeleteAccountTemplateTask(EventContext context, String name, String group) {
        super(context);

        // Both name and group must be non-null, and are checked here rather than at send time.
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(group);
        this.group = group;
    }

    @Override
    protected void execute()
        throws Exception {
        ClientSessionContext conn = openConnection();

        registerAssemblers(conn, assemblers);

        sendMessage(DeleteAccountTemplateMsg.createOutgoing(conn, name, group));
    }

    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteAccountTemplateMsg$Assembler(),
    };

    private final String name;
    private final String group;
}
