/*
 * Turns a path string into a VirtualFile through the FileSystem given at construction, for use as
 * a transform over search result paths. A path that fails to resolve is logged at WARNING, with
 * the path formatted into the message, and yields null instead of an exception, so callers must
 * drop nulls afterward. The static block builds the string table once, and it supplies the logger
 * name and the message format.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchMessageHandler$PathResolver extends UnaryFunction<String, VirtualFile> {
    private final FileSystem fileSystem;
    private final Logger logger;
    private static final String[] stringTable;
    static {
	stringTable = (new String[] { decodeString(toKeyedChars("")), decodeString(toKeyedChars("")) });
    }

    public SearchMessageHandler$PathResolver(FileSystem fileSystem) {
	Assert.notNull(fileSystem);
	this.fileSystem = fileSystem;
	logger = Logger.getLogger(stringTable[1]);
    }

    @Override
    public VirtualFile evaluate(String path) {
	VirtualFile virtualFile;
	try {
	    virtualFile = fileSystem.resolve(path);
	} catch (Exception exc) {
	    logger.log(Level.WARNING, String.format(stringTable[0], path), exc);
	    virtualFile = null;
	}
	return virtualFile;
    }

    private static char[] toKeyedChars(String key) {
	char keyChars[] = key.toCharArray();
	if (keyChars.length == 1) {
	    keyChars[0] = (char) (keyChars[0] ^ 'i');
	}
	return keyChars;
    }

    private static String decodeString(char encoded[]) {
	int len = encoded.length;
	char decoded[] = encoded;
	for(int i = 0; len > i; i++) {
            // Each char is XORed in place with a key chosen by its index modulo 5.
            decoded[i] = (char) (decoded[i] ^ (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 105 : 72 : 23 : 8 : 83));
        }
	return (new String(decoded)).intern();
    }
}
