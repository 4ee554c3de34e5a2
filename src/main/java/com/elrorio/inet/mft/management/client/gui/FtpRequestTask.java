/*
 * Read-only adapter that presents an FtpResourceDescriptor through the ResourceInfo text getters,
 * delegating each call to the wrapped descriptor. The port is converted to decimal text, and the
 * remark reflects the passive flag. getDescriptor returns the same instance that was passed to the
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * <code>FtpRequestTask</code> presents the properties of an
 * <code>FtpResourceDescriptor</code> as text.
 *
 * @see FtpResourceDescriptor
 */
class FtpRequestTask
    implements ResourceInfo {

    //**********************************************************************
    // Fields
    //**********************************************************************

    private final FtpResourceDescriptor descriptor;

    //**********************************************************************
    // Constructors
    //**********************************************************************

    public FtpRequestTask(FtpResourceDescriptor aDescriptor) {
        super();
        // Every getter dereferences the descriptor, so it is required here.
        Assert.notNull(aDescriptor);
        descriptor = aDescriptor;
    }

    //**********************************************************************
    // Properties Access
    //**********************************************************************

    public String getName() {
        return descriptor.getName();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public String getPortText() {
        // Example: a port of 21 becomes the text 21.
        return Integer.toString(descriptor.getPort());
    }

    public String getType() {
        return descriptor.getConnectionType();
    }

    public String getUsername() {
        return descriptor.getUsername();
    }

    public String getRemark() {
        // Only passive descriptors get passiveText as their remark.
        return descriptor.getPassive() ? passiveText
            : "";
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Computed once, when the class is initialized, through decodeString.
     */
    private final static String passiveText = decodeString(toXorChars(
        ""));

    private static char[] toXorChars(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1)
            tmp[0] ^= 0x3c;
        return tmp;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] tmp) {
        for (int i = 0, l = tmp.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 60;
                    break;
            }
            tmp[i] ^= key;
        }
        return new String(tmp).
            intern();
    }
}
