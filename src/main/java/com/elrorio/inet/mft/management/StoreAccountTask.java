/*
 * Asks the management server to store the given account under the given login, then waits for an
 * OkMsg reply. The login and the account are both required non-null and are passed unchanged into
 * the outgoing message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg$Assembler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreAccountTask extends ManagerTask {

    public StoreAccountTask(EventContext context, String login, Account account) {
        super(context);

        Assert.notNull(login);
        this.login = login;

        Assert.notNull(account);
        this.account = account;
    }

    @Override
    protected void execute()
        throws Exception {
        ClientSessionContext conn = openConnection();

        registerAssemblers(conn, assemblers);

        sendMessage(StoreAccountMsg.createOutgoing(conn, login, account));
    }

    private static final ManagerMsgAssembler[] assemblers = {
        new StoreAccountMsg$Assembler(),
    };

    private final String login;
    private final Account account;
}
