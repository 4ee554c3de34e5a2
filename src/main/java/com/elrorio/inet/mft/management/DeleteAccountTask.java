/*
 * Asks the management server to delete the account with the given login in the given group, then
 * waits for an OkMsg reply. The steps are those every ManagerTask uses: open a connection,
 * register this request's assembler, then send.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteAccountTask extends ManagerTask {

    public DeleteAccountTask(EventContext context, String login, String group) {
        super(context);

        // Both login and group are required non-null at construction.
        Assert.notNull(login);
        this.login = login;

        Assert.notNull(group);
        this.group = group;
    }

    @Override
    protected void execute()
        throws Exception {
        ClientSessionContext conn = openConnection();

        registerAssemblers(conn, assemblers);

        sendMessage(DeleteAccountMsg.createOutgoing(conn, login, group));
    }

    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteAccountMsg$Assembler(),
    };

    private final String login;
    private final String group;
}
