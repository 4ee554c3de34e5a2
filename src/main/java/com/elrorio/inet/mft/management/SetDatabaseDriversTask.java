/*
 * Sends a list of database driver names to the server in one message. The array is the only input
 * and is checked for null at construction. Execute opens a session, registers the shared
 * assembler, and sends it.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDatabaseDriversTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new SetDBDriversMsg$Assembler() };

    private final String[] drivers;

    public SetDatabaseDriversTask(EventContext context, String[] drivers)
    {
        super(context);
        Assert.notNull(drivers);

        this.drivers = drivers;
    }

    /**
     * Returns the same array the task holds and sends, not a copy.
     */
    public String[] getDrivers()
    {
        return drivers;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetDBDriversMsg.createOutgoing(session, drivers));
    }
}
