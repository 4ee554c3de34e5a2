/*
 * Serializes SetManagerConfigurationMsg as one ManagerConfiguration object written through
 * XmlObjectAssembler. restore reads that single object back and wraps it in a new message with the
 * given context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        // The code is a fixed constant per message class; neither store nor restore writes or
        // reads it.
        return 9;
    }

    public Class getMessageClass() {
        return SetManagerConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        SetManagerConfigurationMsg m = (SetManagerConfigurationMsg)msg;
        XmlObjectAssembler.store(m.getConfiguration(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        // A stream whose next object is not a ManagerConfiguration makes this cast throw
        // ClassCastException.
        ManagerConfiguration configuration = (ManagerConfiguration)XmlObjectAssembler.restore(in);
        return new SetManagerConfigurationMsg(context, id, configuration);
    }
}
