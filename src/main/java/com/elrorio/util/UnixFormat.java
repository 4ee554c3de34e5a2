/*
 * Builds one line of a Unix-style directory listing from a FileInfo, appending the fields in a
 * fixed order: type, permission pattern, inode, user, group, size, modification time and name,
 * separated by spaces. Numeric fields are right-aligned and user and group are left-aligned by
 * padding with spaces, and longer values are never cut. The date pattern depends on how old the
 * modification time is. Parsing is not supported. The text constants are built by decodeString
 * when the class loads.
 */
package com.elrorio.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides Unix dir listing format.
 */
public final class UnixFormat implements FileInfoFormat {

    private static final String READ_WRITE_PATTERN = decodeString(toKeyedChars(""));
    private static final DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.US);
    private static final String NEAR_DATE_FORMAT_PATTERN = decodeString(toKeyedChars(""));
    private static final String FAR_DATE_FORMAT_PATTERN = decodeString(toKeyedChars(""));
    private static final String DEFAULT_USER = decodeString(toKeyedChars(""));
    private static final String READ_PATTERN = decodeString(toKeyedChars(""));
    private static final String WRITE_PATTERN = decodeString(toKeyedChars(""));
    private static final String DENIED_PATTERN = decodeString(toKeyedChars(""));
    private static final String DEFAULT_GROUP = decodeString(toKeyedChars(""));
    /**
     * Equals 183 days in milliseconds (183 × 86,400,000) and is compared with the age of the
     * modification time in format.
     */
    private static final long TIME_LIMIT = 15811200000l;

    /**
     * Formats a FileInfo as a String in Unix directory listing format.
     *
     * @param fileInfo FileInfo to format.
     * @return Unix directory listing entry.
     */
    public String format(FileInfo fileInfo) {
        Assert.notNull(fileInfo);
        StringBuffer sb = new StringBuffer();
        int userLen;
        int groupLen;
        int numberOfSpaces;

        // file type
        sb.append(fileInfo.getType());

        // permissions
        if (fileInfo.isReadable() && fileInfo.isWritable()) {
            // Exactly one of four patterns is appended, chosen by the readable and writable flags;
            // when neither flag is set, DENIED_PATTERN is used.
            sb.append(READ_WRITE_PATTERN);
        } else if (fileInfo.isReadable()) {
            sb.append(READ_PATTERN);
        } else if (fileInfo.isWritable()) {
            sb.append(WRITE_PATTERN);
        } else {
            sb.append(DENIED_PATTERN);
        }

        // inode
        sb.append(' ');
        String inode = Integer.toString(fileInfo.getInode());
        // Right-aligns the inode in three columns, so inode 7 gives two spaces then "7"; with four
        // or more digits the count is zero or negative, the loop never runs and the field simply
        // grows.
        numberOfSpaces = 3 - inode.length();
        for (int i = 0; i < numberOfSpaces; i++) {
            sb.append(' ');
        }
        sb.append(inode);
        sb.append(' ');

        // user
        String user = fileInfo.getUser() == null || fileInfo.getUser().length() <= 0 ? DEFAULT_USER : fileInfo.getUser();
        sb.append(user);
        // Pads the user to at least six characters; a null or empty user has already been replaced
        // by DEFAULT_USER, and a longer name is kept whole.
        userLen = user.length();
        while (userLen < 6) {
            sb.append(' ');
            userLen++;
        }
        sb.append(' ');

        // group
        String group = fileInfo.getGroup() == null || fileInfo.getGroup().length() <= 0 ? DEFAULT_GROUP : fileInfo.getGroup();
        sb.append(group);
        groupLen = group.length();
        // Uses the same six-character left padding as the user column, after a null or empty group
        // falls back to DEFAULT_GROUP.
        while (groupLen < 6) {
            sb.append(' ');
            groupLen++;
        }

        // size
        String size = Long.toString(fileInfo.getLength());
        // Right-aligns the size in seven columns, so a length of 1234 gives three spaces then
        // "1234".
        numberOfSpaces = 7 - size.length();
        for (int i = 0; i < numberOfSpaces; i++) {
            sb.append(' ');
        }
        sb.append(size);
        sb.append(' ');

        // mod time
        SimpleDateFormat dateFormat = (System.currentTimeMillis()
                - fileInfo.getModificationTime() < TIME_LIMIT ? new SimpleDateFormat(
                NEAR_DATE_FORMAT_PATTERN, dateFormatSymbols)
                : new SimpleDateFormat(FAR_DATE_FORMAT_PATTERN, dateFormatSymbols));
        // Files modified less than TIME_LIMIT ago use the near pattern and older ones use the far
        // pattern; a modification time in the future gives a negative age and so also takes the
        // near pattern. Both formatters share the US month symbols and are built fresh on each
        // call.
        sb.append(dateFormat.format(new Date(fileInfo.getModificationTime())));
        sb.append(' ');

        // name
        sb.append(fileInfo.getName());
        return sb.toString();
    }

    /**
     * @throws UnsupportedOperationException always
     */
    public FileInfo parse(String str) {
        // Only formatting is supported, so every call fails.
        throw new UnsupportedOperationException();
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a rotating key
    private static String decodeString(char[] toDecode) {
        // Each character is XORed with one of five fixed values picked by its index mod 5, so
        // index 7 uses 92; toKeyedChars first XORs a one-character input with 0x78, and the result
        // is interned.
        int c = 0;
        for (int i = 0, length = toDecode.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c = 123;
                    break;
                case 1:
                    c = 7;
                    break;
                case 2:
                    c = 92;
                    break;
                case 3:
                    c = 82;
                    break;
                default:
                    c = 120;
            }
            toDecode[i] ^= c;
        }
        return new String(toDecode).intern();
    }
}
