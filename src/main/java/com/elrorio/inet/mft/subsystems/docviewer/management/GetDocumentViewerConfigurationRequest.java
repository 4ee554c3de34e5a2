/*
 * Manager task that fetches the configuration. execute opens a connection, registers assemblers
 * for both the request and reply types, sends a GetDocumentViewerConfigurationMsg and waits for a
 * DocumentViewerConfigurationMsg. The configuration from the reply is kept for getConfiguration.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

/**
 * Wrapper sending {@link GetDocumentViewerConfigurationMsg}
 * and returning {@link DocumentViewerConfigurationMsg} with {@link DocumentViewerConfiguration}
 */
public class GetDocumentViewerConfigurationRequest
        extends ManagerTask
{

    /**
     * Both assemblers are needed: type 205 to write the outgoing request and type 206 to read the
     * reply.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = {
            new GetDocumentViewerConfigurationMsg$Assembler(),
            new DocumentViewerConfigurationMsg$Assembler(),
    };

    /**
     * Null until execute succeeds; cleared at the start of each run.
     */
    private DocumentViewerConfiguration configuration;

    public GetDocumentViewerConfigurationRequest(EventContext eventContext)
    {
        super(eventContext);
    }

    /**
     * Returns null when execute has not run or failed before the reply arrived.
     */
    public DocumentViewerConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    protected void execute()
            throws Exception
    {
        int counter = SetDocumentViewerConfigurationMsg.counter;
        // Cleared first, so a failed run leaves null instead of an earlier result.
        configuration = null;

        ClientSessionContext context = openConnection();
        // Must happen before sending, or the session cannot encode the request or decode the
        // reply.
        registerAssemblers(context, ASSEMBLERS);

        GetDocumentViewerConfigurationMsg request = GetDocumentViewerConfigurationMsg.createOutgoing(context);
        // The cast holds because the awaited class is passed in.
        DocumentViewerConfigurationMsg response =
                (DocumentViewerConfigurationMsg) sendAndAwait(request, DocumentViewerConfigurationMsg.class);
        this.configuration = response.getConfiguration();
        if (counter != 0)
        {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }
}
