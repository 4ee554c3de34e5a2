/*
 * Holds the settings of an FTP service: a welcome text, a redirection address, a port range, SSL
 * shutdown and client-authentication flags for the command and data channels, two timeouts, two
 * attack-blocking switches, cipher suites, socket buffer sizes and a forced data-channel
 * encryption flag. An instance can be built empty, from all fifteen values, by copying another
 * instance, or from a map keyed by the public string constants. Every value that a filling
 * constructor sets passes through the setters, so their checks apply. The static initializers
 * build the key names and the toString labels at class load, through the two private XOR helpers,
 * before any instance exists.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.PortRange;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.Map;

public final class FtpConfiguration implements Configuration {

    private String welcomeMessage;
    private String redirectionIp;
    private PortRange portRange;
    private boolean shutdownSsl;
    private boolean shutdownDataSsl;
    private boolean commandNeedClientAuth;
    private boolean dataNeedClientAuth;
    /**
     * The setters keep both timeouts non-negative. Zero is accepted, and it is also the value when
     * nothing sets them.
     */
    private long commandConnectionTimeout;
    private long dataConnectionTimeout;
    private boolean blockPasvAttack;
    private boolean blockBounceAttack;
    private String[] cipherSuites;
    /**
     * Boxed, so null can mean that no buffer size was given. No setter checks these values.
     */
    private Integer receiveBufferSize;
    private Integer sendBufferSize;
    private boolean forceDataChannelEncryption;

    /**
     * These are the keys that the Map constructor reads. Each is computed once at class load by
     * passing a literal through toXorChars and then xorDecode.
     */
    public static final String CONNECTION_TIMEOUT = xorDecode(toXorChars(""));
    public static final String SHUTDOWN_SSL = xorDecode(toXorChars(""));
    public static final String BLOCK_BOUNCE_ATTACK = xorDecode(toXorChars(""));
    public static final String WELCOME_MSG = xorDecode(toXorChars(""));
    public static final String PORT_RANGE = xorDecode(toXorChars(""));
    public static final String NEED_CLIENT_AUTH_DATA = xorDecode(toXorChars(""));
    public static final String DATA_CONNECTION_TIMEOUT = xorDecode(toXorChars(""));
    public static final String REDIRECTION_IP = xorDecode(toXorChars(""));
    public static final String BLOCK_PASV_ATTACK = xorDecode(toXorChars(""));
    public static final String NEED_CLIENT_AUTH = xorDecode(toXorChars(""));

    /**
     * Holds the toString labels and the timeout assertion text. The static block below fills each
     * of the sixteen slots.
     */
    private static final String[] messages = new String[16];

    static {
        messages[0] = xorDecode(toXorChars(""));
        messages[1] = xorDecode(toXorChars(""));
        messages[2] = xorDecode(toXorChars(""));
        messages[3] = xorDecode(toXorChars(""));
        messages[4] = xorDecode(toXorChars(""));
        messages[5] = xorDecode(toXorChars(""));
        messages[6] = xorDecode(toXorChars(""));
        messages[7] = xorDecode(toXorChars(""));
        messages[8] = xorDecode(toXorChars(""));
        messages[9] = xorDecode(toXorChars(""));
        messages[10] = xorDecode(toXorChars(""));
        messages[11] = xorDecode(toXorChars(""));
        messages[12] = xorDecode(toXorChars(""));
        messages[13] = xorDecode(toXorChars(""));
        messages[14] = xorDecode(toXorChars(""));
        messages[15] = xorDecode(toXorChars(""));
    }

    /**
     * Leaves every field at its Java default: null strings, port range, cipher suites and buffer
     * sizes, false flags and zero timeouts.
     */
    public FtpConfiguration() {

    }

    public FtpConfiguration(String welcomeMessage, String redirectionIp, PortRange portRange, boolean shutdownSsl,
                            boolean shutdownDataSsl, boolean commandNeedClientAuth, boolean dataNeedClientAuth,
                            long commandConnectionTimeout, long dataConnectionTimeout, boolean blockPasvAttack,
                            boolean blockBounceAttack, String[] cipherSuites, Integer receiveBufferSize, Integer sendBufferSize,
                            boolean forceDataChannelEncryption) {
        // Each value goes through its setter, so a null welcome message or redirection address, or
        // a negative timeout, meets the same check as a direct set call.
        setWelcomeMessage(welcomeMessage);
        setRedirectionIp(redirectionIp);
        setPortRange(portRange);
        setShutdownSsl(shutdownSsl);
        setShutdownDataSsl(shutdownDataSsl);
        setCommandNeedClientAuth(commandNeedClientAuth);
        setDataNeedClientAuth(dataNeedClientAuth);
        setCommandConnectionTimeout(commandConnectionTimeout);
        setDataConnectionTimeout(dataConnectionTimeout);
        setBlockPasvAttack(blockPasvAttack);
        setBlockBounceAttack(blockBounceAttack);
        setCipherSuites(cipherSuites);
        setReceiveBufferSize(receiveBufferSize);
        setSendBufferSize(sendBufferSize);
        setForceDataChannelEncryption(forceDataChannelEncryption);
    }

    /**
     * Copies through the getters, whose empty-string fallbacks let a source with unset strings
     * pass the setters' null checks. The port range, the cipher-suite array and the boxed sizes
     * are passed on as the same references, so the copy shares that array with its source.
     */
    public FtpConfiguration(FtpConfiguration ftpConfiguration) {
        this(ftpConfiguration.getWelcomeMessage(), ftpConfiguration.getRedirectionIp(),
                ftpConfiguration.getPortRange(), ftpConfiguration.getShutdownSsl(),
                ftpConfiguration.getShutdownDataSsl(), ftpConfiguration.getCommandNeedClientAuth(),
                ftpConfiguration.getDataNeedClientAuth(), ftpConfiguration.getCommandConnectionTimeout(),
                ftpConfiguration.getDataConnectionTimeout(), ftpConfiguration.getBlockPasvAttack(),
                ftpConfiguration.getBlockBounceAttack(), ftpConfiguration.getCipherSuites(),
                ftpConfiguration.getReceiveBufferSize(), ftpConfiguration.getSendBufferSize(),
                ftpConfiguration.isForceDataChannelEncryption());
    }

    /**
     * Reads only the ten keys checked below, and every setting without a key here keeps its
     * default. A null map yields the same state as the no-argument constructor.
     */
    public FtpConfiguration(Map configuration) {
        super();

        if (configuration == null) {
            return;
        }

        // Each value is cast to its exact type, so a key holding, for example, an Integer where a
        // Long is read throws ClassCastException. A missing key gives null and leaves the field
        // untouched.
        String welcomeMessage = (String) configuration.get(WELCOME_MSG);
        if (welcomeMessage != null) {
            setWelcomeMessage(welcomeMessage);
        }

        String redirectionIp = (String) configuration.get(REDIRECTION_IP);
        if (redirectionIp != null) {
            setRedirectionIp(redirectionIp);
        }

        PortRange portRange = (PortRange) configuration.get(PORT_RANGE);
        if (portRange != null) {
            setPortRange(portRange);
        }

        // The Boolean and Long values are unboxed for the primitive setters only after the null
        // test, so an absent key never reaches the unboxing.
        Boolean shutdownSsl = (Boolean) configuration.get(SHUTDOWN_SSL);
        if (shutdownSsl != null) {
            setShutdownSsl(shutdownSsl);
        }

        Boolean commandNeedClientAuth = (Boolean) configuration.get(NEED_CLIENT_AUTH);
        if (commandNeedClientAuth != null) {
            setCommandNeedClientAuth(commandNeedClientAuth);
        }

        Boolean dataNeedClientAuth = (Boolean) configuration.get(NEED_CLIENT_AUTH_DATA);
        if (dataNeedClientAuth != null) {
            setDataNeedClientAuth(dataNeedClientAuth);
        }

        // The command-channel timeout is stored under CONNECTION_TIMEOUT, and the data-channel
        // timeout under its own key.
        Long commandConnectionTimeout = (Long) configuration.get(CONNECTION_TIMEOUT);
        if (commandConnectionTimeout != null) {
            setCommandConnectionTimeout(commandConnectionTimeout);
        }

        Long dataConnectionTimeout = (Long) configuration.get(DATA_CONNECTION_TIMEOUT);
        if (dataConnectionTimeout != null) {
            setDataConnectionTimeout(dataConnectionTimeout);
        }

        Boolean blockPasvAttack = (Boolean) configuration.get(BLOCK_PASV_ATTACK);
        if (blockPasvAttack != null) {
            setBlockPasvAttack(blockPasvAttack);
        }

        Boolean blockBounceAttack = (Boolean) configuration.get(BLOCK_BOUNCE_ATTACK);
        if (blockBounceAttack != null) {
            setBlockBounceAttack(blockBounceAttack);
        }
    }

    /**
     * Returns an empty string instead of null, so callers and the copy constructor get a non-null
     * value even from an instance built with no arguments.
     */
    public String getWelcomeMessage() {
         return (welcomeMessage != null) ? welcomeMessage : "";
    }

    public void setWelcomeMessage(String welcomeMessage) {
        Assert.notNull(welcomeMessage);
        this.welcomeMessage = welcomeMessage;
    }

    public String getRedirectionIp() {
        return (redirectionIp != null) ? redirectionIp : "";
    }

    public void setRedirectionIp(String redirectionIp) {
        Assert.notNull(redirectionIp);
        this.redirectionIp = redirectionIp;
    }

    /**
     * Can return null when no range was set, since unlike the string getters this one has no
     * fallback.
     */
    public PortRange getPortRange() {
        return portRange;
    }

    public void setPortRange(PortRange portRange) {
        this.portRange = portRange;
    }

    public boolean getShutdownSsl() {
        return shutdownSsl;
    }

    public void setShutdownSsl(boolean shutdownSsl) {
        this.shutdownSsl = shutdownSsl;
    }

    public boolean getShutdownDataSsl() {
        return shutdownDataSsl;
    }

    public void setShutdownDataSsl(boolean shutdownDataSsl) {
        this.shutdownDataSsl = shutdownDataSsl;
    }

    public boolean getCommandNeedClientAuth() {
        return commandNeedClientAuth;
    }

    public void setCommandNeedClientAuth(boolean commandNeedClientAuth) {
        this.commandNeedClientAuth = commandNeedClientAuth;
    }

    public boolean getDataNeedClientAuth() {
        return dataNeedClientAuth;
    }

    public void setDataNeedClientAuth(boolean dataNeedClientAuth) {
        this.dataNeedClientAuth = dataNeedClientAuth;
    }

    public long getCommandConnectionTimeout() {
        return commandConnectionTimeout;
    }

    public void setCommandConnectionTimeout(long commandConnectionTimeout) {
        // Zero passes and only a negative value fails, reported with messages[0], the same text
        // the data timeout uses.
        Assert.greaterOrEqual(commandConnectionTimeout, 0L, messages[0]);
        this.commandConnectionTimeout = commandConnectionTimeout;
    }

    public long getDataConnectionTimeout() {
        return dataConnectionTimeout;
    }

    public void setDataConnectionTimeout(long dataConnectionTimeout) {
        Assert.greaterOrEqual(dataConnectionTimeout, 0L, messages[0]);
        this.dataConnectionTimeout = dataConnectionTimeout;
    }

    public boolean getBlockPasvAttack() {
        return blockPasvAttack;
    }

    public void setBlockPasvAttack(boolean blockPasvAttack) {
        this.blockPasvAttack = blockPasvAttack;
    }

    public boolean getBlockBounceAttack() {
        return blockBounceAttack;
    }

    public void setBlockBounceAttack(boolean blockBounceAttack) {
        this.blockBounceAttack = blockBounceAttack;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * configuration.
     */
    public String[] getCipherSuites() {
        return cipherSuites;
    }

    public void setCipherSuites(String[] cipherSuites) {
        // Keeps the caller's array as given, without copying it or checking it for null.
        this.cipherSuites = cipherSuites;
    }

    public Integer getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(Integer receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Integer getSendBufferSize() {
        return sendBufferSize;
    }

    public void setSendBufferSize(Integer sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public boolean isForceDataChannelEncryption() {
        return forceDataChannelEncryption;
    }

    public void setForceDataChannelEncryption(boolean forceDataChannelEncryption) {
        this.forceDataChannelEncryption = forceDataChannelEncryption;
    }

    @Override
    public String toString() {
        // Joins labels taken from messages in a fixed, non-sequential index order (10, 7, 6, 5,
        // ...) with the raw fields rather than the getters, so an unset welcome message prints as
        // null. Labels are matched to fields only by index, so reordering the messages table
        // shifts the text.
        return messages[10] + welcomeMessage + '\'' +
                messages[7] + redirectionIp + '\'' +
                messages[6] + portRange +
                messages[5] + shutdownSsl +
                messages[3] + shutdownDataSsl +
                messages[11] + commandNeedClientAuth +
                messages[15] + dataNeedClientAuth +
                messages[12] + commandConnectionTimeout +
                messages[13] + dataConnectionTimeout +
                messages[4] + blockPasvAttack +
                messages[2] + blockBounceAttack +
                messages[1] + Arrays.asList(cipherSuites) +
                messages[14] + receiveBufferSize +
                messages[9] + sendBufferSize +
                messages[8] + forceDataChannelEncryption +
                '}';
    }

    /**
     * XORs a single-character input with 22 and returns an empty or longer input unchanged. Every
     * caller in this class passes the result straight to xorDecode.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        int key = 22;
        if(chars.length != 1){
            return chars;
        }
        char c = chars[0];
        c = (char) (c ^ key);
        chars[0] = c;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5. For example, index 7
     * gives 7 % 5 = 2 and key 95, while indexes 4 and 9 fall to the default key 22.
     */
    private static String xorDecode(char[] chars){
        char[] targetChars = chars;
        int key = 0;
        for (int i = 0, loopLength = targetChars.length; loopLength > i; ++i){
            char c = targetChars[i];
            switch (i % 5){
                case 0 :
                    key = 92;
                    break;

                case 1 :
                    key = 42;
                    break;

                case 2 :
                    key = 95;
                    break;

                case 3 :
                    key = 6;
                    break;

                default :
                    key = 22;
                    break;

            }

            c = (char) (c ^ key);
            targetChars[i] = c;
        }
        // intern returns the pooled instance, so equal results are the same String object.
        return new String(targetChars).intern();
    }

}
