/*
 * Checks the three document viewer messages before their handlers act. Failures are written into
 * the ResponseResult rather than thrown, so callers test isError or isSuccess afterwards.
 * Requested paths are resolved through the FileSystem held in the client session. Remote files,
 * unresolvable or missing paths, directories, non-POST conversion requests and blank logical names
 * are rejected.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.StringTools;

class DocumentValidator implements Validator {

	private static final String[] stringVals = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),};

	// First step of the XOR string decoding: single-character strings get an extra mask.
	private static char[] toXorChars(String xorString) {
		char[] chars = xorString.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7e;
		}
		return chars;
	}

	// XORs each character with a five-value rotating key.
	private static String decodeString(char[] i2TxtEncoded ) {
		for (int i = 0, len = i2TxtEncoded.length; i < len; i++) {
			i2TxtEncoded[i] = (char) (i2TxtEncoded[i] ^ 
				switch (i % 5) {
				case 0:
					yield 119;
				case 1:
					yield 57;
				case 2:
					yield 81;
				case 3:
					yield 80;
				default:
					yield 126;
				}
				);
		}
		return new String(i2TxtEncoded).intern();
	}

	/**
	 * Chooses the check from the runtime type of the message. While the shared enabled flag is
	 * false, a recognised type returns right after its own check; otherwise control reaches the
	 * IllegalArgumentException.
	 */
	public void validate(WebMsg message, ResponseResult result) {
		boolean enabled = GetDocumentViewerMessage.enabled;
		if (message instanceof ConvertDocumentMessage) {
			validate((ConvertDocumentMessage) message, result);
			if (!enabled) {
				return;
			}
		}
		if (message instanceof GetDocumentMessage) {
			validate((GetDocumentMessage) message, result);
			if (!enabled) {
				return;
			}
		}
		if (message instanceof GetDocumentViewerMessage) {
			validate((GetDocumentViewerMessage) message, result);
			if (!enabled) {
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	public void validate(GetDocumentViewerMessage message, ResponseResult result) {
		VirtualFile vFile = resolveFile(message.getFilename(), message.getSession());
		// isValid also rejects remote files, so this order only decides which error key is set:
		// remote files get their own key, and missing files or directories get the other.
		if (isRemote(vFile)) {
			result.setErrorKey(stringVals[0]);
		} else if (!isValid(vFile)) {
			result.setErrorKey(stringVals[1]);
		}
	}

	public void validate(GetDocumentMessage message, ResponseResult result) {
		// Only the logical name is checked here; whether a document exists under that name is
		// decided later, against the session registry.
		if (!StringTools.isValidString(message.getLogicalName())) {
			result.setText(stringVals[3], false);
		}
	}

	public void validate(ConvertDocumentMessage message, ResponseResult result) {
		// Conversion must arrive as a POST request; any other method fails before a path is
		// resolved.
		if (!message.getRequestContext().isPostMethod()) {
			result.setText(stringVals[4], false);
		} else {
			VirtualFile vFile = resolveFile(message.getFilename(), message.getSession());
			if (!isValid(vFile)) {
				result.setText(stringVals[3], false);
			}
		}
	}

	private boolean isValid(VirtualFile vFile) {
		// isRemote runs before the null check, which is harmless because instanceof on null is
		// false, so a null from resolveFile ends up as false here.
		return !isRemote(vFile) && vFile != null && vFile.exists() &&
			!vFile.isDirectory();
	}

	private boolean isRemote(VirtualFile vFile) {
		return vFile instanceof RemoteFile;
	}

	private VirtualFile resolveFile(String path, ClientSessionContext context) {
		// A null or blank path, or one the FileSystem rejects, yields null, which the callers turn
		// into a validation error rather than an exception.
		if (!StringTools.isValidString(path)) {
			return null;
		}
		try {
			FileSystem fileManager =
				(FileSystem) context.getAttribute(stringVals[2]);
			return fileManager.resolve(path);
		} catch (InvalidPathException x) {
			return null;
		}
	}

}
