/*
 * Asks the management server to kick the user with the given login from a host, with a flag that
 * also requests disconnecting, then waits for an OkMsg reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class KickUserTask extends ManagerTask {

    public KickUserTask(EventContext context, String login, String host, boolean disconnect) {
        super(context);

        Assert.notNull(login);
        this.login = login;

        Assert.notNull(host);
        // The host argument is kept in the field named group and is sent in that position of the
        // message.
        this.group = host;

        this.disconnect = disconnect;
    }

    @Override
    protected void execute()
        throws Exception {
        ClientSessionContext conn = openConnection();

        registerAssemblers(conn, assemblers);

        sendMessage(KickUserMsg.createOutgoing(conn, login, group, disconnect));
    }

    private static final ManagerMsgAssembler[] assemblers = {
        new KickUserMsg$Assembler(),
    };

    private final String login;
    private final String group;
    private final boolean disconnect;
}
