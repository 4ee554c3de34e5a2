/*
 * Represents a request for the searching-service configuration that carries only a session id.
 * createOutgoing gets that id by firing a GetIdRequest on the context, and the assembler's restore
 * calls the public constructor directly. Labels built once at class load give the display name and
 * the prefix of the parameter text. accept dispatches to
 * GetSearchingServiceConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetSearchingServiceConfigurationMsg extends ManagerMsg {

	/**
	 * Index 0 is the parameter-text prefix and index 1 is the display name.
	 */
	private static final String[] labels;
	static {
		char[] ca1 = stringToChars("");
		char[] ca2 = stringToChars("");

		labels = new String[] { decodeString(ca1), decodeString(ca2) };
		ca1 = null;
		ca2 = null;
	}

	public static GetSearchingServiceConfigurationMsg createOutgoing(ClientSessionContext context) {
		return new GetSearchingServiceConfigurationMsg(context, new GetIdRequest(context).fire().getId());
	}

	public GetSearchingServiceConfigurationMsg(ClientSessionContext context, long id) {
		super(context, id);
	}

	public String getName() {
		return labels[1];
	}

	public String getParametersString() {
		// For example, id 7 gives the prefix followed by "7".
		return labels[0] + id;
	}

	/**
	 * Any handler that does not implement GetSearchingServiceConfigurationMsg$Handler makes this
	 * cast throw ClassCastException.
	 */
	protected void accept(EventHandler eventHandler) {
		((GetSearchingServiceConfigurationMsg$Handler) eventHandler).handle(this);
	}

	private static char[] stringToChars(String a) {
		char[] result = a.toCharArray();
		if (result.length == 1)
			result[0] ^= 26;
		return result;
	}

	private static String decodeString(char[] ca) {
		for (int i = 0, length = ca.length; i < length; i++) {
			// The index mod 5 selects the XOR value; index 9 gives 9 % 5 = 4, the default case,
			// which XORs with 26.
			switch (i % 5) {
			case 0:
				ca[i] ^= 100;
				break;
			case 1:
				ca[i] ^= 51;
				break;
			case 2:
				ca[i] ^= 123;
				break;
			case 3:
				ca[i] ^= 122;
				break;
			default:
				ca[i] ^= 26;
			}
		}
		return (new String(ca)).intern();
	}

}
