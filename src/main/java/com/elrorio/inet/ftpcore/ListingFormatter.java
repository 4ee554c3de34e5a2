/*
 * Converts between ParsedEntry objects and single fact lines. format2 writes the known facts, then
 * the extras, a space and the name. parse splits a line at its first space, reads each key=value
 * fact and fills a new ParsedEntry. Known keys, date patterns and error messages are static
 * constants produced by xorDecode at class load, and every formatter shares the two DateFormat
 * instances. Permissions travel as one letter per flag, and type values that match are mapped back
 * to the shared ListingFact instances.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Formats and parses fact lines made of the facts, a space, then the entry name.
 */
public final class ListingFormatter {

    // known keys
    private static final String sizeKey = xorDecode(toXorChars(""));
    private static final String modifyKey = xorDecode(toXorChars(""));
    private static final String createKey = xorDecode(toXorChars(""));
    private static final String typeKey = xorDecode(toXorChars(""));
    private static final String linkKey = xorDecode(toXorChars(""));
    private static final String permissionKey = xorDecode(toXorChars(""));
    private static final String ownerKey = xorDecode(toXorChars(""));
    private static final String groupKey = xorDecode(toXorChars(""));
    private static final String unixModeKey = xorDecode(toXorChars(""));

    // permissions
    private static final char appendFlag = 'a';
    private static final char createFlag = 'c';
    private static final char deleteFlag = 'd';
    private static final char enterFlag = 'e';
    private static final char renameFlag = 'f';
    private static final char listFlag = 'l';
    private static final char mkdirFlag = 'm';
    private static final char purgeFlag = 'p';
    private static final char readFlag = 'r';
    private static final char writeFlag = 'w';

    // separators
    private static final char spaceChar = ' ';
    private static final char equalsChar = '=';

    private static final String emptyString = "";

    private static final DateFormat secondFormat = new SimpleDateFormat(
            xorDecode(toXorChars("")));
    private static final DateFormat millisFormat = new SimpleDateFormat(
            xorDecode(toXorChars("")));

    /**
     * errorMessages[0] is used for a malformed fact, type or date, and errorMessages[1] for a line
     * without a space.
     */
    private static final String[] errorMessages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")) };

    //*********************************************************************************
    // Formatting
    //*********************************************************************************

    /**
     * Builds a fact line from the given ParsedEntry instance.
     *
     * @param entry ParsedEntry instance created by the caller
     * @return the fact line as a String
     */
    public String format2(ParsedEntry entry) {
        Assert.notNull(entry);

        // Facts are written in a fixed order: size, modify, create, type, link, permissions,
        // owner, group, unix mode, then extras. Each fact is written only when its getter is
        // non-null. parse splits at the first space, so a space inside a fact value would move the
        // split point, while spaces in the name are kept.
        StringBuffer buffer = new StringBuffer();
        if (entry.getSize() != null) {
            appendField(sizeKey, entry.getSize().toString(), buffer);
        }
        if (entry.getModified() != null) {
            appendField(modifyKey, formatDate(entry.getModified()), buffer);
        }
        if (entry.getCreated() != null) {
            appendField(createKey, formatDate(entry.getCreated()), buffer);
        }
        if (entry.getType() != null) {
            ListingFact type = entry.getType();
            // A type with a non-empty fact name is written as name=value, otherwise as its bare
            // value; for example name "x" and value "y" give "x=y", which parseFactType splits
            // back at the first '='.
            String fact = type.getFactName().length() > 0 ? type.getFactName() + equalsChar : "";
            fact += type.getFactValue();
            appendField(typeKey, fact, buffer);
        }
        if (entry.getLinkTarget() != null) {
            appendField(linkKey, entry.getLinkTarget(), buffer);
        }
        if (entry.getPermissions() != null) {
            Permissions permissions = entry.getPermissions();
            appendField(permissionKey, formatPermissions(permissions), buffer);
        }
        if (entry.getOwnerName() != null) {
            appendField(ownerKey, entry.getOwnerName(), buffer);
        }
        if (entry.getGroupName() != null) {
            appendField(groupKey, entry.getGroupName(), buffer);
        }
        if (entry.getUnixMode() != null) {
            appendField(unixModeKey, entry.getUnixMode(), buffer);
        }
        // Extras come after all known facts, in the iteration order of the HashMap copy returned
        // by getExtras, which is not defined.
        appendExtras(entry.getExtras(), buffer);

        buffer.append(spaceChar);
        buffer.append(entry.getName());
        return buffer.toString();
    }

