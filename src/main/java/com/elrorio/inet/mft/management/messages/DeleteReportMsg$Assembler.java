/*
 * Converts DeleteReportMsg to and from a byte stream as two length-prefixed strings, the domain
 * name followed by the report name. Both strings use a charset name computed once at class load.
 * restore must read exactly what store writes and in the same order, then builds the message with
 * the session and id supplied by its caller.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteReportMsg$Assembler implements ManagerMsgAssembler {

    private static final String reportNameEncoding =
            decodeLiteral(xorKeyChars(""));


    public int getMessageType() {
        return 0x67;
    }

    public Class getMessageClass() {
        return DeleteReportMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        DeleteReportMsg deleteReportMsg = (DeleteReportMsg) msg;
        // The message id is not part of this payload; restore receives it as a parameter, so only
        // the two names are written.
        LengthPrefixedIO.writeString(deleteReportMsg.getDomainName(), reportNameEncoding, out);
        LengthPrefixedIO.writeString(deleteReportMsg.getReportName(), reportNameEncoding, out);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, reportNameEncoding);
        String reportName = LengthPrefixedIO.readString(in, reportNameEncoding);
        return new DeleteReportMsg(sessionContext, id, domainName, reportName);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            // Only a one-character input is altered, XORed with 'n', which is 110, the key that
            // decodeLiteral uses at index 4.
            chars[0] ^= 'n';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            // The keys cycle by i % 5 through '>', 27, 'B', 'f' and 110, so index 7 is XORed with
            // 'B'.
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 110 : 'f') : 'B') : 27) : '>');
        }
        return new String(charArr).intern();
    }
}
