/*
 * Command event holding a non-null date and a message checked by Assert.isValidString. Its
 * parameter text is a label, the formatted date, a separator and the message. It dispatches itself
 * to ListingHandler3 handlers. Dates are always formatted in UTC, whatever the JVM's default time
 * zone, using one of two patterns.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

public final class DatedMessageEvent extends Command {

    /**
     * Public patterns computed at class load; getFormattedDate chooses DATE_FORMAT or
     * DATE_TIME_FORMAT.
     */
    public static final String DATE_FORMAT;
    public static final String DATE_TIME_FORMAT;
    private final Date date;
    private final String message;
    private static final String[] stringTable;

    public DatedMessageEvent(final ClientSessionContext context, final Date date, final String message) {
        super(context);
        Assert.notNull((Object) date);
        this.date = date;
        Assert.isValidString(message);
        this.message = message;
    }

    public Date getDate() {
        return this.date;
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter state is shared between
     * callers. For example, getTime() of 2000 leaves remainder 0 and uses DATE_FORMAT, while 1500
     * leaves 500 and uses DATE_TIME_FORMAT.
     */
    public String getFormattedDate() {
        // whole-second timestamps use the shorter pattern; times are in UTC
        final SimpleDateFormat formatter = (this.date.getTime() % 1000L == 0L) ? new SimpleDateFormat(DatedMessageEvent.DATE_FORMAT) : new SimpleDateFormat(DatedMessageEvent.DATE_TIME_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
        return formatter.format(this.date);
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String getName() {
        return DatedMessageEvent.stringTable[2];
    }

    @Override
    public String getParametersString() {
        // Concatenates stringTable[0], the formatted date, stringTable[1] and the message in that
        // order.
        return DatedMessageEvent.stringTable[0] + this.getFormattedDate() + DatedMessageEvent.stringTable[1] + this.message;
    }

    /**
     * Handlers must be ListingHandler3, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(final EventHandler handler) {
        ((ListingHandler3) handler).handle(this);
    }

    /**
     * A one-character string has its character XORed with 0x24; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(final String key) {
        final char[] ch = key.toCharArray();
        if (ch.length == 1) {
            final char[] array = ch;
            final int n = 0;
            array[n] ^= 0x24;
        }
        return ch;
    }

    /**
     * Each character is XORed in place with a key from the cycle 25, 126, 68, 69, 36, chosen by
     * index mod 5, and the result is interned.
     */
    private static String decodeString(final char[] ch) {
        int i = ch.length;
        final char[] chars = ch;
        for (int n = 0; i > n; ++n) {
            int key;
            switch (n % 5) {
                case 0: {
                    key = 25;
                    break;
                }
                case 1: {
                    key = 126;
                    break;
                }
                case 2: {
                    key = 68;
                    break;
                }
                case 3: {
                    key = 69;
                    break;
                }
                default: {
                    key = 36;
                    break;
                }
            }
            chars[n] ^= (char)key;
            i = (i = chars.length);
        }
        return new String(chars).intern();
    }
    static {
        DATE_FORMAT = decodeString(decodeChars(""));
        DATE_TIME_FORMAT = decodeString(decodeChars(""));
        stringTable = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
    }
}
