/*
 * A file exposed under a logical name, whose identity is the logical name alone. The constructor
 * checks the name with Assert.isValidString, requires the path to be an existing regular file, and
 * keeps its canonical path. The virtual path starts as null and is set later through
 * setVirtualPath.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

public class Document {
    
    private static final String[] labels = {
            decodeText(toCharBuffer("")),
            decodeText(toCharBuffer("")),
            decodeText(toCharBuffer("")),
            decodeText(toCharBuffer("")),
    };
    
    private final String logicalName;
    private final String localPath;
    /**
     * Mutable and null until setVirtualPath runs; it has no part in equals or hashCode.
     */
    private String virtualPath;

    public Document(String logicalName, File localPath) throws IOException {
        Assert.isValidString(logicalName);
        this.logicalName = logicalName;
        // The check runs before getCanonicalPath, which can throw IOException and resolves "." and
        // ".." segments.
        Assert.isTrue(localPath.isFile(), labels[0]);
        this.localPath = localPath.getCanonicalPath();
    }

    public String getLogicalName() {
        return logicalName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public void setVirtualPath(String documentId) {
        Assert.isValidString(documentId);
        this.virtualPath = documentId;
    }

    /**
     * Compares only logicalName, so two documents with the same name but different files are equal
     * and collide in hash-based collections.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Document document = (Document) o;

        return logicalName.equals(document.logicalName);
    }

    public int hashCode() {
        return logicalName.hashCode();
    }

    
    /**
     * Prints null for virtualPath until it has been set.
     */
    public String toString() {
        return labels[3] + logicalName + '\'' + labels[1] + localPath +
                '\'' + labels[2] + virtualPath + '\'' + '}';
    }

    
    /**
     * Only a single-character input has its character XORed with a fixed value before decodeText.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (0x3e ^ chars[0]);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeText(char[] chars) {
        for (int i = 0, currentLength = chars.length; i < currentLength; i++) {
            chars[i] = (char) ((chars[i]) ^ ((i % 0x05 == 0x00) ? 0x10 : (i % 0x05 == 0x01) ? 0x44 : (i
                    % 0x05 == 0x02) ? 0x6a : (i % 0x05 == 0x03) ? 0x26 : 0x3e));
        }
        return new String(chars).intern();
    }
}
