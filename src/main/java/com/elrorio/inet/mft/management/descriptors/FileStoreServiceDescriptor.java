/*
 * Describes a file datastore service by a single directory, which is also exposed through the
 * DirectoryGetter and DirectorySetter interfaces. An unset directory reads as "". Setting one
 * requires Assert.isValidString to pass. Equality and hashing depend on the directory alone, and
 * toString returns a fixed string computed when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.DirectoryGetter;
import com.elrorio.inet.mft.datastore.DirectorySetter;
import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor, DirectoryGetter, DirectorySetter {
    private String directory;

	private static final String encodedText = decode(prepareKey(""));

    public FileStoreServiceDescriptor(String directory) {
        setDirectory(directory);
    }

    public FileStoreServiceDescriptor() {
    }

    public FileStoreServiceDescriptor(FileStoreServiceDescriptor copy) {
        // Goes through setDirectory, so the source's directory must pass the same validity check.
        this(copy.directory);
    }

    public String getDirectory() {
        return directory != null ? directory : "";
    }

    public void setDirectory(String dir) {
        Assert.isValidString(dir);

        directory = dir;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileStoreServiceDescriptor that = (FileStoreServiceDescriptor) o;

        return directory.equals(that.directory);

    }

    public int hashCode() {
        return directory.hashCode();
    }

    public String toString() {
        return encodedText;
    }

	// Decodes an obfuscated string constant.
	private static char[] prepareKey(String aKey) {
		char[] voidKey = aKey.toCharArray();
		if (voidKey.length == 1) {
			voidKey[0] ^= 0x68;
		}
		return voidKey;
	}

	/**
	 * XORs each char in place with a five-entry cycle and interns the result.
	 */
	private static String decode(char[] aString) {
		final char[] elements = aString;
		final int len = aString.length;
		for (int i = 0; i < len; i++) {
			elements[i] ^= new int[]{70, 111, 64, 61, 104}[i % 5];
		}
		return new String(elements).intern();
	}
}
