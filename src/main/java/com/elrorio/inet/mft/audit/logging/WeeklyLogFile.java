/*
 * Decides weekly rotation for dated log files. It parses a file's name as a date with a class
 * pattern and reports rotation once the current time is past that date plus one week.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Creates a new file when a log file reaches one week in age.
 *
 */
public final class WeeklyLogFile
        extends DatedLogFile {

    public WeeklyLogFile(String directory) {
        super(directory);
    }

    /**
     * Adding one WEEK_OF_YEAR moves the date seven days on, including across year ends. A file
     * dated 28 December at midnight becomes due after 4 January 00:00. A name that does not parse
     * returns false instead of throwing.
     */
    public boolean isRotationDue(File file) {
        try {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(new SimpleDateFormat(dateFormat).parse(file.getName()));
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            return GregorianCalendar.getInstance().after(calendar);
        } catch (Exception e) { return false; }
    }

    private static final String dateFormat = xorDecode(
            toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 118);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] = (char)(chars[i] ^ (char) (i%5 == 0? 41 : i%5 == 1? 48 : i%5 == 2? 102 : i%5 == 3? 89 : 118));
        }
        return new String(chars).intern();
    }
}
