package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes and reads a {@link SetAuthenticationServiceMsg}. */
public class SetAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 131;
    }

    public Class getMessageClass() {
        return SetAuthenticationServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        SetAuthenticationServiceMsg m = (SetAuthenticationServiceMsg) msg;
        LengthPrefixedIO.writeString(m.getDomainName(), SetLogServiceMsg$Assembler.domainLabel, out);
        XmlObjectAssembler.store(m.getDescriptor(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, SetLogServiceMsg$Assembler.domainLabel);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        return new SetAuthenticationServiceMsg(context, id, domainName, descriptor);
    }
}
