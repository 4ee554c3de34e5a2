/*
 * Converts SetSecurityServiceConfigurationMsg to and from a byte stream as message type 155. store
 * writes only the configuration, through XmlObjectAssembler, and restore reads it back and
 * rebuilds the message. The session context and id are not part of this payload: restore takes
 * them from its caller.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 155;
    }

    public Class getMessageClass() {
        return SetSecurityServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        SetSecurityServiceConfigurationMsg msg = (SetSecurityServiceConfigurationMsg) m;
        XmlObjectAssembler.store(msg.getConfiguration(), out);
    }

    public ManagerMsg restore(ClientSessionContext cc, long id, InputStream in) throws IOException {
        // The cast throws ClassCastException if the next XML object in the stream is not a
        // SecurityServiceConfiguration.
        SecurityServiceConfiguration configuration =
                (SecurityServiceConfiguration) XmlObjectAssembler.restore(in);
        return new SetSecurityServiceConfigurationMsg(cc, id, configuration);
    }
}
