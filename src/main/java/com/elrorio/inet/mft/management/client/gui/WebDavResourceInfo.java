/*
 * Read-only ResourceInfo view of a WebDAV resource descriptor. Name, host, username and the
 * descriptor itself are passed through, and the port is rendered as decimal text. The type is one
 * fixed string shared by all instances, and the remark is empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class WebDavResourceInfo implements ResourceInfo {

    private final WebDavResourceDescriptor descriptor;
    private static final String typeName = decodeString(decodeChars(""));

    /**
     * The descriptor must be non-null, since every getter except getType and getRemark reads from
     * it.
     */
    public WebDavResourceInfo(final WebDavResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return descriptor.getName();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    /**
     * Example: port 8080 gives the text 8080.
     */
    public String getPortText() {
        return Integer.toString(descriptor.getPort());
    }

    public String getType() {
        return typeName;
    }

    public String getUsername() {
        return descriptor.getUsername();
    }

    /**
     * Returns an empty string, not null.
     */
    public String getRemark() {
        return "";
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Converts the argument to a char array, XOR-ing the only character when the string has length
     * one.
     */
    private static char[] decodeChars(String hex) {
    	final char[] chars = hex.toCharArray();
    	if (chars.length == 1) {
    		chars[0] = (char)(chars[0] ^ 112);
    	}
    	return chars;
    }
    
    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
    	for (int i = 0; i < chars.length; i++) {
    		chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 26 : ((i % 5 == 1) ? 59 : ((i % 5 == 2) ? 34 : ((i % 5 == 3) ? 121 : 112)))));
    	}
    	return new String(chars).intern();
    }
    
}
