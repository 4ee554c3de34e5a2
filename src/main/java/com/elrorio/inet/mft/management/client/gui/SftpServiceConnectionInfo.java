/*
 * Service info view of an SFTP service descriptor. The name is a fixed table string and the
 * display name is the host. getHostName returns the port as decimal text, and getDirectory puts a
 * fixed string in front of the authentication type. The two permission checks compare a key alias
 * with the descriptor's alias, or a host and port with its binding through InetTools.sameBinding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class SftpServiceConnectionInfo implements ServiceInfo {
    
    private final SftpServiceDescriptor descriptor;


    public SftpServiceConnectionInfo(SftpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return strings[1];
    }

    public String getDisplayName() {
        return descriptor.getHost();
    }

    public String getHostName() {
        return Integer.toString(descriptor.getPort());
    }

    public String getDirectory() {
        return strings[0] + descriptor.getAuthenticationType();
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean hasPermission(String keyAlias) {
        // The argument is the receiver of equals, so a null keyAlias throws NullPointerException,
        // while a null alias in the descriptor just yields false.
        return keyAlias.equals(descriptor.getKeyAlias());
    }

    public boolean hasPermissionAt(String host, int port) {
        return InetTools.sameBinding(host, port, descriptor.getHost(),
                                     descriptor.getPort());
    }

    private static final String[] strings = {
            unscramble(toChars("")),
            unscramble(toChars(""))};

// Scrambler ------------------------------------------------------------------

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (char) 64;
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions and interns the result.
     * toChars first applies one extra XOR to single-char input.
     */
    private static String unscramble(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 118 : i % 5 == 1 ? 85 : i % 5 == 2 ? 119 : i % 5 == 3 ? 46 : 64);
        return new String(chars).intern();
    }
}