    private void appendField(String key, String value, StringBuffer buffer) {
        // Key and value are written unchecked; parse splits each fact at its first '=', so a key
        // containing '=' would not read back as written.
        buffer.append(key).append(equalsChar).append(value).append(emptyString);
    }

    private void appendExtras(Map extras, StringBuffer buffer) {
        for (Iterator it = extras.keySet().iterator(); it.hasNext();) {
            // The casts hold because ParsedEntry.putExtra only accepts String keys and values;
            // null values are skipped below.
            String key = (String)it.next();
            String value = (String)extras.get(key);
            if (value != null) {
                appendField(key, value, buffer);
            }
        }
    }

    //*********************************************************************************
    // Parsing
    //*********************************************************************************

    /**
     * Parses a fact line: the facts, a space, then the entry name.
     *
     * Known facts are stored in their fields of the ParsedEntry instance,
     * any other facts are entered as extras.
     *
     * @param line The fact line that is parsed.
     * @return a ParsedEntry instance filled with the information found on the line.
     */
    public ParsedEntry parse(String line) {
        Assert.isValidString(line);

        // Everything before the first space is the fact list and everything after it is the name;
        // for "A=1 my file" the facts are "A=1" and the name is "my file".
        int spaceIndex = line.indexOf(spaceChar);
        // A line without a space gives -1 and fails with errorMessages[1]; a leading space passes
        // with index 0 and leaves an empty fact list.
        Assert.greaterOrEqual(spaceIndex, 0L, errorMessages[1]);

        String facts = line.substring(0, spaceIndex);
        String name = line.substring(spaceIndex + 1);
        ParsedEntry entry = new ParsedEntry(name);
        String[] factArray = StringTools.split(facts, emptyString, false);

        for (int i = 0; i < factArray.length; i++) {
            String factValue = factArray[i];
            int separatorIndex = factValue.indexOf(equalsChar);
            // The '=' must be at index 1 or later: a missing '=' (-1) or a leading '=' (0) fails
            // with errorMessages[0]. Only the first '=' splits, so a value may contain more.
            Assert.greater(separatorIndex, 0L, errorMessages[0]);
            String key = factValue.substring(0, separatorIndex);
            String value = factValue.substring(separatorIndex + 1);

            // Keys are matched case-insensitively against the known keys, and the first match
            // wins. A key that appears twice keeps its last value. Any other key goes to the
            // extras with its original case.
            if (sizeKey.equalsIgnoreCase(key)) {
                // A non-numeric size throws NumberFormatException, which is not caught here.
                Long size = new Long(value);
                entry.setSize(size);
            } else if (modifyKey.equalsIgnoreCase(key)) {
                Date date = parseDate(value);
                entry.setModified(date);
            } else if (createKey.equalsIgnoreCase(key)) {
                Date date = parseDate(value);
                entry.setCreated(date);
            } else if (typeKey.equalsIgnoreCase(key)) {
                ListingFact type = parseFactType(value);
                entry.setType(type);
            } else if (linkKey.equalsIgnoreCase(key)) {
                entry.setLinkTarget(value);
            } else if (permissionKey.equalsIgnoreCase(key)) {
                // Letters are lower-cased first because parsePermissions compares them
                // case-sensitively; "RW" thus sets readable and writable.
                Permissions permissionFlags = parsePermissions(value
                        .toLowerCase());
                entry.setPermissions(permissionFlags);
            } else if (ownerKey.equalsIgnoreCase(key)) {
                entry.setOwnerName(value);
            } else if (groupKey.equalsIgnoreCase(key)) {
                entry.setGroupName(value);
            } else if (unixModeKey.equalsIgnoreCase(key)) {
                entry.setUnixMode(value);
            } else {
                entry.putExtra(key, value);
            }
        }

        return entry;
    }

    private String formatDate(Date date) {
        // A time with no millisecond part uses secondFormat: 1000 ms gives remainder 0, while 1500
        // ms and -1500 ms give 500 and -500 and use millisFormat.
        DateFormat format = date.getTime() % 1000 == 0 ? secondFormat : millisFormat;
        return format.format(date);
    }

