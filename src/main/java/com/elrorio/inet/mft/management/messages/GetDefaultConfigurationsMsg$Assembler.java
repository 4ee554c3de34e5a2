/*
 * Serializes message type 21, GetDefaultConfigurationsMsg, which has no fields beyond its id.
 * store only asserts that the message's class equals getMessageClass(), with assertMessage as the
 * failure text, and emits no bytes. restore consumes no bytes and creates the message from the
 * given session context and id. assertMessage is produced once at class load by toXorChars and
 * xorDecode.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDefaultConfigurationsMsg$Assembler implements ManagerMsgAssembler {
	private static final String assertMessage = xorDecode(toXorChars(""));

	public int getMessageType() {
		return 21;
	}

	public Class getMessageClass() {
		return GetDefaultConfigurationsMsg.class;
	}

	public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
		// Class objects are compared, so a subclass instance does not equal getMessageClass();
		// nothing is written whether or not the check passes.
		Assert.areEqual(getMessageClass(), message.getClass(), assertMessage);
	}

	public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream inputStream) throws IOException {
		// Reads nothing from inputStream, keeping restore symmetrical with store.
		return new GetDefaultConfigurationsMsg(sessionContext, id);
	}

	// Helpers that decode the obfuscated string constant.
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		// Only a one-character input is XORed with 53, the same value as the fifth key, before
		// xorDecode applies 49 at index 0.
		if (chars.length == 1)
			chars[0] ^= (char) 53;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		int length = chars.length;
		char[] result = chars;
		int index;
		int current;
		// result is the same array as chars, so decoding overwrites the input; e.g. index 8 gives
		// 8 % 5 = 3 and key 80.
		for (index = 0; length > index; index++) {
			current = chars[index];
			char key;
			switch (index % 5) {
			case 0:
				key = 49;
				break;
			case 1:
				key = 22;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 53;
				break;
			}
			result[index] = (char) (current ^ key);
		}
		return new String(result).intern();
	}
}
