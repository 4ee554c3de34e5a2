package com.elrorio.util;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>A simple <code>Logger</code> implementation.</p>
 *
 * <h3>Usage</h3>
 * <pre class="snippet">
 *      Logger l = new Logger(Logger$Level.INFO, System.out);
 *      Logger l = new Logger(System.out);
 * </pre>
 */
public class Logger {

	private final Logger$Handler handler;
	private Logger$Level level;
	private boolean showLevel = true;
	private boolean showTimestamp = true;

    private static final String[] messages = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

	/**
	 * <p>Creates a new <code>Logger</code> instance using the specified log
	 * level and stream.</p>
	 *
	 * @param level Minimum level at which logging will occur.
	 * @param out Stream to send logging output to.
	 */
	public Logger(Logger$Level level, PrintStream out) {

		Assert.notNull(level);
		Assert.notNull(out);

		this.level = level;
		this.handler = Logger$Handler.getInstanceFor(out);
	}

	/**
	 * <p>Creates a new <code>Logger</code> instance using a default log level.
	 * </p>
	 *
	 * @see Logger(Logger$Level, PrintStream)
	 */
	public Logger(PrintStream out) {

		this(Logger$Level.OFF, out);
	}

	/**
	 * <p>Closes this <code>Logger</code>. Further attempts to log with it will
	 * be discarded.</p>
	 */
	public synchronized void close() {

		handler.close();
	}

	/**
	 * <p>Returns whether this <code>Logger</code> has been closed.</p>
	 */
	public synchronized boolean isClosed() {

		return handler.isClosed();
	}

	/**
	 * <p>Returns the current logging level.</p>
	 *
	 * @return Current logging level for this <code>Logger</code>.
	 */
	public synchronized Logger$Level getLevel() {

		return level;
	}

	/**
	 * <p>Sets the logging level.</p>
	 *
	 * @param level New severity level to use.
	 */
	public synchronized void setLevel(Logger$Level level) {

		Assert.notNull(level);

		this.level = level;
	}

	/**
	 * <p>Attempts to log the given message at the specified level. Messages of
	 * a lower log level will be discarded.</p>
	 *
	 * @param level Level at which to log the given message.
	 * @param message Interesting event to log.
	 */
	public synchronized void log(Logger$Level level, String message) {

		Assert.notNull(level);

		if (isClosed()) {
			return;
		}

		if (level.equals(Logger$Level.OFF)) {
			return;
		}

		if (this.level.compareTo(level) > 0) {
			return;
		}

		String logMessage = "";

		if (showTimestamp) {
			Date date = new Date(System.currentTimeMillis());
	        DateFormat dateFormat = new SimpleDateFormat(messages[0]);
	        logMessage += dateFormat.format(date) + " ";
		}

		if (showLevel) {
	        logMessage += level + " ";
		}

		logMessage += message;

        handler.print(logMessage);
	}

	/**
	 * <p>Attempts to log a message at <code>Logger$Level.FINE</code>.</p>
	 *
	 * @see log(Logger$Level, String)
	 */
	public synchronized void fine(String message) {

		log(Logger$Level.FINE, message);
	}

	/**
	 * <p>Attempts to log a message at <code>Logger$Level.INFO</code>.</p>
	 *
	 * @see log(Logger$Level, String)
	 */
	public synchronized void info(String message) {

		log(Logger$Level.INFO, message);
	}

	/**
	 * <p>Attempts to log a message at <code>Logger$Level.ERROR</code>.</p>
	 *
	 * @see log(Logger$Level, String)
	 */
	public synchronized void error(String message) {

		log(Logger$Level.ERROR, message);
	}

	/**
	 * <p>Attempts to log the given exception at <code>Logger$Level.ERROR
	 * </code>. The error will be logged using the <code>Exception</code>'s
	 * message.</p>
	 *
	 * @param exception Set of errors to log.
	 *
	 * @see log(Logger$Level, String)
	 */
	public synchronized void error(Exception exception) {

		if (exception != null) {

	        error(new StringBuffer().append(messages[2]).
	            append(exception.getClass().getName()).
	            append(messages[1]).
	            append(exception.getMessage()).toString());
		}
	}

	public PrintStream getStream() {

		return handler.getStream();
	}

	/**
	 * Returns "string-friendly" representation of this <code>Logger</code>.
	 */
	public synchronized String toString() {

		return new StringBuffer().append(messages[4]).
			append(level).
			append(messages[3]).toString();
	}

	/**
	 * Returns whether log records should include the logger level.
	 */
	public boolean isShowLevel() {

		return showLevel;
	}

	/**
	 * Returns whether log records should include the date/time stamp.
	 */
	public boolean isShowTimestamp() {

		return showTimestamp;
	}

	/**
	 * Controls whether log records should include the logger level.
	 */
	public void setShowLevel(boolean showLevel) {

		this.showLevel = showLevel;
	}

	/**
	 * Controls whether log records should include the date/time stamp.
	 */
	public void setShowTimestamp(boolean showTimestamp) {

		this.showTimestamp = showTimestamp;
	}

    private static char[] toXorChars(String encodedString) {

        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 62);
        }

        return chars;
    }

    @SuppressWarnings("fallthrough")
    private static String decodeString(char[] chars) {

        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 44);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 34);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 15);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 91);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 62);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
