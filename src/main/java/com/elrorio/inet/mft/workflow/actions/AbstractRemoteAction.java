/*
 * Holds the connection settings shared by remote transfer actions: host, port, credentials,
 * transfer mode, debug file and retry interval. Subclasses for FTP, FTPS, SSH and SCP build their
 * clients from these fields. It also offers helpers that open a debug log stream and build a
 * regex. The public static remoteFlag is read by several subclasses and by AbstractRegexFileAction
 * to decide whether their loops and mode checks stop at the first match. Because it is static, it
 * applies to every instance at once.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractRemoteAction extends AbstractAction {

    /**
     * Three transfer-mode names decoded when the class loads; REGEX_FACTORY below is shared by all
     * instances.
     */
    protected static final String AUTO = decodeString(xorChars(""));
    protected static final String ASCII = decodeString(xorChars(""));
    protected static final String BINARY = decodeString(xorChars(""));
    protected static final RegexFactory REGEX_FACTORY  = new Perl5RegexFactory();

    protected String hostname;
    protected int port;
    protected String username;
    protected String password;
    protected String transferMode;
    protected String debugFile;
    /**
     * Only stored and returned here; nothing shown in this class uses it for timing.
     */
    protected int retryInterval;
	public static boolean remoteFlag = false;
	public static boolean controlFlag, flowFlag, stopFlag, breakLoops;
    
    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }
    
    public String getHostname() {
        return hostname;
    }
    
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
    
    public int getPort() {
        return port;
    }
    
    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(String transferMode) {
        this.transferMode = transferMode;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Opens the file in append mode, so successive runs add to the same log. Returns null when no
     * valid name is set, and every caller shown checks for null before enabling logging; the
     * caller then owns the stream.
     */
    protected PrintStream createDebugStream() throws IOException {
        return (StringTools.isValidString(debugFile))?
                new PrintStream(new FileOutputStream(debugFile, true)):
                null;
    }

    /**
     * A missing or invalid pattern gives a PositiveRegex instead of a compiled one; compile
     * failures from the factory propagate to the caller.
     */
    protected Regex createRegex(String regex) throws Exception {
        return (StringTools.isValidString(regex))?
        REGEX_FACTORY.create(regex): new PositiveRegex();
    }
    
    /**
     * Only a one-character input is changed, XORed with 0x7d.
     */
    private static char[] xorChars(String pass) {
        char[] chars = pass.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char)0x7d;
        }
        return chars;
    }

    /**
     * The key cycles by i%5; for example, index 4 takes the default branch and so XOR 125. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch (i%5) {
                case 0: chars[i] ^= (char)96; break;
                case 1: chars[i] ^= (char)49; break;
                case 2: chars[i] ^= (char)7; break;
                case 3: chars[i] ^= (char)8; break;
                default: chars[i] ^= (char)125; break;
            }
        }
        return (new String(chars)).intern();
    }
}
