/*
 * Serializes a GetSearchingServiceConfigurationMsg, which carries no payload. store writes nothing
 * to the stream and only passes the expected class and the message's runtime class to
 * Assert.areEqual. restore reads nothing and builds the message from the context and id alone. The
 * key from the static block is the third argument of that check.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetSearchingServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

	private static final String key;
	static {
		char[] ca = stringToChars("");
		key = decodeString(ca);
		ca = null;
	}

	public int getMessageType() {
		// Type code this assembler reports for its message class.
		return 300;
	}

	public Class getMessageClass() {
		return GetSearchingServiceConfigurationMsg.class;
	}

	public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
		// getClass() returns the exact runtime class, so an instance of a subclass does not equal
		// getMessageClass().
		Assert.areEqual(getMessageClass(), managerMsg.getClass(), key);
	}

	public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
		// The stream is left untouched, which matches the empty payload written by store.
		return new GetSearchingServiceConfigurationMsg(context, id);
	}

	private static char[] stringToChars(String a) {
		char[] result = a.toCharArray();
		if (result.length == 1)
			result[0] ^= 125;
		return result;
	}

	private static String decodeString(char[] ca) {
		for (int i = 0, length = ca.length; i < length; i++) {
			// The XOR value depends on the index mod 5; for example, index 3 is XORed with 127.
			switch (i % 5) {
			case 0:
				ca[i] ^= 101;
				break;
			case 1:
				ca[i] ^= 5;
				break;
			case 2:
				ca[i] ^= 115;
				break;
			case 3:
				ca[i] ^= 127;
				break;
			default:
				ca[i] ^= 125;
			}
		}
		return (new String(ca)).intern();
	}

}
