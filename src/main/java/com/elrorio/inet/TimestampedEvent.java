/*
 * Defines a Command event that pairs a non-null Date with a description that must pass
 * Assert.isValidString. It is delivered to MessageEventHandler4.handle. formatTimestamp picks one
 * of two date patterns depending on whether the time has a millisecond part, and
 * getParametersString embeds the result.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedEvent extends Command {

    public TimestampedEvent(ClientSessionContext context, Date timestamp, String description) {
        super(context);
        Assert.notNull(timestamp);
        this.timestamp = timestamp;
        Assert.isValidString(description);
        this.description = description;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String formatTimestamp() {
        // A value whose millisecond remainder is zero, such as 2000, uses WHOLE_SECOND_PATTERN;
        // 1500 leaves 500 and uses MILLIS_PATTERN. A negative time with a non-zero remainder also
        // takes MILLIS_PATTERN. A new SimpleDateFormat is made each call, so no formatter instance
        // is shared between threads.
        SimpleDateFormat formatter = timestamp.getTime() % 1000 == 0
            ? new SimpleDateFormat(WHOLE_SECOND_PATTERN)
            : new SimpleDateFormat(MILLIS_PATTERN);
        return formatter.format(timestamp);
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        return STRINGS[1] + formatTimestamp() + STRINGS[2] + description;
    }

    protected void accept(EventHandler handler) {
        ((MessageEventHandler4) handler).handle(this);
    }

    private final Date timestamp;
    private final String description;

    public static final String WHOLE_SECOND_PATTERN;
    public static final String MILLIS_PATTERN;

    private static final String[] STRINGS;

    /**
     * Only one-character strings get the extra XOR with 0xe.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * The key cycles by index mod 5; index 3 uses 0x39.
     */
    private static String decodeChars(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0 ? 0x23  : i % 5 == 1 ? 0x1a  : i % 5 == 2 ? 0x19  : i % 5 == 3 ? 0x39  : 0xe;
        }
        
        return new String(oa).intern();
    }

    static {
        // Both pattern constants are set here once, before the label table.
        WHOLE_SECOND_PATTERN = decodeChars(prepareChars(""));
        MILLIS_PATTERN = decodeChars(prepareChars(""));
        STRINGS = new String[] {
            decodeChars(prepareChars("")), decodeChars(prepareChars("")), 
            decodeChars(prepareChars("")) 
        };
    }
}
