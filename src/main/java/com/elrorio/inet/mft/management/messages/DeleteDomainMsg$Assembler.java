/*
 * Converts DeleteDomainMsg to and from a byte stream. store writes the domain name as a single
 * length-prefixed string. restore reads it back and rebuilds the message with the caller's session
 * and id. Both directions use one charset name, computed once at class load by passing a constant
 * through xorKeyChars and then decodeLiteral.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteDomainMsg$Assembler implements ManagerMsgAssembler {

    private static final String domainNameEncoding =
            decodeLiteral(xorKeyChars(""));


    public int getMessageType() {
        return 0x21;
    }

    public Class getMessageClass() {
        return DeleteDomainMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        DeleteDomainMsg deleteDomainMsg = (DeleteDomainMsg) msg;
        // The message id is not written into this payload, because restore receives it as a
        // parameter; only the domain name travels here.
        LengthPrefixedIO.writeString(deleteDomainMsg.getDomainName(), domainNameEncoding, out);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainNameEncoding);
        return new DeleteDomainMsg(sessionContext, id, domainName);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        // Only a one-character input is changed here, XORed with 8; empty and longer inputs pass
        // through unchanged.
        if(chars.length == 1) {
            chars[0] ^= '\b';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        // The key is chosen by i % 5: index 0 uses 'O', 1 uses '"', 2 uses the value 2, 3 uses 'c'
        // and 4 uses 8, so index 7 is XORed with 2.
        for(int i = 0, n = charArr.length; n > i; ++i) {
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 8 : 'c') : 2) : '\"') : 'O');
        }
        return new String(charArr).intern();
    }
}