    private Date parseDate(String input) {
        try {
            // millisFormat is tried first and secondFormat second; if both fail,
            // IllegalArgumentException with errorMessages[0] replaces the ParseException.
            return millisFormat.parse(input);
        } catch (ParseException e) {
            // try other format
        }
        try {
            return secondFormat.parse(input);
        } catch (ParseException e) {
            throw new IllegalArgumentException(errorMessages[0]);
        }
    }

    private ListingFact parseFactType(String factValue) {
        // When the value matches one of the four shared values, ignoring case, the shared instance
        // itself is returned. This lets ListingParser.isDirectory compare references.
        if (ListingFact.fileType.getFactValue().equalsIgnoreCase(factValue)) {
            return ListingFact.fileType;
        } else if (ListingFact.directoryType.getFactValue().equalsIgnoreCase(
                factValue)) {
            return ListingFact.directoryType;
        } else if (ListingFact.currentDirectoryType.getFactValue()
                .equalsIgnoreCase(factValue)) {
            return ListingFact.currentDirectoryType;
        } else if (ListingFact.parentDirectoryType.getFactValue()
                .equalsIgnoreCase(factValue)) {
            return ListingFact.parentDirectoryType;
        } else {
            int separatorIndex = factValue.indexOf(equalsChar);
            // Any other value must be name=value with '=' at index 1 or later, or it fails with
            // errorMessages[0].
            Assert.greater(separatorIndex, 0L, errorMessages[0]);

            String key = factValue.substring(0, separatorIndex);
            String value = factValue.substring(separatorIndex + 1);

            return new ListingFact(key, value);
        }
    }

    private String formatPermissions(Permissions permissions) {
        // One letter per set flag, in the fixed order a c d e f l m p r w. For example, readable
        // and writable alone give "rw", and no flags give a zero-length string.
        StringBuffer buffer = new StringBuffer();
        if (permissions.isAppendable()) {
            buffer.append(appendFlag);
        }
        if (permissions.isCreatable()) {
            buffer.append(createFlag);
        }
        if (permissions.isDeletable()) {
            buffer.append(deleteFlag);
        }
        if (permissions.isEnterable()) {
            buffer.append(enterFlag);
        }
        if (permissions.isRenamable()) {
            buffer.append(renameFlag);
        }
        if (permissions.isListable()) {
            buffer.append(listFlag);
        }
        if (permissions.isDirectoryMakeable()) {
            buffer.append(mkdirFlag);
        }
        if (permissions.isPurgeable()) {
            buffer.append(purgeFlag);
        }
        if (permissions.isReadable()) {
            buffer.append(readFlag);
        }
        if (permissions.isWritable()) {
            buffer.append(writeFlag);
        }
        return buffer.toString();
    }

    private Permissions parsePermissions(String line) {
        // Each known letter sets its flag, and unknown letters are ignored. Repeats change
        // nothing, so formatting the result of "wrx" gives "rw".
        Permissions permissionFlags = new Permissions();
        int length = line.length();
        for (int i = 0; i < length; ++i) {
            char flag = line.charAt(i);
            if (appendFlag == flag) {
                permissionFlags.setAppendable(true);
            } else if (createFlag == flag) {
                permissionFlags.setCreatable(true);
            } else if (deleteFlag == flag) {
                permissionFlags.setDeletable(true);
            } else if (enterFlag == flag) {
                permissionFlags.setEnterable(true);
            } else if (renameFlag == flag) {
                permissionFlags.setRenamable(true);
            } else if (listFlag == flag) {
                permissionFlags.setListable(true);
            } else if (mkdirFlag == flag) {
                permissionFlags.setDirectoryMakeable(true);
            } else if (purgeFlag == flag) {
                permissionFlags.setPurgeable(true);
            } else if (readFlag == flag) {
                permissionFlags.setReadable(true);
            } else if (writeFlag == flag) {
                permissionFlags.setWritable(true);
            }
        }
        return permissionFlags;
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed with '1' here, before xorDecode applies its
            // positional masks.
            chars[0] = (char) (chars[0] ^ '1');
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Uses the same scheme as ListingFact but with its own five masks. Each character is
        // replaced in the given array, and the result is interned.
        for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
            char aChar = chars[j];
            int mask;
            switch (j % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[j] = (char) (aChar ^ mask);
        }
        return new String(chars).intern();
    }
}
