/*
 * A command event that pairs a log text with an optional Date. formatDate renders the date in UTC
 * and picks the seconds or milliseconds pattern from the date's millisecond part. accept passes
 * the event to a TypeVisitor, and both format patterns are public so callers can reuse them.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

public final class LogEvent extends Command {

    //region Fields
    public static final String millisFormat = decrypt(toXorChars(""));

    /**
     * Used by formatDate when the timestamp has a zero millisecond part.
     */
    public static final String secondsFormat = decrypt(toXorChars(""));

    private final String text;

    private final Date date;
    //endregion

    //region Constructors
    public LogEvent(final ClientSessionContext clientSessionContext, final String text, final Date date) {
        super(clientSessionContext);

        // The text must pass Assert.isValidString, while date is not checked; a null date makes
        // formatDate return null.
        Assert.isValidString(text);
        this.text = text;

        this.date = date;
    }

    //endregion

    //region Getters
    public String getText() {
        return this.text;
    }

    public Date getDate() {
        return this.date;
    }

    //endregion

    //region Formatting

    /**
     * Formats the date into a date/time string. The seconds pattern is used if the date has no
     * milliseconds part, the milliseconds pattern otherwise.
     *
     * @see #secondsFormat
     * @see #millisFormat
     */
    public String formatDate() {
        if (this.date == null) {
            return null;
        }

        // Example: getTime() of 2000 gives 2000 % 1000 = 0, so the seconds pattern is used; 1500
        // gives 500, so the milliseconds pattern is used. A new SimpleDateFormat is built on each
        // call, because instances of that class must not be shared across threads.
        final SimpleDateFormat format = this.date.getTime() % 1000L == 0L ? new SimpleDateFormat(secondsFormat) : new SimpleDateFormat(millisFormat);

        // Fixing the zone to UTC makes the output independent of the JVM's default time zone.
        format.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
        return format.format(this.date);
    }
    //endregion

    //region Implementation
    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Here the date goes through Date.toString, which uses the default time zone rather than
        // formatDate's UTC output, and a null date prints as "null".
        return strings[1] + this.text + strings[2] + this.date;
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((TypeVisitor) handler).visitType(this);
    }
    //endregion

    //region Strings
    private static final String strings[] = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    private static char[] toXorChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 116;
        }

        return chars;
    }

    private static String decrypt(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;

        for (int i = 0; i < i0; i++) {
            // Key values cycle 100, 114, 100, 115, 116 by position modulo five.
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 100 : (i % 5 == 1 ? 114 : (i % 5 == 2 ? 100 : (i % 5 == 3 ? 115 : 116)))));
        }

        return new String(c).intern();
    }

//endregion
}
