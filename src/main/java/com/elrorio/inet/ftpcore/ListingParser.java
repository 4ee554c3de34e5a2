/*
 * Turns fact lines into FtpFileEntry objects. parseLine has ListingFormatter read the trimmed line
 * into a ParsedEntry, then copies over the name, size, a link flag, a permission string, and a
 * date and time split from the modify fact. parseListing does this for each line of a reader.
 * parseDate reads the stored date and time back through one combined pattern. All markers and date
 * patterns are static constants produced by xorDecode at class load.
 */
package com.elrorio.inet.ftpcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class ListingParser implements EntryParser {
    private static final ListingFormatter formatter = new ListingFormatter();
    private static final String writableMarker  = xorDecode(toXorChars(""));
    private static final String linkMarker      = xorDecode(toXorChars(""));
    private static final String executableMarker = xorDecode(toXorChars(""));
    private static final String fullMarker      = xorDecode(toXorChars(""));
    private static final String noneMarker      = xorDecode(toXorChars(""));
    private static final DateFormat dateFormat = new SimpleDateFormat(xorDecode(toXorChars("")));
    private static final DateFormat timeFormat = new SimpleDateFormat(xorDecode(toXorChars("")));
    private static final DateFormat timestampFormat = new SimpleDateFormat(xorDecode(toXorChars("")));

    public FtpFileEntry parseLine(String line) {
        // The trimmed line is both what ListingFormatter parses and the raw text stored on the
        // FtpFileEntry.
        String mud = line.trim();
        ParsedEntry parsedEntry = formatter.parse(mud);
        FtpFileEntry entry = new FtpFileEntry(parsedEntry.getName(), mud, this);
        if (parsedEntry.getSize() != null) {
            entry.setSize(parsedEntry.getSize().toString());
        }
        // The entry counts as a link when linkMarker occurs anywhere in the type value, compared
        // case-sensitively; a missing type leaves the flag unset.
        if (parsedEntry.getType() != null && parsedEntry.getType().getFactValue().indexOf(linkMarker) != -1) {
            entry.setSymbolicLink(true);
        }
        if (parsedEntry.getPermissions() != null)
            entry.setPermissions(buildPermissionString(parsedEntry));
        if (parsedEntry.getModified() != null) {
            Date mod = parsedEntry.getModified();
            // The modify date is stored as separate date and time strings, which
            // parseDate(FtpFileEntry) joins with one space for timestampFormat.
            entry.setDate(dateFormat.format(mod));
            entry.setTime(timeFormat.format(mod));
        }
        return entry;
    }

    public Enumeration parseListing(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line;
        // Every line goes to parseLine, blank ones included. A parse failure is not caught here,
        // so it ends the whole listing.
        while ((line = reader.readLine()) != null) {
            entries.add(parseLine(line));
        }
        return entries.elements();
    }

    private String buildPermissionString(ParsedEntry entry) {
        Permissions parsedPermissions = entry.getPermissions();
        StringBuffer buffer = new StringBuffer();
        boolean  writeable = false;
        boolean executeable = false;
        // The first character is 'd' for the three directory types and '-' otherwise. One of four
        // markers is then chosen from two derived booleans.
        if (isDirectory(entry)) {
            buffer.append('d');
            // For directories, writeable needs e and l, and executeable needs e, m, c, p and d. A
            // directory with all six gets fullMarker, while one with only e and l gets
            // writableMarker.
            writeable = parsedPermissions.isEnterable() && parsedPermissions.isListable();
            executeable = parsedPermissions.isEnterable()
                    && parsedPermissions.isDirectoryMakeable()
                    && parsedPermissions.isCreatable()
                    && parsedPermissions.isPurgeable()
                    && parsedPermissions.isDeletable();
        } else {
            buffer.append('-');
            // For files, the r flag alone decides writeable, and executeable needs w, a, d and f
            // together; flags "rw" alone therefore give writableMarker.
            writeable = parsedPermissions.isReadable();
            executeable = parsedPermissions.isWritable()
                    && parsedPermissions.isAppendable()
                    && parsedPermissions.isDeletable()
                    && parsedPermissions.isRenamable();
        }

        if (writeable && executeable) {
            buffer.append(fullMarker);
        } else if (writeable) {
            buffer.append(writableMarker);
        } else if (executeable) {
            buffer.append(executableMarker);
        } else {
            buffer.append(noneMarker);
        }

        return buffer.toString();
    }

    private boolean isDirectory(ParsedEntry entry) {
        ListingFact type = entry.getType();
        // The comparison is by reference, which works because parseFactType returns the shared
        // instances for matching values. A type built from name=value, or a null type, is never a
        // directory here.
        return ListingFact.directoryType == type
            || ListingFact.currentDirectoryType == type
            || ListingFact.parentDirectoryType == type;
    }

    public Date parseDate(String s) {
        try {
            // Returns null instead of throwing when the text does not match timestampFormat.
            return timestampFormat.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public Date parseDate(FtpFileEntry entry) throws ParseException {
        try {
            // The date and time are joined with one space, as parseLine stored them; a
            // ParseException is caught and null is returned.
            return timestampFormat.parse(entry.getDate() + " " + entry.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed with 'C' here, before xorDecode applies its
            // positional masks.
            chars[0] = (char) (chars[0] ^ 'C');
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Uses the same scheme as the other formatter classes but with its own five masks. The
        // result is interned.
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            char aChar = chars[j];
            int mask;
            switch (j % 5) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[j] = (char) (aChar ^ mask);
        }
        return new String(chars).intern();
    }
}
