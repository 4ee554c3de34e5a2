/*
 * Holds mail connection settings (host, port, connection type, credentials, key aliases, sender,
 * an optional debug file) plus two switches. The full constructor sends every value through its
 * setter, so the same checks apply either way: port from 1 to 65535, and every string except
 * debugFile non-null. The no-arg constructor skips those checks and leaves fields at Java
 * defaults.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class EmailServiceConfiguration {
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String encryptionKeyAlias;
    private String signingKeyAlias;
    private String sender;
    private String debugFile;
    private boolean enableAdHocTransfer;
    private boolean enabled;
    /**
     * Message given to Assert.inRangeInclusive when setPort rejects a value.
     */
    private static final String portRangeMessage;

    static {
        portRangeMessage = decodeString(toCharBuffer(""));
    }

    /**
     * Setters run in the order shown; the first failing check throws, so no object is returned.
     */
    public EmailServiceConfiguration(String host, int port, String connectionType, String username, String password,
                                     String encryptionKeyAlias, String signingKeyAlias, String sender, String debugFile,
                                     boolean enableAdHocTransfer, boolean enabled) {
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setEncryptionKeyAlias(encryptionKeyAlias);
        setSigningKeyAlias(signingKeyAlias);
        setSender(sender);
        setDebugFile(debugFile);
        setEnableAdHocTransfer(enableAdHocTransfer);
        setEnabled(enabled);
    }

    /**
     * Leaves every string null and port at 0, a value setPort itself would reject.
     */
    public EmailServiceConfiguration() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // The bounds 0x1 and 0xffff allow 1 to 65535; 0 and 65536 fail, while 65535 passes.
        Assert.inRangeInclusive(port, 0x1L, 0xffffL, portRangeMessage);
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getEncryptionKeyAlias() {
        return encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias) {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String getSigningKeyAlias() {
        return signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias) {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        // The only string setter without a null check, so no debug file can be set by passing
        // null.
        this.debugFile = debugFile;
    }

    public boolean isEnableAdHocTransfer() {
        return enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        // Stored as given; nothing in this class reads the flag.
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Stored as given; nothing in this class acts on it.
        this.enabled = enabled;
    }

    /**
     * A one-character input is XORed with 0x2a here and then with 0x03 in decodeString; other
     * lengths pass through unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (0x03, 0x1c, 0x3b, 0x15, 0x2a),
     * then interns the result.
     */
    private static String decodeString(char[] x) {
        int size = x.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: {
                    x[i] = (char) (x[i] ^ 0x3);
                    break;
                }
                case 1: {
                    x[i] = (char) (x[i] ^ 0x1c);
                    break;
                }
                case 2: {
                    x[i] = (char) (x[i] ^ 0x3b);
                    break;
                }
                case 3: {
                    x[i] = (char) (x[i] ^ 0x15);
                    break;
                }
                default: {
                    x[i] = (char) (x[i] ^ 0x2a);
                }
            }
        }
        return new String(x).intern();
    }
}
