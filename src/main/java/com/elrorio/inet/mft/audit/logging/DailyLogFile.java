/*
 * Decides daily rotation for dated log files. The base class names the current file after today's
 * date, and isRotationDue parses that date back out of a file's name, reporting rotation once more
 * than one day has passed since it.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Creates a new log file each day.
 *
 */
public final class DailyLogFile
        extends DatedLogFile {

    public DailyLogFile(String directory) {
        super(directory);
    }

    /**
     * The name is parsed from its start, so text after the date, such as the suffix, is ignored. A
     * name that does not parse yields false instead of an exception. Example: a file dated 10
     * March at midnight becomes due just after 11 March 00:00 in the default time zone.
     */
    public boolean isRotationDue(File file) {
        try {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(new SimpleDateFormat(dateFormat).parse(file.getName()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            return GregorianCalendar.getInstance().after(calendar);
        } catch (Exception e) { return false; }
    }

    private static final String dateFormat = xorDecode(
            toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 14);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] = (char)(chars[i] ^ (char) (i%5 == 0? 34 : i%5 == 1? 51 : i%5 == 2? 70 : i%5 == 3? 77 : 14));
        }
        return new String(chars).intern();
    }
}
