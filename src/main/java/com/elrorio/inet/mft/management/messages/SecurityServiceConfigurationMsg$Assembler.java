package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes and reads a {@link SecurityServiceConfigurationMsg}. */
public class SecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 154;
    }

    public Class getMessageClass() {
        return SecurityServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        SecurityServiceConfigurationMsg m = (SecurityServiceConfigurationMsg) msg;
        XmlObjectAssembler.store(m.getConfiguration(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        SecurityServiceConfiguration configuration = (SecurityServiceConfiguration) XmlObjectAssembler.restore(in);
        return new SecurityServiceConfigurationMsg(context, id, configuration);
    }
}
