package com.elrorio.inet;

import com.elrorio.inet.validation.AddressValidator;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;

/**
 * Holds logging configuration settings.
 */
public class LoggerConfig2 {

    private Logger.Level level = Logger.Level.OFF;
    private PrintStream out = System.out;
    private boolean verbose = false;
    private boolean debug = false;
    private String prefix = "";
    private String openTag = strings[0];
    private String closeTag = strings[1];
    private String suffix = "";
    private final Map attributes = Collections.synchronizedMap(new HashMap());
    private AddressFormatter formatter = new AddressFormatter();
    private AddressValidator handler = new AllowAllAddressValidator();
    private final AlgorithmRegistry algorithms = new AlgorithmRegistry();
    private static final String[] strings;

    static {
        strings = new String[]{
            decode(decodeChars("")),
            decode(decodeChars(""))
        };
    }
    /**
     * Gets base logging level.
     * 
     * @return logging level.
     */
    public Logger.Level getLevel() {
        return level;
    }

    /**
     * Sets base logging level.
     * 
     * <p>Default: {@code OFF}.</p>
     * 
     * @param level logging level to set; must not be <code>null</code>.
     */
    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;

    }
    /**
     * Gets output print stream for logs.
     * 
     * @return logger print stream.
     */
    public PrintStream getOut() {
        return out;
    }

    /**
     * Sets output print stream for logs.
     * 
     * <p>Default: {@link System#out}.</p>
     * 
     * @param out print stream to set; must not be {@code null}.
     */
    public void setOut(PrintStream out) {
        Assert.notNull(out);
        this.out = out;
    }

    public SessionLogger toSnapshot(){
        return new SessionLogger(level,out);
    }

    /**
     * Checks whether output should be verbose or not.
     * 
     * @return {@code true} if output should be verbose; {@code false} otherwise.
     */
    public boolean isVerbose() {
        return verbose;
    }
    /**
     * Sets whether output should be verbose or not.
     * 
     * <p>Default: {@code false}.</p>
     * 
     * @param verbose {@code true} if output should be verbose; {@code false} otherwise.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Checks whether debugging output is enabled or not
     * 
     * @return {@code true} if debugging is enabled; {@code false} otherwise.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Sets whether debugging output is enabled or not
     * <p>Default: {@code false}.
     * 
     * @param debug {@code true} if debugging output is enabled; {@code false} otherwise.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Return log prefix.
     * @return the log prefix.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Sets log prefix.
     * <p>Default: blank string.
     * 
     * @param prefix the log prefix to set.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Returns log opening tag.
     * @return the opening tag.
     */
    public String getOpenTag() {
        return openTag;
    }
    /**
     * Sets log opening tag.
     * 
     * @param openTag the opening tag to set.
     */
    public void setOpenTag(String openTag) {
        this.openTag = openTag;
    }

    /**
     * Returns log closing tag.
     * @return the closing tag.
     */

    public String getCloseTag() {
        return closeTag;
    }
    /**
     * Sets log closing tag.
     * 
     * @param closeTag the closing tag to set.
     */
    public void setCloseTag(String closeTag) {
        this.closeTag = closeTag;
    }

    /**
     * Gets log suffix
     * @return log suffix.
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * Sets log suffix.
     * 
     * <p>Default: blank string.</p>
     * 
     * @param suffix the log suffix
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public ProtocolHeader toSettings(){
        return new ProtocolHeader(prefix,openTag,closeTag,suffix);
    }

    /**
     * Returns a copy of the extended log attribute collection.
     * @return log attributes.
     */
    public Map getAttributes() {
        return new HashMap(attributes);
    }

    public AddressFormatter getFormatter() {
        return formatter;
    }

    public void setFormatter(AddressFormatter formatter) {
        Assert.notNull(formatter);
        this.formatter = formatter;
    }

    /**
     * Gets the algorithms offered in the key exchange.
     */
    public AlgorithmRegistry getAlgorithms() {
        return algorithms;
    }

    /**
     * Gets the cipher of the plain phase, before the first key exchange.
     */
    public Cipher getCipher() {
        return new NullCipher();
    }

    public AddressValidator getHandler() {
        return handler;
    }

    public void setHandler(AddressValidator handler) {
        Assert.notNull(handler);
        this.handler = handler;
    }

    private static char[] decodeChars(String key) {
        char[] chars = key.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, l = decodedChars.length; l > i; i++) {
            char ch = decodedChars[i];

            int key;
            switch (i % 5) {
                case 0:
                    key = 0x69;
                    break;
                case 1:
                    key = 0x07;
                    break;
                case 2:
                    key = 0x20;
                    break;
                case 3:
                    key = 0x5B;
                    break;
                default:
                    key = 0x14;
                    break;
            }

            decodedChars[i] = (char) (ch ^ key);
        }

        return new String(decodedChars).intern();
    }
}
