/*
 * Encodes and decodes an address request as two tokens: this codec's name, then the address text,
 * both written and read with strings[1] as the separator. write turns the request's
 * TransportAddress into text with AddressFormatter. read first checks the name token
 * case-insensitively, then parses the second token into a TransportAddress and wraps it in an
 * AddressRequest bound to the session context. Formatter failures reach the caller as IOException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AddressCodec2 implements CommandCodec {

    /**
     * Built once at class load; index 0 is the name, 1 the token separator used by both write and
     * read, 2 the keyword.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getCommandClass() {
        return AddressRequest.class;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        AddressRequest request = (AddressRequest) command;
        // The name token goes first so that read can recognize the command before it parses the
        // address.
        TokenIo.writeToken(getName(), strings[1], false, false, stream);
        try {
            TokenIo.writeToken((new AddressFormatter()).formatAddress(request.getAddress()), strings[1], false, true, stream);
        } catch (ClientException e) {
            // ClientException from the formatter is wrapped by IOTools.ioException so write keeps
            // the IOException-only signature of CommandCodec.
            throw IOTools.ioException(e);
        }
    }

    public Command read(ClientSessionContext context, InputStream stream) throws IOException {
        String token = TokenIo.readToken(stream, false, strings[1]);
        // A mismatch returns null instead of throwing; the first token has already been consumed
        // from the stream by then.
        if (!token.equalsIgnoreCase(getName())) {
            return null;
        }
        try {
            String address = TokenIo.readToken(stream, true, strings[1]);
            TransportAddress socketAddress = (new AddressFormatter()).parseAddress(address);
            return new AddressRequest(context, socketAddress);
        } catch (ClientException e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 42; inputs of any other length come back
     * as their plain char array.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 42);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, e.g. index 7 gives 7 % 5
        // = 2 and key 66; the result is interned so equal strings share one instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 95 : i % 5 == 1 ? 7 : i % 5 == 2 ? 66 : i % 5 == 3 ? 2 : 42));
        }
        return new String(chars).intern();
    }
}
