package com.elrorio.util;

/**
 * <p>Represents logging severity levels.</p>
 *
 * <h3>Usage</h3>
 * <pre class="snippet">
 *      Logger$Level lvl1 = Logger$Level.FINE;
 *      Logger$Level lvl2 = Logger$Level.INFO;
 *      Logger$Level lvl3 = Logger$Level.ERROR;
 *      // Levels can be compared!
 *      boolean b = lvl1.compareTo(lvl2) < 0;
 * </pre>
 */
public final class Logger$Level implements Comparable {

	/**
	 * <p>Used in trace events - low priority debug messages.</p>
	 */
	public static final Logger$Level FINE = new Logger$Level(decodeString(toXorChars("")), 1);

	/**
	 * <p>Used for "information" level events.</p>
	 */
	public static final Logger$Level INFO = new Logger$Level(decodeString(toXorChars("")), 2);

	/**
	 * <p>Used for logging errors.</p>
	 */
	public static final Logger$Level ERROR = new Logger$Level(decodeString(toXorChars("")), 3);

	/**
	 * <p>Used internally to turn off logging.</p>
	 */
	public static final Logger$Level OFF = new Logger$Level(decodeString(toXorChars("")), 4);

	private String name;
	private int value;

	/**
	 * <p>Creates a new <code>Logger$Level</code> instance with the specified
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
	protected Logger$Level(String name, int value) {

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

		Logger$Level that = (Logger$Level) o;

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
