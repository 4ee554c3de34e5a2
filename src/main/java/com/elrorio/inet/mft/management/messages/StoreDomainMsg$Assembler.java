/*
 * Serialises StoreDomainMsg under message type 32 by writing only its domain descriptor through
 * XmlObjectAssembler. restore reads that descriptor back and wraps it in a new message with the
 * given context and id, and there is no separate domain name field as in the other store messages.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreDomainMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 32;
    }

    public Class getMessageClass() {
        return StoreDomainMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        StoreDomainMsg msg = (StoreDomainMsg) message;
        XmlObjectAssembler.store(msg.getDescriptor(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        DomainDescriptor descriptor = (DomainDescriptor) XmlObjectAssembler.restore(in);
        return new StoreDomainMsg(context, id, descriptor);
    }
}
