/*
 * Holds the connection settings for the manager link: host, port, password, connection timeout and
 * a debug flag. The constructors store values without any checks. The setters enforce a non-null
 * host and password, a port in 1..65535 and a non-negative timeout. ManagerConfigurationFile
 * converts instances to and from properties. The static strings table supplies the default host,
 * the assertion messages and the toString labels.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ManagerConfiguration {
    private String host;
    private int port;
    private String password;
    private long connectionTimeout;
    private boolean debug;
    /**
     * Filled once by the static initializer. Index 0 is the default host, indices 1 and 7 are
     * assertion messages, and the remaining indices are toString labels.
     */
    private static final String[] strings;

    static {
        String[] values = new String[]{decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))};
        strings = values;
    }

    public ManagerConfiguration(String host, int port, String password, long connectionTimeout, boolean debug) {
        this.host = host;
        this.port = port;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.debug = debug;
    }

    /**
     * Defaults are port 10880, a zero timeout and debug turned off.
     */
    public ManagerConfiguration() {
        this(strings[0], 10880, "", 0L, false);
    }

    /**
     * Copy constructor. Every field holds a primitive or an immutable String, so later changes to
     * either object do not affect the other.
     */
    public ManagerConfiguration(ManagerConfiguration rhs) {
        this(rhs.host, rhs.port, rhs.password, rhs.connectionTimeout, rhs.debug);
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        // Both bounds are inclusive: 1 and 65535 pass, while 0 and 65536 fail the assertion.
        Assert.inRangeInclusive((long) port, 1L, 65535L, strings[7]);
        this.port = port;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public long getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero is accepted; only negative values fail.
        Assert.greaterOrEqual(connectionTimeout, 0L, strings[1]);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getDebug() {
        return this.debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isSameBinding(ManagerConfiguration rhs) {
        // Only host and port are compared; password, timeout and debug are ignored. rhs must not
        // be null, because its fields are read directly.
        return InetTools.sameBinding(this.host, this.port, rhs.host, rhs.port);
    }

    public String toString() {
        // The password field is not included in this text.
        return strings[5] + this.host + '\'' + strings[2] + this.port + strings[4] + strings[6] + this.connectionTimeout + strings[3] + this.debug + '}';
    }

    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character inputs get an extra XOR with 15 before the per-position keys are applied.
        if (chars.length == 1) {
            chars[0] ^= 15;
        }

        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            // The key is chosen by index % 5, so it repeats every five characters.
            switch (index % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 15;
            }

            type[index] = (char) (c ^ key);
        }

        return (new String(type)).intern();
    }

}
