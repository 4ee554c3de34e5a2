/*
 * Reacts when an HTTP session ends: if the session holds a document registry under the decoded
 * attribute key, it detaches the registry and clears it, which deletes the converted files. A new
 * session needs no action.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class DocumentRegistryCleaner implements HttpSessionListener {

	private static final String registryAttribute =
		decodeString(toXorChars(""));
		

    // First step of the XOR string decoding: single-character strings get an extra mask.
    private static char[] toXorChars(String xorString) {
		char[] chars = xorString.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x60;
		}
		return chars;
	}

	// XORs each character with a five-value rotating key.
	private static String decodeString(char[] i2TxtEncoded ) {
		for (int i = 0, len = i2TxtEncoded.length; i < len; i++) {
			i2TxtEncoded[i] = (char) (i2TxtEncoded[i] ^ 
				switch (i % 5) {
				case 0:
					yield 11;
				case 1:
					yield 72;
				case 2:
					yield 119;
				case 3:
					yield 60;
				default:
					yield 96;
				}
				);
		}
		return new String(i2TxtEncoded).intern();
	}

	public void sessionCreated(HttpSessionEvent httpSessionEvent) {
	}

	public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
		HttpSession httpSession = httpSessionEvent.getSession();
		// The registry is found here only if this decoded key equals
		// DocumentViewerMessageHandler.REGISTRY_SESSION_ATTRIBUTE, the key under which the handler
		// stores it.
		Registry registry = (Registry) httpSession.getAttribute(registryAttribute);
		if (registry != null) {
			// The attribute is removed before the registry is cleared, so the session no longer
			// refers to it once its files are gone.
			httpSession.removeAttribute(registryAttribute);
			registry.clear();
		}
	}

}
