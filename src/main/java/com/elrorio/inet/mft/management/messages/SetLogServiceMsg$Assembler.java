/*
 * Converts SetLogServiceMsg to and from a byte stream. store writes the domain name as a
 * length-prefixed string, then the service descriptor and the log configuration through
 * XmlObjectAssembler. restore reads the same three values back in the same order and rebuilds the
 * message with the context and id it is given. The string label handed to LengthPrefixedIO is
 * computed once at class initialization by the two private helpers and is shared by both
 * directions.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetLogServiceMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once when the class initializes, so store and restore pass the very same label to
     * writeString and readString.
     */
    static final String domainLabel = decodeXor(toXorChars(""));

    public int getMessageType() {
        return 133;
    }

    public Class getMessageClass() {
        return SetLogServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        SetLogServiceMsg m = (SetLogServiceMsg)msg;
        // The write order (name, descriptor, configuration) is the wire contract; restore reads in
        // this exact order, so reordering here without changing restore makes restore cast the
        // wrong object.
        LengthPrefixedIO.writeString(m.getDomainName(), domainLabel, out);
        XmlObjectAssembler.store(m.getDescriptor(), out);
        XmlObjectAssembler.store(m.getConfiguration(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainLabel);
        // If the next object in the stream is not a ServiceDescriptor, this cast throws
        // ClassCastException and no message is built.
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
        LogConfiguration configuration = (LogConfiguration)XmlObjectAssembler.restore(in);
        return new SetLogServiceMsg(context, id, domainName, descriptor, configuration);
    }

    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            // A one-character input is XORed here and then XORed again in decodeXor, so its single
            // char passes through two keys; longer or empty inputs are left untouched here.
            result[0] ^= 0x16;
        }
        return result;
    }

    // Decodes a string obfuscated with a rotating XOR key.
    private static String decodeXor(char[] chars) {
        char[] result = chars;
        int length = result.length;
        // The key cycles every five chars, picked by i % 5; for example, index 7 gives 7 % 5 = 2
        // and uses 80. The passed array itself is overwritten, and the resulting String is
        // interned.
        for (int i = 0; i < length; i++) {
            int toXor;
            switch (i % 5) {
                case 0:
                    toXor = 86;
                    break;
                case 1:
                    toXor = 12;
                    break;
                case 2:
                    toXor = 80;
                    break;
                case 3:
                    toXor = 4;
                    break;
                default:
                    toXor = 22;
                    break;
            }
            result[i] = (char) (result[i] ^ toXor);
        }
        return new String(result).intern();
    }
}
