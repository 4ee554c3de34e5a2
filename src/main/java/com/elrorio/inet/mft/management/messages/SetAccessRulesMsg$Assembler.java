package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes and reads a {@link SetAccessRulesMsg}. */
public class SetAccessRulesMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 92;
    }

    public Class getMessageClass() {
        return SetAccessRulesMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        SetAccessRulesMsg m = (SetAccessRulesMsg) msg;
        LengthPrefixedIO.writeString(m.getDomainName(), GetAccessRulesMsg$Assembler.key, out);
        XmlObjectAssembler.store(m.getRules(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, GetAccessRulesMsg$Assembler.key);
        IPAccessRule[] rules = (IPAccessRule[]) XmlObjectAssembler.restore(in);
        return new SetAccessRulesMsg(context, id, domainName, rules);
    }
}
