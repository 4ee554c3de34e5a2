/*
 * Converts a GetAccountsMsg to and from a stream as message type 40. store casts the message and
 * writes its domain name through LengthPrefixedIO.writeString, passing messageKey. restore reads
 * one string back with the same key and builds a new GetAccountsMsg from the session context and
 * id it is handed. messageKey is built once at class load by running a literal through toXorChars
 * and then xorDecode, so both directions share the same key value.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAccountsMsg$Assembler implements ManagerMsgAssembler {
	private static final String messageKey = xorDecode(toXorChars(""));

	public int getMessageType() {
		return 40;
	}

	public Class getMessageClass() {
		return GetAccountsMsg.class;
	}

	public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
		// The cast throws ClassCastException if any other ManagerMsg subtype reaches this
		// assembler.
		GetAccountsMsg getAccountsRequest = (GetAccountsMsg) message;
		LengthPrefixedIO.writeString(getAccountsRequest.getDomainName(), messageKey, outputStream);
	}

	public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream inputStream) throws IOException {
		// The read order must mirror store: exactly one key-tagged string, with no other fields
		// before or after it.
		String domainName = LengthPrefixedIO.readString(inputStream, messageKey);
		return new GetAccountsMsg(sessionContext, id, domainName);
	}

	// Helpers that decode the obfuscated string constant.
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		// A one-character input is XORed here with 63, the same value xorDecode uses as its fifth
		// key, and then XORed again with 105 at index 0.
		if (chars.length == 1)
			chars[0] ^= (char) 63;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		int length = chars.length;
		char[] result = chars;
		int index;
		int current;
		// result aliases chars, so the array is rewritten in place; keys cycle every five
		// characters, e.g. index 7 gives 7 % 5 = 2 and key 87.
		for (index = 0; length > index; index++) {
			current = chars[index];
			char key;
			switch (index % 5) {
			case 0:
				key = 105;
				break;
			case 1:
				key = 99;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 125;
				break;
			default:
				key = 63;
				break;
			}
			result[index] = (char) (current ^ key);
		}
		return new String(result).intern();
	}
}
