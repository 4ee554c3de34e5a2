/*
 * Wraps an FtpServiceDescriptor as a ServiceInfo, exposing its type, host and port for display and
 * access checks. hasPermission compares a login with the descriptor's key alias, except for one
 * service type, which never grants it. hasPermissionAt delegates the host and port comparison to
 * InetTools.sameBinding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class FtpServiceTarget implements ServiceInfo {

    private final        FtpServiceDescriptor descriptor;
    /**
     * Two decoded strings: the first is the type that is denied in hasPermission, and the second
     * is the prefix for getName.
     */
    private static final String[]             strings = {
        xorToString(toXorChars("")), xorToString(toXorChars(""))
    };

    public FtpServiceTarget(FtpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        // Built by prefixing the descriptor's type with a fixed decoded string.
        return strings[1] + descriptor.getType();
    }

    public String getDisplayName() {
        return descriptor.getHost();
    }

    public String getHostName() {
        return Integer.toString(descriptor.getPort());
    }

    public String getDirectory() {
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean hasPermission(String login) {
        // True only when the service type differs from the excluded one and the login equals the
        // descriptor's key alias; a null login would throw here.
        return !descriptor.getType().equals(strings[0]) && login.equals(descriptor.getKeyAlias());
    }

    public boolean hasPermissionAt(String host,int port) {
        // Matching is left to InetTools.sameBinding, given the requested binding and the
        // descriptor's host and port.
        return InetTools.sameBinding(host,port,descriptor.getHost(),descriptor.getPort());
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length==1)
            chars[0] ^= 0x3c;
        return chars;
    }

    // decodes the encoded string constants with a repeating five-value XOR key
    private static String xorToString(char[] chars) {
        int length = chars.length;
        for(int i = 0; length>i; i++) {
            int key;
            switch(i%5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
