/*
 * Holds the converted documents of one HTTP session, keyed by logical name, and owns their local
 * files. Storing a document under a name already in use deletes the file of the one it replaces,
 * and clear deletes files before emptying the map. DocumentViewerMessageHandler creates one per
 * session on demand, and DocumentRegistryCleaner clears it when the session ends.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class Registry {

	private final Map<String, Document> documents = new HashMap<>();

	/**
	 * strings is static, so it is fully initialised before any instance field even though it is
	 * declared below.
	 */
	private final Logger logger = Logger.getLogger(strings[0]);
	private static final String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),};

	public Registry() {
	}

	public Document get(String key) {
		return documents.get(key);
	}

	public void set(Document document) {
		Assert.notNull(document);
		// put returns the entry it replaced, so a new document under an existing logical name
		// causes the older document's local file to be deleted.
		Document oldDocument = documents.put(document.getLogicalName(), document);
		if (oldDocument != null) {
			remove(oldDocument);
		}
	}

	public void remove(Document document) {
		// Only the local file is deleted and the map is left unchanged; a failed delete is logged
		// at INFO and not retried.
		File file = new File(document.getLocalPath());
		if (!file.delete()) {
			logger.log(Level.INFO, String.format(strings[1], file.getAbsolutePath()));
		}
	}

	public void clear() {
		boolean enabled = GetDocumentViewerMessage.enabled;
		synchronized (documents) {
			for (Document document : documents.values()) {
				remove(document);
				if (enabled)
					break;
			}
			// The map is emptied after the loop, even when some files could not be deleted.
			documents.clear();
		}
	}

	// First step of the XOR string decoding: single-character strings get an extra mask.
	private static char[] toXorChars(String xorString) {
		char[] chars = xorString.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x10;
		}
		return chars;
	}

	// XORs each character with a five-value rotating key.
	private static String decodeString(char[] i2TxtEncoded ) {
		for (int i = 0, len = i2TxtEncoded.length; i < len; i++) {
			i2TxtEncoded[i] = (char) (i2TxtEncoded[i] ^ 
				switch (i % 5) {
				case 0:
					yield 126;
				case 1:
					yield 21;
				case 2:
					yield 66;
				case 3:
					yield 96;
				default:
					yield 16;
				}
				);
		}
		return new String(i2TxtEncoded).intern();
	}

}
