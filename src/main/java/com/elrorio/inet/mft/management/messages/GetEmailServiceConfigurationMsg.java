/*
 * A parameterless request message defined only by the session context and id kept in ManagerMsg.
 * createOutgoing gets its id by firing a GetIdRequest. The public constructor accepts an existing
 * id for GetEmailServiceConfigurationMsg$Assembler.restore. getName returns messageNames[1] and
 * getParametersString returns messageNames[0] with the id appended. accept dispatches to a
 * GetEmailServiceConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetEmailServiceConfigurationMsg extends ManagerMsg {

	private static final String[] messageNames = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};

	/**
	 * The id comes from the session via GetIdRequest before construction; the constructor itself
	 * accepts any id without checks.
	 */
	public static GetEmailServiceConfigurationMsg createOutgoing(ClientSessionContext sessionContext) {
		return new GetEmailServiceConfigurationMsg(
				sessionContext,
				new GetIdRequest(sessionContext).fire().getId());
	}

	public GetEmailServiceConfigurationMsg(ClientSessionContext sessionContext, long id) {
		super(sessionContext, id);
	}

	@Override
	public String getName() {
		// The index order is reversed relative to GetDomainsMsg, so the array's first entry serves
		// as the parameter label here.
		return messageNames[1];
	}

	@Override
	public String getParametersString() {
		// The decimal id follows the first label, e.g. id 9 appends "9".
		return messageNames[0] + id;
	}

	/**
	 * Throws ClassCastException if the handler does not implement
	 * GetEmailServiceConfigurationMsg$Handler.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetEmailServiceConfigurationMsg$Handler) handler).handle(this);
	}

	// Helpers that decode the obfuscated string constants.
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		// This XOR with 96 applies only to one-character input, followed by 117 at index 0.
		if (chars.length == 1)
			chars[0] ^= (char) 96;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		int length = chars.length;
		char[] result = chars;
		int index;
		int current;
		// The five keys cycle over the array in place, e.g. index 12 gives 2 and key 120, and the
		// result is interned.
		for (index = 0; length > index; index++) {
			current = chars[index];
			char key;
			switch (index % 5) {
			case 0:
				key = 117;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 73;
				break;
			default:
				key = 96;
				break;
			}
			result[index] = (char) (current ^ key);
		}
		return new String(result).intern();
	}
}
