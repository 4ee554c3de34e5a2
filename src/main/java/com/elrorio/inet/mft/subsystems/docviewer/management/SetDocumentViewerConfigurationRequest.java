/*
 * Manager task that pushes a configuration to the server. execute opens a connection, registers
 * the type 207 assembler and sends one SetDocumentViewerConfigurationMsg. The configuration is
 * fixed at construction and cannot be null.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

/**
 * Wrapper sending {@link SetDocumentViewerConfigurationMsg}
 * with {@link DocumentViewerConfiguration} to server
 */
public final class SetDocumentViewerConfigurationRequest
        extends ManagerTask
{

    /**
     * Only the outgoing assembler is registered, because this task reads no reply.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = {
            new SetDocumentViewerConfigurationMsg$Assembler(),
    };

    private final DocumentViewerConfiguration configuration;

    public SetDocumentViewerConfigurationRequest(EventContext eventContext,
                                                 DocumentViewerConfiguration configuration)
    {
        super(eventContext);
        // A null configuration is rejected at construction, so execute always has one to send.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public DocumentViewerConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    protected void execute()
            throws Exception
    {
        int counter = SetDocumentViewerConfigurationMsg.counter;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, ASSEMBLERS);
        // createOutgoing first fetches an id over this context, and sendMessage then sends the
        // message; unlike the get task, no reply message is awaited here.
        sendMessage(SetDocumentViewerConfigurationMsg.createOutgoing(context, configuration));
        if (AbstractEvent.toggled)
        {
            counter++;
            SetDocumentViewerConfigurationMsg.counter = counter;
        }
    }
}
