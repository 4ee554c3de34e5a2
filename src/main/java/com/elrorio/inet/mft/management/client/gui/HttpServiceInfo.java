/*
 * Presents an HTTP service descriptor as a ServiceInfo by combining its HTTP and HTTPS allowed
 * flags with the web configuration loaded from the session. The display and host-name texts each
 * write a prefixed part for each allowed protocol, joined by a separator, showing the configured
 * value when that protocol is enabled and a fixed placeholder otherwise. Each call reloads the
 * configuration, and a failure yields a single space or false instead of an exception. The
 * directory is always empty and per-user permission is always false.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class HttpServiceInfo implements ServiceInfo {

    private final EventContext context;
    private final HttpServiceDescriptor descriptor;

    public HttpServiceInfo(EventContext context, HttpServiceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return strings[4];
    }

    /**
     * For example, with both protocols allowed but only HTTP enabled the result is prefix 0, the
     * HTTP address, the separator, prefix 1 and the placeholder.
     */
    public String getDisplayName() {
        try {
            WebConfiguration web = ConfigurationCache.loadFromSession(this.context).getWebConfiguration();
            StringBuffer b = new StringBuffer();
            if (this.descriptor.getHttpAllowed()) {
                b.append(strings[0]).
                    append(web.getHttpEnabled() ? web.getHttpAddress() : strings[3]);
            }
            // The separator is added only when an HTTP part was written, so an HTTPS-only service
            // starts directly with the HTTPS prefix.
            if (this.descriptor.getHttpsAllowed()) {
                b.append(b.length() > 0 ? strings[2] : "").                                 
                    append(strings[1]).
                    append(web.getHttpsEnabled() ? web.getHttpsAddress() : strings[3]);
            }
            return b.toString();
        }
        catch (Throwable t) {
            // Any failure, including a missing session configuration, gives a single space rather
            // than an exception.
            return " ";
        }
    }

    /**
     * Same layout as getDisplayName but filled with port numbers rather than addresses.
     */
    public String getHostName() {
        try {
            WebConfiguration web = ConfigurationCache.loadFromSession(this.context).getWebConfiguration();
            StringBuffer b = new StringBuffer();
            if (this.descriptor.getHttpAllowed()) {
                b.append(strings[0]).
                    append(web.getHttpEnabled() ? Integer.toString(web.getHttpPort()) : strings[3]);
            }
            if (this.descriptor.getHttpsAllowed()) {
                b.append(b.length() > 0 ? strings[2] : "").
                    append(strings[1]).
                    append(web.getHttpsEnabled() ? Integer.toString(web.getHttpsPort()) : strings[3]);
            }
            return b.toString();
        }
        catch (Throwable t) {
            return " ";
        }
    }

    public String getDirectory() {
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean hasPermission(String username) {
        return false;
    }

    /**
     * True when the given host and port match either the configured HTTP or HTTPS binding; both
     * are checked whatever this descriptor's allowed flags or the enabled settings say.
     */
    public boolean hasPermissionAt(String hostName, int port) {
        try {
            WebConfiguration web = ConfigurationCache.loadFromSession(this.context).getWebConfiguration();
            return InetTools.sameBinding(hostName, port, web.getHttpAddress(), web.getHttpPort()) ||
                InetTools.sameBinding(hostName, port, web.getHttpsAddress(), web.getHttpsPort());
        }
        catch (Throwable t) {
            return false;
        }
    }


    /***********************************
     * STRING ENCODING SUPPORT 
     ***********************************/

    private final static String[] strings = new String[] {
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")), 
        decodeChars(encodeChars(""))
    };

    /**
     * Changes only a one-character string, XORing that character with 111; other lengths pass
     * through unchanged.
     */
    private static char[] encodeChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length != 1) return chars;
        chars[0] ^= 111;
        return chars;
    }

    /**
     * Each character's key depends on its index mod 5, e.g. index 3 uses 57; the result is
     * interned.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 102;
                    break;

                case 1:
                    chars[i] ^= 87;
                    break;

                case 2:
                    chars[i] ^= 74;
                    break;

                case 3:
                    chars[i] ^= 57;
                    break;

                default:
                    chars[i] ^= 111;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
