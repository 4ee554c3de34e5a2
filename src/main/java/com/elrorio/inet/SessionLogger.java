/*
 * Logger whose messages use fixed labels, both for session milestones and for headers, algorithms
 * and messages sent or received. Each method prefixes a label and delegates to the inherited info
 * or error. The per-item methods first compare the current level with INFO and return early, so
 * the argument's toString is not built when it would not be logged.
 */
package com.elrorio.inet;

import com.elrorio.util.Logger;
import com.elrorio.util.Logger.Level;

import java.io.PrintStream;

public class SessionLogger extends Logger {
    
    private static final String[] labels = {decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars("")), 
            decodeString(toXorChars(""))};
    
    public SessionLogger(Level logLevel, PrintStream out) {
        super(logLevel, out);
    }
    
    /**
     * Not gated here, because a fixed label needs no concatenation.
     */
    public void logStatus() {
        info(labels[7]);
    }

    public SessionLogger(PrintStream out) {
        super(out);
    }
    
    public void logStartup() {
        info(labels[0]);
    }
    
    public void logReady() {
        info(labels[8]);
    }
    
    public void logEvent(NegotiatedAlgorithms event) {
        // A result above zero means the configured level ranks after INFO, so the message is
        // dropped before the string is built.
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(labels[5] + event);
    }
    
    public void logOutgoing(ProtocolHeader hdr) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(labels[2] + hdr);
    }
    
    public void logIncoming(ProtocolHeader hdr) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(labels[3] + hdr);
    }
    
    public void logOutgoingMessage(AbstractMessage message) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(labels[4] + message);
    }
    
    public void logIncomingMessage(AbstractMessage message) {
        if (getLevel().compareTo(Level.INFO) > 0) {
            return;
        }
        info(labels[6] + message);
    }
    
    public void logError(Throwable thr) {
        // Only the throwable's toString is logged, not its stack trace. A null throwable throws
        // NullPointerException.
        error(labels[1] + thr.toString());
    }

    private static char[] toXorChars(final String src)
    {
        final char[] chars = src.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 68;
        return chars;
    }

    /**
     * Builds each label once at class load by XOR-ing its characters with five keys cycled by
     * index, then interning the result.
     */
    private static String decodeString(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 67;
                    break;
                case 1:
                    chars[i] ^= 21;
                    break;
                case 2:
                    chars[i] ^= 52;
                    break;
                case 3:
                    chars[i] ^= 105;
                    break;
                default:
                    chars[i] ^= 68;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
