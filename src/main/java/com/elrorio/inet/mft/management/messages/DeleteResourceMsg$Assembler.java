package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteResourceMsg$Assembler implements ManagerMsgAssembler {

    private static final String resourceNameEncoding =
            decodeLiteral(xorKeyChars(""));

    public int getMessageType() {
        return 0x3d;
    }

    public Class getMessageClass() {
        return DeleteResourceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        DeleteResourceMsg deleteResourceMsg = (DeleteResourceMsg) msg;
        LengthPrefixedIO.writeString(deleteResourceMsg.getDomainName(), resourceNameEncoding, out);
        LengthPrefixedIO.writeString(deleteResourceMsg.getResourceName(), resourceNameEncoding, out);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, resourceNameEncoding);
        String resourceName = LengthPrefixedIO.readString(in, resourceNameEncoding);
        return new DeleteResourceMsg(sessionContext, id, domainName, resourceName);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'L';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 76 : '\u0010') : 'F') : '<') : '\u0004');
        }
        return new String(charArr).intern();
    }
}
