/*
 * Turns a directory listing into FtpFileEntry objects and parses their timestamps. If the first
 * line does not begin with a digit, the whole listing goes to a UnixListingParser. That parser is
 * kept in a field, so later parseDate calls also go to it. Otherwise every line is split by
 * whitespace into date-like fields, a directory marker or size, and a name. The two date fields
 * are stored in the owner and group slots and joined again when the timestamp is parsed.
 */
package com.elrorio.inet.ftpcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ListingParser2 implements EntryParser {

    /**
     * Stays null until parseListing delegates. Once set, it is the state that sends both parseDate
     * overloads to the Unix parser, so the choice made for one listing persists on this instance.
     */
    private UnixListingParser unixParser = null;

    private static final String[] strings;

    public Enumeration parseListing(BufferedReader in) throws IOException {
        Vector list = new Vector();
        String line = in.readLine();
        if (line != null) {
            // Only the first line is checked to choose the format. Every line after it is handled
            // by the same parser.
            if (!Character.isDigit(line.charAt(0))) {
                // not starting with a digit: hand the whole listing to the unix parser
                StringBuffer testBuffer = new StringBuffer();
                testBuffer.append(line);
                // The lines read so far are rebuilt into one string, with the stored separator
                // after each line, so the Unix parser can read the full listing from a fresh
                // reader. The first line, already consumed from the stream, is kept this way.
                testBuffer.append(strings[4]);
                while ((line = in.readLine()) != null) {
                    testBuffer.append(line);
                    testBuffer.append(strings[4]);
                }
                StringReader sr = new StringReader(testBuffer.toString());
                unixParser = new UnixListingParser();
                return unixParser.parseListing(new BufferedReader(sr));
            } else {
                FtpFileEntry entry = parseLine(line);
                if (entry != null) {
                    list.addElement(entry);
                }
            }
        }
        // Reached only in the digit-first case; the Unix branch returns earlier. It parses the
        // remaining lines one by one.
        while ((line = in.readLine()) != null) {
            FtpFileEntry entry = parseLine(line);
            if (entry != null) {
                list.addElement(entry);
            }
        }
        return list.elements();
    }

    /**
     * Without a delegate, joins the first two fields (held as owner and group) with a space and
     * parses them with the stored pattern. The given locale is used, or Locale.US when it is null.
     * The time zone is applied only when non-null.
     */
    public Date parseDate(FtpFileEntry entry, TimeZone timeZone, Locale locale) throws ParseException {
        if (unixParser != null) {
            return unixParser.parseDate(entry, timeZone, locale);
        } else {
            SimpleDateFormat df = null;
            if (locale != null) {
                df = new SimpleDateFormat(strings[3], locale);
            } else {
                df = new SimpleDateFormat(strings[3], Locale.US);
            }
            if (timeZone != null) {
                df.setTimeZone(timeZone);
            }
            return df.parse(entry.getOwner() + " " + entry.getGroup());
        }
    }

    public Date parseDate(FtpFileEntry entry) throws ParseException {
        return parseDate(entry, null, null);
    }

    /**
     * Reads the first three whitespace-separated fields: owner, group, then either the directory
     * marker (compared ignoring case) or the size. The name is everything from the fourth field to
     * the end of the line, inner spaces included.
     */
    private FtpFileEntry parseLine(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        FtpFileEntry entry = new FtpFileEntry("", line, this);
        entry.setOwner(tokenizer.nextToken());
        entry.setGroup(tokenizer.nextToken());
        String token = tokenizer.nextToken();
        if (token.equalsIgnoreCase(strings[2])) {
            entry.setDirectory(true);
        } else {
            entry.setSize(token);
        }
        entry.setName(stripFields(line));
        entry.setFileType(1);
        return entry;
    }

    private String stripFields(String line) {
        String name = null;
        int skip = skipFields(line);
        name = line.substring(skip);
        return name;
    }

    /**
     * Returns the character offset where the fourth non-space field starts. It counts every
     * single-space token and the length of the first three fields. Example: for "a  bb c name",
     * the offset is 1+1+1+2+1+1+1 = 8, and substring(8) is "name".
     */
    private int skipFields(String line) {
        int skip = 0;
        int fieldHit = 0;
        StringTokenizer tokenizer = new StringTokenizer(line, " ", true);
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken();
            if (token.equals(" ")) {
                skip++;
            } else {
                fieldHit++;
                // The fourth field's own length is never added, so the offset stops exactly at its
                // first character.
                if (fieldHit == 4) {
                    break;
                } else {
                    skip += token.length();
                }
            }
        }
        return skip;
    }

    /**
     * Without a delegate, tries the first stored pattern and falls back to the second on
     * ParseException. Both use the default locale. A failure in the fallback goes to the caller.
     */
    public Date parseDate(String date) throws ParseException {
        if (unixParser != null) {
            return unixParser.parseDate(date);
        } else {
            Date timeStamp = null;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(strings[0]);
                timeStamp = formatter.parse(date);
            } catch (ParseException pe) {
                SimpleDateFormat formatter = new SimpleDateFormat(strings[1]);
                timeStamp = formatter.parse(date);
            }
            return timeStamp;

        }
    }

    /**
     * Masks only a one-character input, with 41. Longer inputs are returned as their char array
     * for xorDecode to change in place.
     */
    private static char[] xorChars(String xorCode) {
        char[] c = xorCode.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 41);
        }
        return c;
    }

    /**
     * XORs each char with a key cycling every five positions (67, 114, 69, 7, 41) and interns the
     * resulting string.
     */
    private static String xorDecode(char[] c) {
        for (int i = 0, size = c.length; i < size; i++) {
            int xorIndex = i % 5;
            switch (xorIndex) {
                case 0:
                    c[i] = (char) (c[i] ^ 67);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 114);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ 69);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ 7);
                    break;
                default:
                    c[i] = (char) (c[i] ^ 41);
            }

        }
        return new String(c).intern();
    }

    static {
        strings = new String[]{
                xorDecode(xorChars("")),
                xorDecode(xorChars("")),
                xorDecode(xorChars("")),
                xorDecode(xorChars("")),
                xorDecode(xorChars(""))
        };
    }
}
