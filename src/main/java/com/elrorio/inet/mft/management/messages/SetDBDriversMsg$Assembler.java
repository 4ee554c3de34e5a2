package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes and reads a {@link SetDBDriversMsg}. */
public class SetDBDriversMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 20;
    }

    public Class getMessageClass() {
        return SetDBDriversMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        SetDBDriversMsg m = (SetDBDriversMsg) msg;
        XmlObjectAssembler.store(m.getDrivers(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String[] drivers = (String[]) XmlObjectAssembler.restore(in);
        return new SetDBDriversMsg(context, id, drivers);
    }
}
