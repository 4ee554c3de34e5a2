/*
 * Adapts an SFTP resource descriptor to the ResourceInfo view, reading name, host, user name and
 * port from the descriptor on each call. The type text is one constant shared by all instances,
 * and the remark is always empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class SftpResourceFilter implements ResourceInfo {

    private final SftpResourceDescriptor descriptor;
    private static final String typeName;

    static {
        typeName = decodeString(xorChars(""));
    }

    /**
     * A null descriptor is rejected here, so the getters need no null checks.
     */
    public SftpResourceFilter(SftpResourceDescriptor descriptor) {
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
     * The descriptor's port is an int and is turned into decimal text, so 22 gives "22".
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

    public String getRemark() {
        return "";
    }

    /**
     * Returns the wrapped descriptor object itself, not a copy.
     */
    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }


	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 76;
		}
		return chars;
	}

	// Decodes an obfuscated string literal.
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (char) switch(i % 5) {
				case 0 -> 64; case 1 -> 42; case 2 -> 104; case 3 -> 15;default -> 76;
			};
		}
		return new String(chars).intern();
	}
}
