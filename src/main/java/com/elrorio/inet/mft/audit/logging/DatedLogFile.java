/*
 * Shared base for rotated log files. It keeps the log directory and builds the current file name
 * from today's date, formatted with a class pattern, plus a fixed suffix. Each subclass supplies
 * its own isRotationDue rule.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for rotated log files.
 *
 */
public abstract class DatedLogFile
        implements LogFile {

    public static boolean shortCircuit;
    private final String directory;

    /**
     * The directory is checked with Assert.isValidString before it is stored, and it never changes
     * afterwards.
     */
    protected DatedLogFile(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * A new SimpleDateFormat is made per call because that class is not thread-safe. The file is
     * only named, not created, so calls on the same day return the same path.
     */
    public File currentFile() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(constants[1]);
        return new File(directory, dateFormat.format(new Date()) + constants[0]);
    }

    private static final String[] constants = {xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 51);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] = (char)(chars[i] ^ (char) (i%5 == 0? 89 : i%5 == 1? 7 : i%5 == 2? 47 : i%5 == 3? 73 : 51));
        }
        return new String(chars).intern();
    }
}
