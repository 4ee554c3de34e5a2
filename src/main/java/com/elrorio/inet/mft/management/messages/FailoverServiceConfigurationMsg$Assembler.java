/*
 * Serialises a FailoverServiceConfigurationMsg, message type 27, as one XmlObjectAssembler object
 * holding its configuration. restore reads that object, casts it, and builds a new message with
 * the id it was given.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 27;
    }

    public Class getMessageClass() {
        return FailoverServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        FailoverServiceConfigurationMsg msg = (FailoverServiceConfigurationMsg) m;
        XmlObjectAssembler.store(msg.getConfiguration(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        // Throws ClassCastException if the stream holds an object other than a
        // FailoverServiceConfiguration.
        FailoverServiceConfiguration configuration = (FailoverServiceConfiguration) XmlObjectAssembler.restore(in);
        return new FailoverServiceConfigurationMsg(context, id, configuration);
    }
}
