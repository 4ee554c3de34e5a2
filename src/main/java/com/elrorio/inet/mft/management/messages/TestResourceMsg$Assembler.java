/*
 * Serializes and rebuilds TestResourceMsg for message type 123. store writes the message's
 * resource descriptor as one length-prefixed XML block, and restore reads that block back and
 * wraps it in a new message carrying the caller's session and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestResourceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 123;
    }

    public Class getMessageClass() {
        return TestResourceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        ResourceDescriptor descriptor = ((TestResourceMsg) msg).getDescriptor();
        XmlObjectAssembler.store(descriptor, stream);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream stream) throws IOException {
        // The restored object must be a ResourceDescriptor or the cast throws ClassCastException;
        // the id comes from the caller, not from the stream.
        ResourceDescriptor descriptor = (ResourceDescriptor) XmlObjectAssembler.restore(stream);
        return new TestResourceMsg(context, id, descriptor);
    }


}
