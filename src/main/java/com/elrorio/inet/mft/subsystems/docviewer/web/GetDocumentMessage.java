/*
 * Wraps a web request for an already converted document, identified by a logical name read from
 * one request parameter. It overrides WebMsg's getName and getParametersString, and accept hands
 * it to a handler that implements the nested Handler interface. That handler looks the name up in
 * the session registry.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentMessage extends WebMsg {

	private static final String ID_PARAM = decodeString(toXorChars(""));

	private static final String[] strings = {
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),};

	public GetDocumentMessage(RequestContext logPriority, ResponseContext logger) {
		super(logPriority, logger);
	}

	@Override
	public String getName() {
		return strings[1];
	}

	@Override
	public String getParametersString() {
		// Joins a decoded prefix with the logical name; a missing parameter appears as the text
		// null.
		return strings[0] + getLogicalName();
	}

	public String getLogicalName() {
		// DocumentValidator rejects a null or blank result here before the registry is consulted.
		return requestContext.getParameter(ID_PARAM);
	}

	@Override
	protected void accept(EventHandler eventHandler) {
		((Handler) eventHandler).handle(this);
	}

	public interface Handler {
		public void handle(GetDocumentMessage message);
	}

	// First step of the XOR string decoding: single-character strings get an extra mask.
	private static char[] toXorChars(String xorString) {
		char[] chars = xorString.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1b;
		}
		return chars;
	}

	// XORs each character with a five-value rotating key.
	private static String decodeString(char[] i2TxtEncoded ) {
		for (int i = 0, len = i2TxtEncoded.length; i < len; i++) {
			i2TxtEncoded[i] = (char) (i2TxtEncoded[i] ^ 
				switch (i % 5) {
				case 0:
					yield 35;
				case 1:
					yield 126;
				case 2:
					yield 92;
				case 3:
					yield 93;
				default:
					yield 27;
				}
				);
		}
		return new String(i2TxtEncoded).intern();
	}

}
