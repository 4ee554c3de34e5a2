/*
 * A request message that carries one domain name on top of the session context and id held by
 * ManagerMsg. createOutgoing obtains a new id by firing a GetIdRequest on the session. The public
 * constructor is also what GetAccountsMsg$Assembler.restore calls with an id read from the stream.
 * getName and getParametersString return labels decoded once into messageNames, and the second
 * label has the id appended. accept dispatches this message to a GetAccountsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetAccountsMsg extends ManagerMsg {

	private static final String[] messageNames = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};
	private final String domainName;

	public static GetAccountsMsg createOutgoing(ClientSessionContext sessionContext, String domainName) {
		return new GetAccountsMsg(
				sessionContext,
				new GetIdRequest(sessionContext).fire().getId(),
				domainName);
	}

	public GetAccountsMsg(ClientSessionContext sessionContext, long id, String domainName) {
		super(sessionContext, id);
		// The null check runs before the field is set; the assembler's store later writes this
		// value without checking it again.
		Assert.notNull(domainName);

		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}

	@Override
	public String getName() {
		return messageNames[0];
	}

	@Override
	public String getParametersString() {
		// String concatenation appends the decimal id, e.g. id 12 yields the second label
		// immediately followed by "12".
		return messageNames[1] + id;
	}

	/**
	 * The handler is cast to GetAccountsMsg$Handler, so a handler of any other type causes a
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((GetAccountsMsg$Handler) handler).handle(this);
	}

	// Helpers that decode the obfuscated string constants.
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		// For a single character, this XOR with 127 is followed by xorDecode's index-0 key of 119.
		if (chars.length == 1)
			chars[0] ^= (char) 127;
		return chars;
	}

	private static String xorDecode(char[] chars) {
		int length = chars.length;
		char[] result = chars;
		int index;
		int current;
		// The array is overwritten in place with a five-key cycle, e.g. index 3 uses key 7, and
		// the result is interned so equal labels share one String instance.
		for (index = 0; length > index; index++) {
			current = chars[index];
			char key;
			switch (index % 5) {
			case 0:
				key = 119;
				break;
			case 1:
				key = 35;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 127;
				break;
			}
			result[index] = (char) (current ^ key);
		}
		return new String(result).intern();
	}
}
