/*
 * Static helpers that compare hosts, resolve addresses and check whether a local port can be
 * bound. Each resolving helper catches Throwable and falls back to comparing the names themselves,
 * returning the name it was given, or returning a constant decoded at class load.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;

public class InetTools {

    public static boolean sameHost(String host1, String host2) {
        try {
            return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
        } catch (Throwable t) {
            return host1.equalsIgnoreCase(host2);
        }
    }

    public static boolean sameBinding(String host1, int port1, String host2, int port2) {
        // Because the ports are compared first, no DNS lookup happens when they differ.
        return (port1 == port2) && sameHost(host1, host2);
    }

    public static String getIP(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Throwable t) {
            return host;
        }
    }

    public static String getLocalIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Throwable t) {
            return fallbackIp;
        }
    }

    /**
     * Binds a PassiveSocketConnector and closes it at once, returning true only if the bind
     * succeeded. Because that connector sets SO_REUSEADDR, a port left in TIME_WAIT can still
     * count as free.
     */
    public static boolean verifyPort(String address, int port, boolean throwException) {
        try {
            new PassiveSocketConnector(address, port, null, null).close();
            return true;
        } catch (IOException e) {
            if (throwException) throw new RuntimeException(e);
            return false;
        }
    }

    private InetTools() {
    }

    /**
     * Decoded at class load and returned by getLocalIP when the local host cannot be resolved.
     */
    private static final String fallbackIp = decodeString(toXorChars(""));

    private static char[] toXorChars(String decoded) {
        char[] chars = decoded.toCharArray();
        //a string shorter than two chars gets its first char XORed once more
        if (chars.length == 1) chars[0] ^= 93;
        return chars;
    }

    /**
     * The XOR keys cycle by index modulo 5 through 12, 72, 32, 55 and 93, and the result is
     * interned.
     */
    private static String decodeString(char[] encoded) {
        char[] xor = encoded;
        char c;
        for (int i = 0, len = xor.length; i < len; i++) {
            c = xor[i];
            switch (i % 5) {
                case 0:
                    c ^= 12;
                    break;
                case 1:
                    c ^= 72;
                    break;
                case 2:
                    c ^= 32;
                    break;
                case 3:
                    c ^= 55;
                    break;
                default:
                    c ^= 93;
                    break;
            }
            xor[i] = c;
        }
        return new String(xor).intern();
    }
}
