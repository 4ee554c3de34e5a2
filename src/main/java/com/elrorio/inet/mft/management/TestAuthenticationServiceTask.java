/*
 * Sends a request to test an authentication service descriptor with a given user name and
 * password. Execute opens a session, registers the shared assembler, and sends one message; this
 * task reads no reply. Unlike the other task classes here, this class is not declared final.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class TestAuthenticationServiceTask extends ManagerTask
{
    private final ServiceDescriptor descriptor;
    private final String userName;
    private final String password;

    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
        new TestAuthenticationServiceMsg$Assembler()
    };

    public TestAuthenticationServiceTask(EventContext context, ServiceDescriptor descriptor,
                                         String userName, String password)
    {
        super(context);

        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        // The user name is checked with Assert.isValidString, which is a separate check from the
        // Assert.notNull applied to the descriptor and the password.
        Assert.isValidString(userName);
        this.userName = userName;

        Assert.notNull(password);
        this.password = password;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);

        sendMessage(TestAuthenticationServiceMsg.createOutgoing(session, descriptor, userName, password));
    }
}
