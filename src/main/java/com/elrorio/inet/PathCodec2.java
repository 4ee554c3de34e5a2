/*
 * Serialises an ExecRequest as two tokens, the codec name and the command text, through TokenIo
 * with strings[2] as the separator argument, and parses the same pair back. read returns null when
 * the first token is not this codec's name under a case-insensitive comparison. Otherwise it
 * builds an ExecRequest from the second token. getName and getKeyword read different table
 * entries.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Command request codec.
 *
 */
public final class PathCodec2 implements CommandCodec {

    public String getName() {
        return strings[1];
    }

    public Class getCommandClass() {
        return ExecRequest.class;
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The cast throws for any Command that is not an ExecRequest.
        ExecRequest req = (ExecRequest)command;
        // The name token is written with both flags false.
        TokenIo.writeToken(
            getName(), strings[2], false,
            false, out
        );

        // The command text is written with the last flag true, the same as the subsystem token in
        // the subsystem codec.
        TokenIo.writeToken(
            req.getCommand(), strings[2],
            false, true, out
        );
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String token = TokenIo.readToken(in, false, strings[2]);
        // A case-insensitive mismatch yields null instead of an exception.
        if(!token.equalsIgnoreCase(getName())){
            return null;
        }

        // The flag true here pairs with the true flag used when this token is written.
        String command = TokenIo.readToken(in, true, strings[2]);
        return new ExecRequest(context, command);
    }

    private static final String[] strings;
    static {
        String[] xor = new String[3];
		// Entry 2 is the separator shared by all four token calls.
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		xor[2] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// The extra XOR applies only when the literal has exactly one character.
			chars[0] = (char)(chars[0] ^ 0x5b);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string literal
	private static String xorDecode(char[] chars) {
		applyMask(chars, 0, chars.length, 0);
		return new String(chars).intern();
	}

	private static void applyMask(char[] chars, int start, int end, int i) {
		// The mask wraps every five characters, starting from index 0.
		for (int index = start; index < end; index++) {
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		switch (v0) {
			case 0:
				return 68;
			case 1:
				return 61;
			case 2:
				return 95;
			case 3:
				return 79;
			default:
				return 91;
		}
	}
}
