/*
 * Parses listing lines in the Unix style into FtpFileEntry objects and turns their date fields
 * into Date values. For each line it checks whether the sixth token is a month name in the
 * configured locale. That check decides whether a time field is present, which shifts where size,
 * owner, group and the name begin. The date parsers force the current year onto year-less stamps.
 * If the result lies in the future, they move it back one year.
 */
package com.elrorio.inet.ftpcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class UnixListingParser implements EntryParser {

    /**
     * Used only by isMonth to format month names. Date parsing takes its locale from arguments or
     * Locale.US instead.
     */
    private Locale locale = Locale.US;

    private static final int monthCount = 12;

    private static final String[] strings;

    public Enumeration parseListing(BufferedReader in) throws IOException {
        // Declared but not used in the loop below.
        int totalSize = 0;
        Vector list = new Vector();
        String line = "";

        while ((line = in.readLine()) != null) {
            FtpFileEntry entry = parseLine(line);
            if (entry != null) {
                list.addElement(entry);
            }
        }

        return list.elements();
    }

    /**
     * Joins the owner and group fields and first parses them with a pattern that lacks a year. The
     * current year is set on the result, then adjustYear moves it back one year if it would fall
     * after now. If that first pattern fails, the fallback pattern is applied without the time
     * zone and without any year adjustment.
     */
    public Date parseDate(FtpFileEntry entry, TimeZone timeZone, Locale locale) throws ParseException {
        Date date = null;
        SimpleDateFormat dateFormat = null;
        try {
            if (locale != null) {
                dateFormat = new SimpleDateFormat(strings[4], locale);
            } else {
                dateFormat = new SimpleDateFormat(strings[4], Locale.US);
            }
            if (timeZone != null) {
                dateFormat.setTimeZone(timeZone);
            }
            Date parsedDate = dateFormat.parse(entry.getOwner() + " " + entry.getGroup());

            Calendar cal = new GregorianCalendar();
            int currentYear = cal.get(Calendar.YEAR);
            cal.setTime(parsedDate);
            cal.set(Calendar.YEAR, currentYear);
            date = adjustYear(cal.getTime(), cal, currentYear);
        } catch (ParseException pe) {
            if (locale != null) {
                dateFormat = new SimpleDateFormat(strings[3], locale);
            } else {
                dateFormat = new SimpleDateFormat(strings[3], Locale.US);
            }
            date = dateFormat.parse(entry.getOwner() + " " + entry.getGroup());
        }
        return date;
    }

    public Date parseDate(FtpFileEntry entry) throws ParseException {
        return parseDate(entry, null, null);
    }

    /**
     * Skips five tokens and returns true only if the sixth is exactly three characters long and
     * matches a month name. Any failure, such as a line with fewer than six tokens, gives false
     * instead of an exception.
     */
    private boolean hasMonthToken(String entry) {
        try {
            StringTokenizer tokenizer = new StringTokenizer(entry);
            for (int i = 0; i < 5; i++) {
                tokenizer.nextToken();
            }
            String token = tokenizer.nextToken().toLowerCase();
            if (token.length() != 3) {
                return false;
            }
            return isMonth(token);
        } catch (Exception x) {
            return false;
        }
    }

    /**
     * Builds each month name by formatting day 1 of months 0 to 11 with the stored month pattern
     * and this parser's locale. The token is compared to each one ignoring case, and the loop
     * stops at the first match.
     */
    private boolean isMonth(String monthToken) {
        boolean isMonth = false;
        Calendar calendar = Calendar.getInstance();
        String monthFormat = strings[2];
        SimpleDateFormat dateFormatter = new SimpleDateFormat(monthFormat, locale);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < monthCount; i++) {
            calendar.set(Calendar.MONTH, i);
            String month = dateFormatter.format(calendar.getTime());
            if (monthToken.equalsIgnoreCase(month)) {
                isMonth = true;
                break;
            }
        }
        return isMonth;
    }

    /**
     * Lines with fewer than seven tokens return null, and parseListing skips them. The fields are
     * read in order: permissions, one ignored token, date, then either time plus size (when the
     * month check passed) or size alone. The next two tokens become the owner, and the token after
     * them is either added to the owner or kept as the group, depending on whether it contains the
     * stored marker.
     */
    private FtpFileEntry parseLine(String entry) {
        boolean hasMonth = hasMonthToken(entry);
        StringTokenizer tokenizer = new StringTokenizer(entry);
        FtpFileEntry fileEntry = null;
        if (tokenizer.countTokens() < 7) {
            return (FtpFileEntry) null;
        }
        String token = null;
        fileEntry = new FtpFileEntry("", entry, this);
        fileEntry.setPermissions(tokenizer.nextToken());
        tokenizer.nextToken();
        fileEntry.setDate(tokenizer.nextToken());
        token = tokenizer.nextToken();
        if (hasMonth) {
            fileEntry.setTime(token);
            token = tokenizer.nextToken();
            fileEntry.setSize(token);
        } else {
            fileEntry.setTime("");
            fileEntry.setSize(token);
        }
        token = tokenizer.nextToken();
        fileEntry.setOwner(token + " " + tokenizer.nextToken());
        token = tokenizer.nextToken();
        // Without the marker, the token is appended to the owner, and the group is set to a fixed
        // stored value.
        if (token.indexOf("") == -1) {
            fileEntry.setOwner(fileEntry.getOwner() + " " + token);
            fileEntry.setGroup(strings[1]);
        } else {
            fileEntry.setGroup(token);
        }

        // Finds where the name starts. start adds up the length of every token, spaces included,
        // until the 8th non-space field (the 7th when no time was stored) has been passed. It then
        // moves over the spaces that follow. Example: for "a b c d e f g h name", start stops at
        // the "n" of "name".
        StringTokenizer t = new StringTokenizer(entry, " ", true);
        int start = 0;
        int tokens = 0;
        while (t.hasMoreTokens()) {
            String tkn = t.nextToken();
            if (!tkn.equals(" ")) {
                tokens++;
            }
            start += tkn.length();
            if (tokens == 8 || (tokens == 7 && fileEntry.getTime().equals(""))) {
                while (t.hasMoreTokens()) {
                    if (t.nextToken().equals(" ")) {
                        start++;
                    } else {
                        break;
                    }
                }
                break;
            }
        }
        String target = entry.substring(start);
        // If the stored separator appears, the text from three characters past where it begins,
        // trimmed, becomes the target, and the name is cut off before the separator.
        if (target.indexOf(strings[0]) != -1) {
            fileEntry.setTarget(target.substring(target.indexOf(strings[0]) + 3).trim());
            target = target.substring(0, target.indexOf(strings[0]));
        }
        fileEntry.setName(target);

        return fileEntry;
    }

    /**
     * Tries the first pattern with Locale.US and falls back to the second one. Both branches set
     * the current year and apply adjustYear. A ParseException from the fallback goes to the
     * caller.
     */
    public Date parseDate(String date) throws ParseException {
        Date timeStamp = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(strings[6], Locale.US);
            timeStamp = formatter.parse(date);
            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(timeStamp);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            timeCal.set(Calendar.YEAR, currentYear);
            timeStamp = adjustYear(timeCal.getTime(), timeCal, currentYear);
        } catch (ParseException pe) {
            SimpleDateFormat formatter = new SimpleDateFormat(strings[5], Locale.US);
            timeStamp = formatter.parse(date);
            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(timeStamp);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            timeCal.set(Calendar.YEAR, currentYear);
            timeStamp = adjustYear(timeCal.getTime(), timeCal, currentYear);
        }
        return timeStamp;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * If the stamp is later than now, one year is subtracted through the shared calendar. Example:
     * a stamp in a month later than the current one, given the current year Y, comes back in Y-1.
     * The calendar passed in must already hold parsedDate.
     */
    private Date adjustYear(Date parsedDate, Calendar calendar, int year) {
        if (parsedDate.after(new Date())) {
            calendar.set(Calendar.YEAR, year -= 1);
            parsedDate = calendar.getTime();
        }
        return parsedDate;
    }

    /**
     * Masks a one-character input with 25; longer inputs go to xorDecode unchanged.
     */
    private static char[] xorChars(String xorCode) {
        char[] c = xorCode.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 25);
        }
        return c;
    }

    /**
     * XORs each char with a key by position modulo 5 (49, 30, 97, 30, 25), working in place, and
     * interns the result.
     */
    private static String xorDecode(char[] c) {
        for (int i = 0, size = c.length; i < size; i++) {
            int xorIndex = i % 5;
            switch (xorIndex) {
                case 0:
                    c[i] = (char) (c[i] ^ 49);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 30);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ 97);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ 30);
                    break;
                default:
                    c[i] = (char) (c[i] ^ 25);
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
                xorDecode(xorChars("")),
                xorDecode(xorChars("")),
                xorDecode(xorChars(""))
        };
    }
}
