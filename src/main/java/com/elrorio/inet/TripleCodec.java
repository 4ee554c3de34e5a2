/*
 * Encodes an EnvironmentRequest as three tokens: the codec name, the variable name and the
 * variable value. Each is written through TokenIo with strings[0] as the separator and the same
 * flag pair. Decoding checks the first token against getName() ignoring case and returns null on a
 * mismatch; otherwise it reads two arguments and builds the request. An argument that comes back
 * null becomes an empty string, so neither field of the built request is null.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Environment request codec.
 *
 */
public final class TripleCodec implements CommandCodec {

    public String getName() {
        return strings[2];
    }

    public Class getCommandClass() {
        return EnvironmentRequest.class;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The cast throws for any Command type other than EnvironmentRequest.
        EnvironmentRequest cmd = (EnvironmentRequest)command;

        // Unlike the name token in the two single-argument codecs, this one is written with the
        // last flag true, the same as the two values after it.
        TokenIo.writeToken(
            getName(), strings[0],
            false, true, out
        );

        TokenIo.writeToken(
            cmd.getVariableName(), strings[0],
            false, true, out
        );

        TokenIo.writeToken(
            cmd.getVariableValue(), strings[0],
            false, true, out
        );
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String token = TokenIo.readToken(in, false, strings[0]);
        if(!token.equalsIgnoreCase(getName())){
            return null;
        }

        // Both values use readArgument, not readToken, and either may come back null.
        String varName = TokenIo.readArgument(in, strings[0]);
        String varValue = TokenIo.readArgument(in, strings[0]);

        // Null becomes empty; for example, a name with no value gives that name and an empty
        // value.
        return new EnvironmentRequest(
            context,
            varName == null ? "" : varName,
            varValue == null ? "" : varValue
        );
    }

    private static final String[] strings;
    static {
        String[] xor = new String[3];
		// Entry 0 is the separator, entry 1 the keyword and entry 2 the name.
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		xor[2] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// Only one-character literals take this extra XOR.
			chars[0] = (char)(chars[0] ^ 0x57);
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
			// For example, a six-character literal uses mask indices 0 to 4 and then 0 again.
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		switch (v0) {
			case 0:
				return 40;
			case 1:
				return 117;
			case 2:
				return 117;
			case 3:
				return 11;
			default:
				return 87;
		}
	}
}
