/*
 * Asks the manager for its database driver names over a client session. execute opens a
 * connection, registers the request and reply assemblers on it, sends a GetDBDriversMsg and waits
 * for a DBDriversMsg. It then keeps the reply's driver array, which getDrivers2 returns; that is
 * null until a run completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.DBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class GetDbDriversTask extends ManagerTask {

    /**
     * One array shared by every instance: an assembler for the outgoing request and one for the
     * DBDriversMsg reply that execute waits for.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new GetDBDriversMsg$Assembler(),
            new DBDriversMsg$Assembler()
    };

    private String[] drivers;

    public GetDbDriversTask(EventContext eventContext) {
        super(eventContext);
    }

    public String[] getDrivers2() {
        return drivers;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared first, so if opening the connection or waiting throws, getDrivers2 yields null
        // rather than the array from an earlier run.
        drivers = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        DBDriversMsg message = (DBDriversMsg) sendAndAwait(GetDBDriversMsg.createOutgoing(context), DBDriversMsg.class);
        drivers = message.getDrivers();
    }

}
