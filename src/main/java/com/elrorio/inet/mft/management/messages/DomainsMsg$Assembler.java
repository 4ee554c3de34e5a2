/*
 * Serialises a DomainsMsg, message type 31, as one XmlObjectAssembler object holding the
 * DomainDescriptor array. restore reads that object and casts it back to the array type.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DomainsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 31;
    }

    public Class getMessageClass() {
        return DomainsMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        DomainsMsg msg = (DomainsMsg) m;
        XmlObjectAssembler.store(msg.getDescriptors(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        // A ClassCastException is thrown if the restored object is not a DomainDescriptor[].
        DomainDescriptor[] descriptors = (DomainDescriptor[]) XmlObjectAssembler.restore(in);
        return new DomainsMsg(context, id, descriptors);
    }
}
