/*
 * Converts StoreMonitorMsg to and from a stream under message type 140. store writes the domain
 * name with LengthPrefixedIO and domainTag, then the directory monitor with XmlObjectAssembler.
 * restore reads those two fields back in the same order and passes them, with its context and id
 * arguments, to the message constructor.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreMonitorMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 140;
    }

    public Class getMessageClass() {
        return StoreMonitorMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // A message of another ManagerMsg subtype fails this cast with ClassCastException.
        StoreMonitorMsg msg = (StoreMonitorMsg) message;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainTag, out);
        XmlObjectAssembler.store(msg.getMonitor(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainTag);
        // Any restored object that is not a DirectoryMonitor fails the cast here.
        DirectoryMonitor monitor = (DirectoryMonitor) XmlObjectAssembler.restore(in);
        return new StoreMonitorMsg(context, id, domainName, monitor);
    }

    private static final String domainTag = decodeString(prepareChars(""));

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        // Only a one-element array is masked, and the new array from toCharArray keeps the literal
        // itself unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled String, so the tag is one shared instance.
        return new String(chars).intern();
    }
}
