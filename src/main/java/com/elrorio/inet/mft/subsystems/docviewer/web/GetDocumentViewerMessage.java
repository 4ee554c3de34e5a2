/*
 * Wraps the request that opens the viewer page for a file path given as a request parameter. It
 * also holds a public static enabled flag. DocumentValidator, DocumentViewerMessageHandler and
 * Registry read that flag to alter their control flow, and it is shared by every request in the
 * class loader.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentViewerMessage extends WebMsg {

	private static final String FILENAME_PARAM = decodeString(toXorChars(""));

	/**
	 * Defaults to false. While it is false, DocumentValidator returns after the matching check.
	 * While it is true, the viewer handler flips AbstractEvent.toggled after rendering and
	 * Registry.clear stops after deleting one document's file.
	 */
	public static boolean enabled;

	private static final String[] strings = {
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),};

	public GetDocumentViewerMessage(RequestContext logPriority, ResponseContext logger) {

		super(logPriority, logger);
	}

	@Override
	public String getName() {

		return strings[0];

	}

	@Override
	public String getParametersString() {

		// Joins a decoded prefix with the requested path; a missing parameter appears as the text
		// null.
		return strings[1] + getFilename();
	}

	public String getFilename() {

		return requestContext.getParameter(FILENAME_PARAM);
	}

	@Override
	protected void accept(EventHandler eventHandler) {

		((Handler) eventHandler).handle(this);
	}

	public interface Handler {

		public void handle(GetDocumentViewerMessage message);
	}

	// First step of the XOR string decoding: single-character strings get an extra mask.
	private static char[] toXorChars(String xorString) {
		char[] chars = xorString.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7d;
		}
		return chars;
	}

	// XORs each character with a five-value rotating key.
	private static String decodeString(char[] i2TxtEncoded ) {
		for (int i = 0, len = i2TxtEncoded.length; i < len; i++) {
			i2TxtEncoded[i] = (char) (i2TxtEncoded[i] ^ 
				switch (i % 5) {
				case 0:
					yield 58;
				case 1:
					yield 28;
				case 2:
					yield 111;
				case 3:
					yield 61;
				default:
					yield 125;
				}
				);
		}
		return new String(i2TxtEncoded).intern();
	}

}
