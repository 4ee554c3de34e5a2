/*
 * Describes one FTP listening endpoint by host, port, connection type and key alias. The setters
 * check the host, keep the port within 1 to 65535 and accept only a type listed in
 * SUPPORTED_TYPES. The getters fill an unset host, port or type with defaults, and equals compares
 * the resolved host and port through InetTools.sameBinding. The string constants and messages come
 * from the private XOR helpers at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class FtpServiceDescriptor implements TransportServiceDescriptor {

    private String host;
    private int port;
    private String type;
    private String keyAlias;

    public static final String FORCED_SSL = xorDecode(toXorChars(""));
    public static final String DEFAULT_TYPE = xorDecode(toXorChars(""));
    public static final String IMPLICIT_SSL = xorDecode(toXorChars(""));
    public static final String REGULAR = xorDecode(toXorChars(""));
    public static final String EXPLICIT_SSL = xorDecode(toXorChars(""));
    public static final int DEFAULT_PORT = 21;

    private static final String[] messages = new String[3];

    static {
        messages[0] = xorDecode(toXorChars(""));
        messages[1] = xorDecode(toXorChars(""));
        messages[2] = xorDecode(toXorChars(""));
    }

    /**
     * Static initializers run in textual order, so this array is built after the type constants
     * above hold their values. Moving it above them would fill it with nulls.
     */
    public static final String[] SUPPORTED_TYPES = new String[] { DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL };

    /**
     * Goes through the setters, so an invalid host, a port outside 1 to 65535 or an unsupported
     * type is checked at construction.
     */
    public FtpServiceDescriptor(String host, int port, String type, String keyAlias) {
        setHost(host);
        setPort(port);
        setType(type);
        setKeyAlias(keyAlias);
    }

    public FtpServiceDescriptor() {

    }

    public String getHost() {
        return (host != null) ? host : messages[1];
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // An unset port is zero, which the setter can never store, so zero maps to 21.
        return (port > 0) ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
        this.port = port;
    }

    public String getType() {
        return (type != null) ? type : DEFAULT_TYPE;
    }

    public void setType(String type) {
        Assert.isContained(type, SUPPORTED_TYPES, messages[0]);
        this.type = type;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * No check is made here. The alias is stored as given and takes no part in equals or hashCode.
     */
    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) { return true; }
        if (other == null || getClass() != other.getClass()) { return false; }

        FtpServiceDescriptor that = (FtpServiceDescriptor) other;
        // Uses the getters, so an unset host or port is compared as its default value.
        return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    @Override
    public int hashCode() {
        // Combines the host and port fields with the usual multiplier 31. For example, port 21
        // adds 21 to 31 times the host hash.
        int result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        // Returns a fixed text and includes none of the fields.
        return messages[2];
    }

    /**
     * A single character is XORed with 37 and anything else passes through unchanged. xorDecode
     * then XORs each index with 116, 76, 41, 82 or 37, chosen by index modulo 5, and interns the
     * result.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        int key = 37;
        if(chars.length != 1){
            return chars;
        }
        char c = chars[0];
        c = (char) (c ^ key);
        chars[0] = c;
        return chars;
    }

    private static String xorDecode(char[] chars){
        char[] targetChars = chars;
        int key = 0;
        for (int i = 0, loopLength = targetChars.length; loopLength > i; ++i){
            char c = targetChars[i];
            switch (i % 5){
                case 0 :
                    key = 116;
                    break;

                case 1 :
                    key = 76;
                    break;

                case 2 :
                    key = 41;
                    break;

                case 3 :
                    key = 82;
                    break;

                default :
                    key = 37;
                    break;

            }

            c = (char) (c ^ key);
            targetChars[i] = c;
        }
        return new String(targetChars).intern();
    }

}
