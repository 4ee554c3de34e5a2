/*
 * Asks the management server to replace the named service, sending the name, the current
 * descriptor and the replacement descriptor, and waits for an OkMsg reply. The setters can change
 * any of the three before execute runs; the values are read only when the message is built.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class ReplaceServiceTask extends ManagerTask {

    public ReplaceServiceTask(EventContext context, String name, ServiceDescriptor descriptor,
                              ServiceDescriptor replacement) {
        super(context);

        setName(name);
        setDescriptor(descriptor);
        setReplacement(replacement);
    }

    public String getServiceName() {
        return name;
    }

    public void setName(String name) {
        // The name must be non-null, whether set here or through the constructor.
        Assert.notNull(name);

        this.name = name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The descriptor is stored without a null check, unlike the name and the replacement.
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getReplacement() {
        return replacement;
    }

    public void setReplacement(ServiceDescriptor replacement) {
        // The replacement must be non-null.
        Assert.notNull(replacement);

        this.replacement = replacement;
    }

    @Override
    protected void execute()
        throws Exception {
        ClientSessionContext conn = openConnection();

        registerAssemblers(conn, assemblers);

        // Sends the fields' current values, so changes made through the setters after construction
        // are included.
        sendMessage(ReplaceServiceMessage.createOutgoing(conn, name, descriptor, replacement));
    }

    private String name;
    private ServiceDescriptor descriptor;
    private ServiceDescriptor replacement;

    private static final ManagerMsgAssembler[] assemblers = {
        new ReplaceServiceMessage$Assembler(),
    };
}
