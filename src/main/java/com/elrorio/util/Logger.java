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
 *      Logger l = new Logger(Level.INFO, System.out);
 *      Logger l = new Logger(System.out);
 * </pre>
 */
public class Logger {

	private final Handler handler;
	private Level level;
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
	public Logger(Level level, PrintStream out) {

		Assert.notNull(level);
		Assert.notNull(out);

		this.level = level;
		this.handler = Handler.getInstanceFor(out);
	}

	/**
	 * <p>Creates a new <code>Logger</code> instance using a default log level.
	 * </p>
	 *
	 * @see Logger(Level, PrintStream)
	 */
	public Logger(PrintStream out) {

		this(Level.OFF, out);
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
	public synchronized Level getLevel() {

		return level;
	}

	/**
	 * <p>Sets the logging level.</p>
	 *
	 * @param level New severity level to use.
	 */
	public synchronized void setLevel(Level level) {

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
	public synchronized void log(Level level, String message) {

		Assert.notNull(level);

		if (isClosed()) {
			return;
		}

		if (level.equals(Level.OFF)) {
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
	 * <p>Attempts to log a message at <code>Level.FINE</code>.</p>
	 *
	 * @see log(Level, String)
	 */
	public synchronized void fine(String message) {

		log(Level.FINE, message);
	}

	/**
	 * <p>Attempts to log a message at <code>Level.INFO</code>.</p>
	 *
	 * @see log(Level, String)
	 */
	public synchronized void info(String message) {

		log(Level.INFO, message);
	}

	/**
	 * <p>Attempts to log a message at <code>Level.ERROR</code>.</p>
	 *
	 * @see log(Level, String)
	 */
	public synchronized void error(String message) {

		log(Level.ERROR, message);
	}

	/**
	 * <p>Attempts to log the given exception at <code>Level.ERROR
	 * </code>. The error will be logged using the <code>Exception</code>'s
	 * message.</p>
	 *
	 * @param exception Set of errors to log.
	 *
	 * @see log(Level, String)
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


	/**
	 * Writes the records of the loggers that share one stream.
	 */
	static final class Handler {

		private static final java.util.Map<PrintStream, Handler> handlers = new java.util.HashMap<PrintStream, Handler>();

		private final PrintStream stream;
		private boolean closed;

		private Handler(PrintStream stream) {
			this.stream = stream;
		}

		/** @return the handler of the stream, a new one if it had none or its one was closed */
		static synchronized Handler getInstanceFor(PrintStream stream) {
			Handler handler = handlers.get(stream);
			if (handler == null || handler.isClosed()) {
				handler = new Handler(stream);
				handlers.put(stream, handler);
			}
			return handler;
		}

		synchronized void print(String message) {
			if (!closed) {
				stream.println(message);
				stream.flush();
			}
		}

		synchronized void close() {
			closed = true;
			stream.flush();
		}

		synchronized boolean isClosed() {
			return closed;
		}

		PrintStream getStream() {
			return stream;
		}

	}

	/**
	 * <p>Represents logging severity levels.</p>
	 *
	 * <h3>Usage</h3>
	 * <pre class="snippet">
	 *      Level lvl1 = Level.FINE;
	 *      Level lvl2 = Level.INFO;
	 *      Level lvl3 = Level.ERROR;
	 *      // Levels can be compared!
	 *      boolean b = lvl1.compareTo(lvl2) < 0;
	 * </pre>
	 */
	public static final class Level implements Comparable {

		/**
		 * <p>Used in trace events - low priority debug messages.</p>
		 */
		public static final Level FINE = new Level(decodeString(toXorChars("")), 1);

		/**
		 * <p>Used for "information" level events.</p>
		 */
		public static final Level INFO = new Level(decodeString(toXorChars("")), 2);

		/**
		 * <p>Used for logging errors.</p>
		 */
		public static final Level ERROR = new Level(decodeString(toXorChars("")), 3);

		/**
		 * <p>Used internally to turn off logging.</p>
		 */
		public static final Level OFF = new Level(decodeString(toXorChars("")), 4);

		private String name;
		private int value;

		/**
		 * <p>Creates a new <code>Level</code> instance with the specified
		 * name and severity.</p>
		 *
		 * <p>Note that instances of are only to be created in this class! All
		 * possible levels can be represented by calling the static final
		 * constants.</p>
		 *
		 * @param name Logging severity name.
		 * @param value Order in which the level should be considered. The
		 * higher the severity, the higher the value.
		 */
		protected Level(String name, int value) {

			Assert.notNull(name);

			this.name = name;
			this.value = value;
		}

		/**
		 * <p>Returns the string-friendly name for the this Level.</p>
		 */
		public String getName() {

			return name;
		}

		/**
		 * <p>Returns the numeric representation of this severity's value.</p>
		 */
		public int intValue() {

			return value;
		}

		/**
		 * <p>Returns the <code>Level</code>'s value.</p>
		 */
		public int hashCode() {

			return value;
		}

		/**
		 * <p>Returns the <code>Level</code>'s name.</p>
		 */
		public String toString() {

			return name;
		}

		/**
		 * <p>Compares two <code>Level</code>s.</p>
		 *
		 * @param o <code>Level</code> to compare against.
		 *
		 * @return Value <code>0</code> if the argument has the same level;
		 * value <code>1</code> if the argument does not have the same level
		 * and has a lower value; value <code>-1</code> if the argument does
		 * not have the same level and has a higher value.
		 */
		public int compareTo(Object o) {

			Level that = (Level) o;

			if (value > that.value) {

				return 1;

			} else if (value < that.value) {

				return -1;

			} else {

				return 0;
			}
		}

	    private static char[] toXorChars(String encodedString) {

	        char[] chars = encodedString.toCharArray();
	        if (chars.length == 1) {
	            chars[0] = (char) (chars[0] ^ 47);
	        }

	        return chars;
	    }

	    @SuppressWarnings("fallthrough")
	    private static String decodeString(char[] chars) {

	        for (int i = 0, length = chars.length; i < length; i++) {
	            switch (i % 5) {
	                case 0:
	                    chars[i] = (char) (chars[i] ^ 10);
	                    break;
	                case 1:
	                    chars[i] = (char) (chars[i] ^ 50);
	                    break;
	                case 2:
	                    chars[i] = (char) (chars[i] ^ 1);
	                    break;
	                case 3:
	                    chars[i] = (char) (chars[i] ^ 17);
	                    break;
	                default:
	                    chars[i] = (char) (chars[i] ^ 47);
	                    break;
	            }
	        }

	        return new String(chars).intern();
	    }

	}

}
