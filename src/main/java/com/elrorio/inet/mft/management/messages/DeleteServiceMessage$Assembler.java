/*
 * Converts a DeleteServiceMessage to and from bytes for message type 202. store writes the domain
 * name as a length-prefixed string and then the descriptor through XmlObjectAssembler. restore
 * reads the two back in that same order. Both LengthPrefixedIO calls receive the same key field,
 * so the write side and the read side stay symmetric.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteServiceMessage$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 202;
    }

    public Class getMessageClass() {
        return DeleteServiceMessage.class;
    }

    /**
     * The write order here must match restore. Swapping the two writes would make the reader parse
     * descriptor bytes as the domain name.
     */
    public void store(ManagerMsg m, OutputStream out) throws IOException {
        DeleteServiceMessage msg = (DeleteServiceMessage) m;
        LengthPrefixedIO.writeString(msg.getDomainName(), key, out);
        XmlObjectAssembler.store(msg.getDescriptor(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, key);
        // The cast fails with ClassCastException if the next object in the stream is not a
        // ServiceDescriptor.
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        return new DeleteServiceMessage(context, id, domainName, descriptor);
    }

    /**
     * Built once at class load by running prepare and then decode.
     */
    private static final String key = decode(prepare(""));

    /**
     * Only a one-character input has its single char XORed with 31. Input of any other length
     * comes back unchanged, as the array from toCharArray.
     */
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 31;
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char in place with a value chosen by i % 5, so the pattern repeats every five
        // chars. intern returns the pooled instance of the result.
        for (int n = chars.length, i = 0; n > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0: yield 17;
                case 1: yield 94;
                case 2: yield 64;
                case 3: yield 120;
                default: yield 31;
            };
        }
        return new String(chars).intern();
    }
}
