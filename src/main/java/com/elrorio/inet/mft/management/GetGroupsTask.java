/*
 * Asks the manager for the groups that match a name given at construction. execute sends a
 * GetGroupsMsg carrying that name on a new session with both assemblers registered, then waits for
 * a GroupsMsg. The returned Group array is exposed through getGroups2.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg$Assembler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetGroupsTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetGroupsMsg$Assembler(),
            new GroupsMsg$Assembler()
    };

    /**
     * Rejected if null through Assert.notNull, then sent as the request argument on each execute.
     */
    private final String name;

    private Group[] groups;
    
    public GetGroupsTask(EventContext eventContext, String name) {
        super(eventContext);
        Assert.notNull(name);
        this.name = name;
    }

    public Group[] getGroups2() {
        return groups;
    }

    @Override
    protected void execute() throws Exception {
        // Nulled first, so a failed run shows null rather than the groups from a previous call.
        groups = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        GroupsMsg message = (GroupsMsg) sendAndAwait(GetGroupsMsg.createOutgoing(context, name), GroupsMsg.class);
        groups = message.getGroups();
    }

}
