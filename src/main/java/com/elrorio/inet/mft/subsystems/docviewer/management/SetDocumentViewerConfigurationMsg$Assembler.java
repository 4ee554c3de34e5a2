/*
 * Serializer for message type 207, which carries a DocumentViewerConfiguration to be stored. store
 * writes the configuration as XML with XmlObjectAssembler. restore reads one back and builds a
 * SetDocumentViewerConfigurationMsg with the given context and id, so the id is not part of the
 * XML.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.XmlObjectAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assembler for convert raw data to {@link DocumentViewerConfiguration} (in XML)
 * and vice versa
 */
public class SetDocumentViewerConfigurationMsg$Assembler
        implements ManagerMsgAssembler
{

    @Override
    public int getMessageType()
    {
        return 207;
    }

    @Override
    public Class getMessageClass()
    {
        return SetDocumentViewerConfigurationMsg.class;
    }

    @Override
    public void store(ManagerMsg msg, OutputStream out)
            throws IOException
    {
        // The cast assumes the message is a SetDocumentViewerConfigurationMsg; anything else
        // throws ClassCastException.
        XmlObjectAssembler.store(((SetDocumentViewerConfigurationMsg) msg).getConfiguration(), out);
    }

    @Override
    public ManagerMsg restore(ClientSessionContext context, long msgId, InputStream raw)
            throws IOException
    {
        // Another object type in the XML throws ClassCastException, and a null result is rejected
        // by the message constructor.
        DocumentViewerConfiguration configuration = (DocumentViewerConfiguration) XmlObjectAssembler.restore(raw);
        return new SetDocumentViewerConfigurationMsg(context, msgId, configuration);
    }
}
