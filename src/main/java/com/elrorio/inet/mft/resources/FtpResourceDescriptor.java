/*
 * Mutable settings for an FTP connection: name, host, port, connection type, credentials, passive
 * mode, timeout, key, log directory and time to live. The full constructor routes every value
 * through its setter, so the setter checks apply there too. The no-argument constructor leaves the
 * fields at their defaults. The three connection-type constants are the only values
 * setConnectionType accepts, and equality and hashing use only name, username and password.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class FtpResourceDescriptor implements RemoteResourceDescriptor {
    /**
     * The three allowed connection types; ALL_TYPES lists them in this order and backs the
     * membership check.
     */
    public static final String REGULAR = decode(toXorChars(""));
    public static final String EXPLICIT_SSL = decode(toXorChars(""));
    public static final String IMPLICIT_SSL = decode(toXorChars(""));
    public static final String[] ALL_TYPES = new String[]{REGULAR, EXPLICIT_SSL, IMPLICIT_SSL};
    /**
     * Built from ALL_TYPES in each constructor before any setter runs, because setConnectionType
     * checks membership against it.
     */
    private final List ALL_TYPES_LIST;
    private String name;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    private Long timeToLive;
    /**
     * Assertion messages: index 0 for the port range, 1 for the timeout, 2 for the connection
     * type.
     */
    private static final String[] messages = {decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))};

    public FtpResourceDescriptor(String name, String host, int port, String connectionType, String username, String password, boolean passive, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
        this.ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);
        this.setName(name);
        this.setHost(host);
        this.setPort(port);
        this.setConnectionType(connectionType);
        this.setUsername(username);
        this.setPassword(password);
        this.setPassive(passive);
        this.setUsingCredentials(usingCredentials);
        this.setTimeout(timeout);
        this.setKey(key);
        this.setLogDirectory(logDirectory);
        this.setTimeToLive(timeToLive);
    }

    /**
     * Copies through the getters, so a source whose type was never set is copied as REGULAR, and
     * every setter check runs again on the copied values.
     */
    public FtpResourceDescriptor(FtpResourceDescriptor descriptor) {
        this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getConnectionType(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPassive(), descriptor.getUsingCredentials(), descriptor.getTimeout(), descriptor.getKey(), descriptor.getLogDirectory(), descriptor.getTimeToLive());
    }

    public FtpResourceDescriptor() {
        this.ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        // Bounds 1 and 65535 are passed as inclusive limits.
        Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
        this.port = port;
    }

    public String getConnectionType() {
        // A null field, left by the no-argument constructor, reads as REGULAR here, while
        // isRegular below tests the raw field.
        return this.connectionType != null ? this.connectionType : REGULAR;
    }

    public void setConnectionType(String connectionType) {
        // List.contains uses equals, so null or any string outside ALL_TYPES fails the check.
        Assert.isTrue(this.ALL_TYPES_LIST.contains(connectionType), messages[2]);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getUsingCredentials() {
        return this.usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setTimeout(long timeout) {
        // Zero passes; only negative timeouts fail.
        Assert.greaterOrEqual(timeout, 0L, messages[1]);
        this.timeout = timeout;
    }

    public boolean getPassive() {
        return this.passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * These three test the stored field rather than getConnectionType, so all of them return false
     * while the type is unset.
     */
    public boolean isRegular() {
        return REGULAR.equals(this.connectionType);
    }

    public boolean isExplicitSSL() {
        return EXPLICIT_SSL.equals(this.connectionType);
    }

    public boolean isImplicitSSL() {
        return IMPLICIT_SSL.equals(this.connectionType);
    }

    public String getLogDirectory() {
        return this.logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return this.timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Returns a new instance built through the copy constructor.
     */
    public RemoteResourceDescriptor copy() {
        return new FtpResourceDescriptor(this);
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Only name, username and password are compared. Host, port and the other settings are
     * ignored, so descriptors for different hosts with the same name and credentials are equal.
     * Password is the only one of the three compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            FtpResourceDescriptor descriptor = (FtpResourceDescriptor)o;
            if (!this.name.equals(descriptor.name)) {
                return false;
            } else if (!this.username.equals(descriptor.username)) {
                return false;
            } else {
                return this.password != null ? this.password.equals(descriptor.password) : descriptor.password == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + this.username.hashCode();
        result = 31 * result + (this.password != null ? this.password.hashCode() : 0);
        return result;
    }

    /**
     * A one-character input gets an extra XOR with 117 before decode; empty or longer input is
     * left as is.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 117);
        }

        return chars;
    }

    /**
     * XORs each character in place with 52, 9, 20, 63 or 117 by index modulo 5, then interns the
     * string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 52);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 9);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 20);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 63);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 117);
            }
        }

        return (new String(chars)).intern();
    }
}
