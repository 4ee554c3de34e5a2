/*
 * A request message that carries a domain name plus the session context and id held by ManagerMsg.
 * createOutgoing fires a GetIdRequest to obtain the id. The public constructor also serves
 * GetDirectoryMonitorsMsg$Assembler.restore, which passes a received id. In this class getName
 * returns messageNames[1] and getParametersString returns messageNames[0] followed by the id.
 * accept dispatches to a GetDirectoryMonitorsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetDirectoryMonitorsMsg extends ManagerMsg {

	private static final String[] messageNames = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};
	private final String domainName;

	public static GetDirectoryMonitorsMsg createOutgoing(ClientSessionContext sessionContext, String domainName) {
		return new GetDirectoryMonitorsMsg(
				sessionContext,
				new GetIdRequest(sessionContext).fire().getId(),
				domainName);
	}

	public GetDirectoryMonitorsMsg(ClientSessionContext sessionContext, long id, String domainName) {
		super(sessionContext, id);
		// The domain name is checked before assignment because the assembler's store writes it
		// directly to the stream.
		Assert.notNull(domainName);

		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}

	@Override
	public String getName() {
		// The index order is reversed here compared with the other messages, so swapping the array
		// entries would swap the name and the parameter label.
		return messageNames[1];
	}

	@Override
	public String getParametersString() {
		// The id is appended in decimal, e.g. id 3 gives the first label followed by "3".
		return messageNames[0] + id;
	}

	/**
	 * The cast to GetDirectoryMonitorsMsg$Handler throws ClassCastException for any other handler
	 * type.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetDirectoryMonitorsMsg$Handler) handler).handle(this);
	}

	// Helpers that decode the obfuscated string constants.
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		// Single-character input alone is XORed with 41 before xorDecode applies 24 at index 0.
		if (chars.length == 1)
			chars[0] ^= (char) 41;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		int length = chars.length;
		char[] result = chars;
		int index;
		int current;
		// The same array is overwritten using a five-key cycle, e.g. index 4 uses 41, and the
		// result is then interned.
		for (index = 0; length > index; index++) {
			current = chars[index];
			char key;
			switch (index % 5) {
			case 0:
				key = 24;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 35;
				break;
			case 3:
				key = 25;
				break;
			default:
				key = 41;
				break;
			}
			result[index] = (char) (current ^ key);
		}
		return new String(result).intern();
	}
}
