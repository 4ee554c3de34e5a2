/*
 * Reads and writes a SubsystemRequest as two tokens through TokenIo, with strings[1] as the
 * separator argument. write emits the codec name and then the subsystem. read takes one token and
 * returns null unless it equals getName() ignoring case; otherwise it reads the subsystem token
 * into a new SubsystemRequest. The codec holds no per-instance state, so one instance can serve
 * any number of streams.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Subsystem request codec.
 *
 */
public final class NameCodec2 implements CommandCodec {

    public String getName() {
        // getName and getKeyword use different table entries, so the token written on the wire and
        // the keyword can differ.
        return strings[0];
    }

    public Class getCommandClass() {
        return SubsystemRequest.class;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The cast fails for any other Command type; getCommandClass names the type this codec
        // expects.
        SubsystemRequest req = (SubsystemRequest)command;

        // The two writes differ only in the last flag, which is false for the name token and true
        // for the subsystem token.
        TokenIo.writeToken(
            getName(), strings[1],
            false, false, out
        );

        TokenIo.writeToken(
            req.getSubsystem(), strings[1],
            false, true, out
        );
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String token = TokenIo.readToken(in, false, strings[1]);
        // A mismatch is reported as null, not as an exception, and any casing of the name is
        // accepted.
        if(!token.equalsIgnoreCase(getName())){
            return null;
        }

        // Read with the flag true, which matches the true flag on the write side for this token.
        String subsystem = TokenIo.readToken(in, true, strings[1]);
        return new SubsystemRequest(context, subsystem);
    }

    private static final String[] strings;
    static {
        String[] xor = new String[3];
		// Entry 0 is the name, entry 1 the separator for every token call, and entry 2 the
		// keyword.
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		xor[2] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// Only a one-character literal is changed here.
			chars[0] = (char)(chars[0] ^ 0x35);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string literal
	private static String xorDecode(char[] chars) {
		applyMask(chars, 0, chars.length, 0);
		return new String(chars).intern();
	}

	private static void applyMask(char[] chars, int start, int end, int i) {
		for (int index = start; index < end; index++) {
			// The mask value repeats every five characters.
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		switch (v0) {
			case 0:
				return 104;
			case 1:
				return 70;
			case 2:
				return 12;
			case 3:
				return 47;
			default:
				return 53;
		}
	}
}
