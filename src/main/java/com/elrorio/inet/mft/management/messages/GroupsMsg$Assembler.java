/*
 * Serializes a GroupsMsg by handing its Group array to XmlObjectAssembler.store. It rebuilds the
 * message by restoring one object from the stream and casting it back to Group[] before wrapping
 * it with the context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GroupsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 51;
    }

    public Class getMessageClass() {
        return GroupsMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
        XmlObjectAssembler.store(((GroupsMsg) managerMsg).getGroups(), os);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
        // The restored object must be a Group[], or this cast throws ClassCastException.
        Group[] groups = (Group[]) XmlObjectAssembler.restore(is);
        return new GroupsMsg(context, id, groups);
    }

}
