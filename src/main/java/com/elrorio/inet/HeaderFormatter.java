/*
 * Converts FileMetadata to and from a single line of name=value attributes followed by a space and
 * the file name. format3 writes each non-null field under a fixed key, then the free-form
 * attribute map, then the name. parse2 splits at the first space and maps each key back to its
 * setter, ignoring case, with unknown keys stored as plain attributes. Dates, permission values
 * and the flag set each have a helper pair, and all keys and date patterns are static strings
 * built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Node;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class HeaderFormatter {

    /**
     * Each flag letter stands for one Node option, option1 through option10, in the order these
     * fields are listed; formatFlags and parseFlags both rely on this mapping.
     */
    private static final char flagA = 'a';
    private static final char flagC = 'c';
    private static final char flagD = 'd';
    private static final char flagE = 'e';
    private static final char flagF = 'f';
    private static final char flagL = 'l';
    private static final char flagM = 'm';
    private static final char flagP = 'p';
    private static final char flagR = 'r';
    private static final char flagW = 'w';
    private static final char SPACE = ' ';
    private static final char EQUALS = '=';

    private static final String EMPTY = "";
    private static final String shortDateFormat = xorDecode(toXorChars(""));
    private static final String longDateFormat = xorDecode(toXorChars(""));
    private static final String sizeName = xorDecode(toXorChars(""));
    private static final String modifiedName = xorDecode(toXorChars(""));
    private static final String createdName = xorDecode(toXorChars(""));
    private static final String flagsName = xorDecode(toXorChars(""));
    private static final String versionName = xorDecode(toXorChars(""));
    private static final String priorityName = xorDecode(toXorChars(""));
    private static final String domainName = xorDecode(toXorChars(""));
    private static final String cookieName = xorDecode(toXorChars(""));
    private static final String pathName = xorDecode(toXorChars(""));
    private static final String[] messages = new String[]{
        xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Fields are written in a fixed order: size, created, modified, permissions, owner, checksum
     * flags, group, link, comment, then the attribute map. Null fields are left out, and the name
     * always comes last after one space.
     */
    public String format3(FileMetadata metadata) {
        Assert.notNull(metadata);
        StringBuffer buffer = new StringBuffer();

        if (metadata.getSize() != null) {
            appendParam(sizeName, metadata.getSize().toString(), buffer);
        }

        if (metadata.getCreated() != null) {
            appendParam(createdName, formatDate(metadata.getCreated()), buffer);
        }
        if (metadata.getModified() != null) {
            appendParam(modifiedName, formatDate(metadata.getModified()), buffer);
        }
        if (metadata.getPermissions() != null) {
            TypedValue ss = metadata.getPermissions();
            // A permission value with a non-empty type is written as type=value, otherwise as the
            // value alone.
            appendParam(cookieName, (ss.getType().length() > 0 ? ss.getType() + EQUALS : EMPTY) + ss.getValue(), buffer);
        }
        if (metadata.getOwner() != null) {
            appendParam(pathName, metadata.getOwner(), buffer);
        }
        if (metadata.getChecksum() != null) {
            Node flags = metadata.getChecksum();
            appendParam(flagsName, formatFlags(flags), buffer);
        }
        if (metadata.getGroup() != null) {
            appendParam(domainName, metadata.getGroup(), buffer);
        }
        if (metadata.getLink() != null) {
            appendParam(priorityName, metadata.getLink(), buffer);
        }
        if (metadata.getComment() != null) {
            appendParam(versionName, metadata.getComment(), buffer);
        }
        appendMap(metadata.getAttributes(), buffer);
        buffer.append(SPACE);
        buffer.append(metadata.getName());
        return buffer.toString();
    }

    private void appendParam(String name, String value, StringBuffer buffer) {
        buffer.append(name).append(EQUALS).append(value).append(EMPTY);
    }

    /**
     * Entries with null values are skipped; keys and values must be strings or the casts throw
     * ClassCastException, and output order follows the map's own key iteration.
     */
    private void appendMap(Map map, StringBuffer buffer) {
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            String key = (String)it.next();
            String value = (String)map.get(key);

            if (value != null) {
                appendParam(key, value, buffer);
            }
        }
    }

    public FileMetadata parse2(String attrText) {
        Assert.isValidString(attrText);
        // Only the first space separates, so a name may itself contain spaces: for "k=v my
        // file.txt" the attribute text is "k=v" and the name is "my file.txt".
        int sepIdx = attrText.indexOf(SPACE);
        // Text with no space fails here with messages[1].
        Assert.greaterOrEqual(sepIdx, 0L, messages[1]);
        String attrStr = attrText.substring(0, sepIdx);
        String name = attrText.substring(sepIdx + 1);


        FileMetadata metadata = new FileMetadata(name);
        String[] attrs = StringTools.split(attrStr, EMPTY, false);
        for (int i = 0; i < attrs.length; i++) {
            String key = attrs[i];
            int index = key.indexOf(EQUALS);
            // A pair needs an '=' after at least one character; the value is everything after the
            // first '=', so "a=b=c" gives key "a" and value "b=c".
            Assert.greater(index, 0L, messages[0]);
            String value = key.substring(index + 1);
            key = key.substring(0, index);
            if (sizeName.equalsIgnoreCase(key)) {
                // A non-numeric size makes the Long constructor throw NumberFormatException.
                metadata.setSize(new Long(value));
            } else if (createdName.equalsIgnoreCase(key)) {
                metadata.setCreated(parseDate(value));
            } else if (modifiedName.equalsIgnoreCase(key)) {
                metadata.setModified(parseDate(value));
            } else if (cookieName.equalsIgnoreCase(key)) {
                metadata.setPermissions(parseSameSite(value));
            } else if (pathName.equalsIgnoreCase(key)) {
                metadata.setOwner(value);
            } else if (flagsName.equalsIgnoreCase(key)) {
                // Lower-cased first because parseFlags compares against lower-case letters only.
                metadata.setChecksum(parseFlags(value.toLowerCase()));
            } else if (domainName.equalsIgnoreCase(key)) {
                metadata.setGroup(value);
            } else if (priorityName.equalsIgnoreCase(key)) {
                metadata.setLink(value);
            } else if (versionName.equalsIgnoreCase(key)) {
                metadata.setComment(value);
            } else {
                // Any key not matched above is kept as a plain attribute, which format3 writes
                // back through appendMap.
                metadata.setAttribute(key, value);
            }
        }
        return metadata;
    }

    private String formatDate(Date date) {
        DateFormat formatter;
        // The short pattern is used only when the milliseconds part is zero: 2000 ms gives 2000 %
        // 1000 = 0 and the short pattern, while 2500 ms gives 500 and the long one.
        if (date.getTime() % 1000 == 0) {
            // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
            // thread-safe, is shared.
            formatter = new SimpleDateFormat(shortDateFormat);
        } else {
            formatter = new SimpleDateFormat(longDateFormat);
        }
        return formatter.format(date);
    }

    private Date parseDate(String s) {
        try {
            // The long pattern is tried first, then the short one; if both fail, an
            // IllegalArgumentException carrying messages[0] is thrown instead of the
            // ParseException.
            return new SimpleDateFormat(longDateFormat).parse(s);
        } catch (ParseException ex) {
            try {
                return new SimpleDateFormat(shortDateFormat).parse(s);
            } catch (ParseException ex2) {
                throw new IllegalArgumentException(messages[0]);
            }
        }
    }

    private TypedValue parseSameSite(String code) {
        // The four predefined values are matched by their value text, ignoring case, and the
        // shared constant is returned rather than a new instance.
        if (TypedValue.DEFAULT.getValue().equalsIgnoreCase(code)) {
            return TypedValue.DEFAULT;
        } else if (TypedValue.NONE.getValue().equalsIgnoreCase(code)) {
            return TypedValue.NONE;
        } else if (TypedValue.STRICT.getValue().equalsIgnoreCase(code)) {
            return TypedValue.STRICT;
        } else if (TypedValue.SSL.getValue().equalsIgnoreCase(code)) {
            return TypedValue.SSL;
        }

        // Any other text must be type=value with a non-empty type; "x=y" yields type "x" and value
        // "y".
        int index = code.indexOf(EQUALS);
        Assert.greater(index, 0L, messages[0]);
        String type = code.substring(0, index);
        String value = code.substring(index + 1);
        return new TypedValue(type, value);
    }

    /**
     * Letters come out in the fixed order a, c, d, e, f, l, m, p, r, w for whichever options are
     * set; with only option1 and option10 set the result is "aw", and with none it is empty.
     */
    private String formatFlags(Node flags) {
        StringBuffer buffer = new StringBuffer();

        if (flags.getOption1()) {
            buffer.append(flagA);
        }
        if (flags.getOption2()) {
            buffer.append(flagC);
        }
        if (flags.getOption3()) {
            buffer.append(flagD);
        }
        if (flags.getOption4()) {
            buffer.append(flagE);
        }
        if (flags.getOption5()) {
            buffer.append(flagF);
        }
        if (flags.getOption6()) {
            buffer.append(flagL);
        }
        if (flags.getOption7()) {
            buffer.append(flagM);
        }
        if (flags.getOption8()) {
            buffer.append(flagP);
        }
        if (flags.getOption9()) {
            buffer.append(flagR);
        }
        if (flags.getOption10()) {
            buffer.append(flagW);
        }
        return buffer.toString();
    }

    /**
     * Characters outside the ten flag letters are ignored and repeats change nothing, so "wxa"
     * sets option10 and option1 only.
     */
    private Node parseFlags(String input) {
        Node flags = new Node();

        int i = 0;
        for (int length = input.length(); i < length; i++) {
            char c = input.charAt(i);
            if (flagA == c) {
                flags.setOption1(true);
            } else if (flagC == c) {
                flags.setOption2(true);
            } else if (flagD == c) {
                flags.setOption3(true);
            } else if (flagE == c) {
                flags.setOption4(true);
            } else if (flagF == c) {
                flags.setOption5(true);
            } else if (flagL == c) {
                flags.setOption6(true);
            } else if (flagM == c) {
                flags.setOption7(true);
            } else if (flagP == c) {
                flags.setOption8(true);
            } else if (flagR == c) {
                flags.setOption9(true);
            } else if (flagW == c) {
                flags.setOption10(true);
            }
        }
        return flags;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            char tt = 'm';

            chars[0] = (char)(chars[0] ^ tt);
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ key(i));
        }
        return new String(chars).intern();
    }

    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return '\f';
            case 1:
                return 'I';
            case 2:
                return 'T';
            case 3:
                return 'm';
        }
        return 'm';
    }
}
