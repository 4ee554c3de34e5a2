/*
 * Converts a GetDirectoryMonitorsMsg to and from a stream as message type 151. store casts the
 * message and writes its domain name with LengthPrefixedIO.writeString under messageKey. restore
 * reads one string with the same key and constructs a new message from it, the session context and
 * the id. messageKey is decoded once at class load through toXorChars and xorDecode, so writer and
 * reader use an identical key.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {
	private static final String messageKey = xorDecode(toXorChars(""));

	public int getMessageType() {
		return 151;
	}

	public Class getMessageClass() {
		return GetDirectoryMonitorsMsg.class;
	}

	public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
		// A ClassCastException results if a ManagerMsg of another type is passed in.
		GetDirectoryMonitorsMsg getDirectoryMonitorsRequest = (GetDirectoryMonitorsMsg) message;
		LengthPrefixedIO.writeString(getDirectoryMonitorsRequest.getDomainName(), messageKey, outputStream);
	}

	public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream inputStream) throws IOException {
		// This must read exactly what store wrote, a single key-tagged string, or later stream
		// data would be misaligned.
		String domainName = LengthPrefixedIO.readString(inputStream, messageKey);
		return new GetDirectoryMonitorsMsg(sessionContext, id, domainName);
	}

	// Helpers that decode the obfuscated string constant.
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		// A one-character input is XORed with 15, matching the fifth key, and then with 8 at index
		// 0.
		if (chars.length == 1)
			chars[0] ^= (char) 15;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		int length = chars.length;
		char[] result = chars;
		int index;
		int current;
		// The array is decoded in place with keys chosen by index % 5, e.g. index 11 gives 1 and
		// key 95.
		for (index = 0; length > index; index++) {
			current = chars[index];
			char key;
			switch (index % 5) {
			case 0:
				key = 8;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 57;
				break;
			case 3:
				key = 13;
				break;
			default:
				key = 15;
				break;
			}
			result[index] = (char) (current ^ key);
		}
		return new String(result).intern();
	}
}
