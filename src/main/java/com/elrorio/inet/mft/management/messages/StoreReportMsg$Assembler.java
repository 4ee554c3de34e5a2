/*
 * Serialises StoreReportMsg under message type 102. The domain name goes out through
 * LengthPrefixedIO tagged with domainTag, followed by the report through XmlObjectAssembler.
 * restore consumes them in that order and builds a message from them plus the context and id it
 * receives.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 102;
    }

    public Class getMessageClass() {
        return StoreReportMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // Swapping the two writes would no longer match the order restore reads them in.
        StoreReportMsg msg = (StoreReportMsg) message;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainTag, out);
        XmlObjectAssembler.store(msg.getReport(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainTag);
        // The cast to Report fails with ClassCastException for any other restored type.
        Report report = (Report) XmlObjectAssembler.restore(in);
        return new StoreReportMsg(context, id, domainName, report);
    }

    /**
     * Initialised once when the class loads and used by both store and restore.
     */
    private static final String domainTag = decodeString(prepareChars(""));

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Each character is XORed with one of five keys picked by its index modulo 5; for example,
        // index 3 uses the fourth.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
