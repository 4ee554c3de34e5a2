/*
 * Single-line command codec that carries a PeerEvent's peer address. write emits strings[0] as the
 * command name and then the address text from TransportAddressFormat.format. read checks the name,
 * reads the rest with the flag set to true and turns it back into an AddressAndPort with
 * TransportAddressFormat.parse. strings[1] is passed to every TokenIo call and strings[2] is the
 * keyword.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PayloadMessageCodec implements CommandCodec {
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};
    
    public String getName() {
        return strings[0];
    }
    
    public Class getCommandClass() {
        return PeerEvent.class;
    }
    
    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        PeerEvent event = (PeerEvent)command;
        TokenIo.writeToken(getName(), strings[1], false, false, out);
        // Round trips rely on format and parse agreeing on the text form of an address.
        TokenIo.writeToken(TransportAddressFormat.format(event.getPeer()), strings[1], false, true, out);
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String typeCode = TokenIo.readToken(in, false, strings[1]);
        // Case is ignored, and a different token returns null.
        if (!typeCode.equalsIgnoreCase(getName())) {
            return null;
        }
        String source = TokenIo.readToken(in, true, strings[1]);
        // Any exception from parse propagates, since nothing is caught here.
        AddressAndPort info = TransportAddressFormat.parse(source);
        return new PeerEvent(context, info);
    }
    
    /**
     * A one-character input is first XORed with the key's last value.
     */
    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x43);
        }
        return chars;
    }
    
    // XORs each char with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x0037;
                    break;
                case 1:
                    mask = 0x006d;
                    break;
                case 2:
                    mask = 0x001f;
                    break;
                case 3:
                    mask = 0x003e;
                    break;
                default:
                    mask = 0x0043;
                    break;
            }
            result[i] = (char)(result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
