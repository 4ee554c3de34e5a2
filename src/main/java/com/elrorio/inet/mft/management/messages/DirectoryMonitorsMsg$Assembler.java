/*
 * Serialises a DirectoryMonitorsMsg, message type 152, as a single XmlObjectAssembler object
 * holding the monitor array. restore casts that object back to DirectoryMonitor[] and wraps it in
 * a new message with the given id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 152;
    }

    public Class getMessageClass() {
        return DirectoryMonitorsMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        DirectoryMonitorsMsg msg = (DirectoryMonitorsMsg) m;
        XmlObjectAssembler.store(msg.getMonitors(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        // Any other object type in the stream makes this cast throw ClassCastException.
        DirectoryMonitor[] monitors = (DirectoryMonitor[]) XmlObjectAssembler.restore(in);
        return new DirectoryMonitorsMsg(context, id, monitors);
    }
}
