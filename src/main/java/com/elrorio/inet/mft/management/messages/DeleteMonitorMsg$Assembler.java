package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteMonitorMsg$Assembler implements ManagerMsgAssembler {

    private static final String monitorNameEncoding =
            decodeLiteral(xorKeyChars(""));


    public int getMessageType() {
        return 0x8d;
    }

    public Class getMessageClass() {
        return DeleteMonitorMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        DeleteMonitorMsg deleteMonitorMsg = (DeleteMonitorMsg) msg;
        LengthPrefixedIO.writeString(deleteMonitorMsg.getDomainName(), monitorNameEncoding, out);
        LengthPrefixedIO.writeString(deleteMonitorMsg.getMonitorName(), monitorNameEncoding, out);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, monitorNameEncoding);
        String monitorName = LengthPrefixedIO.readString(in, monitorNameEncoding);
        return new DeleteMonitorMsg(sessionContext, id, domainName, monitorName);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '\u0006';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 6 : 'h') : 'Q') : '*') : 17);
        }
        return new String(charArr).intern();
    }
}
