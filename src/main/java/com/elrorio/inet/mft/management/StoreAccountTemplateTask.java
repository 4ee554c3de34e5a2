/*
 * Asks the management server to store the given account template under the given name, then waits
 * for an OkMsg reply. The name and the template must both be non-null and are placed unchanged
 * into the outgoing message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Assembler;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreAccountTemplateTask extends ManagerTask {

    public StoreAccountTemplateTask(EventContext context, String name, AccountTemplate template) {
        super(context);

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(template);
        this.template = template;
    }

    @Override
    protected void execute()
        throws Exception {
        ClientSessionContext conn = openConnection();

        registerAssemblers(conn, assemblers);

        sendMessage(StoreAccountTemplateMsg.createOutgoing(conn, name, template));
    }

    private static final ManagerMsgAssembler[] assemblers = {
        new StoreAccountTemplateMsg$Assembler(),
    };

    private final String name;
    private final AccountTemplate template;
}
