/*
 * Static helpers for java.util.logging. One loads a logging configuration from a stream into the
 * global LogManager; the other sets one level on a logger and on each handler attached directly to
 * it.
 */
package com.elrorio.util;

import java.io.InputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

public class LoggerTools {

    private static final String warningMessage =
        decodeString(toXorChars(""));

    public static void initLogManager(InputStream inputStream) {

        LogManager logManager = LogManager.getLogManager();

        try {
            // A failed read is logged at WARNING to the root logger, the one named by "", and is
            // not rethrown, so callers get no signal beyond the log.
            logManager.readConfiguration(inputStream);
        }
        catch (Exception e) {
            java.util.logging.Logger.getLogger("").log(Level.WARNING, warningMessage, e);
        }
    }

    public static void setLevel(String name, Level level) {

        setLevel(java.util.logging.Logger.getLogger(name), level);
    }

    public static void setLevel(java.util.logging.Logger logger, Level level) {
        logger.setLevel(level);
        // getHandlers lists only this logger's own handlers, so handlers that reach it through
        // parent loggers keep their levels.
        Handler[] handlers = logger.getHandlers();
        for (Handler handler : handlers) {
            handler.setLevel(level);
        }
    }

    /**
     * No instances are made; every member is static.
     */
    private LoggerTools() {
    }

    private static char[] toXorChars(String encodedString) {

        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 31);
        }

        return chars;
    }

    @SuppressWarnings("fallthrough")
    private static String decodeString(char[] chars) {

        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 5);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 93);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 30);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 111);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 31);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
