/*
 * Turns a raw header block into a status pair and a few typed values, using the inherited
 * HeaderField parsing. parse unfolds the text, hands it to the superclass, then splits the
 * resulting value into lines. The first line feeds status and statusText, and each later line goes
 * to applyHeader, which matches field names case-insensitively against the static strings table.
 * The shared static HttpException.verbose flag changes both how many lines are read and whether
 * matching stops at the first hit.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.util.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Instances keep state across calls: each parse overwrites only the fields it matches and leaves
 * the rest as they were.
 */
public class MimePart extends HeaderField {

    private String status;
    private String statusText;
    private String server;
    /**
     * Set only when a single-token line matches strings[6] ignoring case; parsing never resets it
     * to false.
     */
    private boolean finished;
    private String contentType;
    private Date lastModified;
    private String encoding;
    /**
     * Built from strings[7], but applyHeader may replace it with a formatter built from
     * strings[3], and the replacement stays for this instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(strings[7]);
    /**
     * Static, so it is filled at class load, before any instance initializer such as dateFormat
     * reads it; each entry goes through xorChars, then xorDecode.
     */
    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public MimePart() throws MessageException {
        super("", "", strings[8]);
        setWrapping(false);
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getServer() {
        return server;
    }

    public String getEncoding() {
        return encoding;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected void parse(byte[] aData) throws MessageException {
        // Wraps the array so both overloads follow the same ByteBuffer path.
        parse(new ByteBuffer(aData));
    }

    @Override
    protected void parse(ByteBuffer aBuffer) throws MessageException {
        final boolean flag = HttpException.verbose;
        // The text is unfolded and re-encoded with the platform default charset before the
        // superclass parses it.
        super.parse(new ByteBuffer(unfold(aBuffer.toString()).getBytes()));
        StringTokenizer st = new StringTokenizer(getQuotedValue(), "");
        // True only for the first token, so only the first line is read as the status line.
        boolean valueFound = true;
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            parseLine(line, valueFound);
            valueFound = false;
            if (flag) {
                // With verbose set, only that first line is processed and all later header lines
                // are skipped.
                break;
            }
        }
    }

    private void parseLine(String aLine, boolean aValueFound) {
        final boolean flag = HttpException.verbose;
        StringTokenizer st = new StringTokenizer(aLine, "");
        // Two tokens are read as a trimmed field and value; on the first line they become status
        // and text, and otherwise a header.
        if (st.countTokens() == 2) {
            String field;
            String value;
            field = st.nextToken().trim();
            value = st.nextToken().trim();
            if (aValueFound) {
                setStatus(field);
                setStatusText(value);
                if (flag) {
                    applyHeader(field, value);
                }
            } else {
                applyHeader(field, value);
            }
            // Without verbose the line ends here; with verbose, control falls through to the later
            // branches.
            if (!flag) {
                return;
            }
        }
        if (st.countTokens() == 1) {
            String value = st.nextToken().trim();
            if (aValueFound) {
                setStatus(value);
                // A one-token status line has no text, so statusText is cleared instead of keeping
                // an earlier value.
                setStatusText("");
                if (!flag) {
                    return;
                }
            }
            // A match, compared ignoring case, marks the part finished.
            if (value.equalsIgnoreCase(strings[6])) {
                setFinished(true);
            }
            if (!flag) {
                return;
            }
        }
        String field = st.nextToken();
        try {
            // The value is everything after the first separator and is not trimmed; if indexOf
            // returns -1, the +1 gives index 0 and the whole line.
            String value = aLine.substring(aLine.indexOf("") + 1);
            if (aValueFound) {
                setStatus(field);
                setStatusText(value);
                if (!flag) {
                    return;
                }
            }
            applyHeader(field, value);
        } catch (IndexOutOfBoundsException e) {
            ;
        }
    }

    private void applyHeader(String field, String value) {
        final boolean flag = HttpException.verbose;
        // Without verbose, the first match ends the method; with verbose, every check still runs.
        if (field.equalsIgnoreCase(strings[2])) {
            setServer(value);
            if (!flag) {
                return;
            }
        }
        if (field.equalsIgnoreCase(strings[1])) {
            setContentType(value);
            if (!flag) {
                return;
            }
        }
        if (field.equalsIgnoreCase(strings[5])) {
            setEncoding(value);
            if (!flag) {
                return;
            }
        }
        if (field.equalsIgnoreCase(strings[4])) {
            try {
                // The time zone is set before each parse because the formatter object may be
                // swapped below.
                dateFormat.setTimeZone(TimeZone.getTimeZone(strings[0]));
                setLastModified(dateFormat.parse(value));
            } catch (Exception e) {
                // retry with the alternative date pattern
                try {
                    // The new formatter is kept in the field, so later dates are parsed with this
                    // pattern first.
                    dateFormat = new SimpleDateFormat(strings[3]);
                    dateFormat.setTimeZone(TimeZone.getTimeZone(strings[0]));
                    setLastModified(dateFormat.parse(value));
                } catch (Exception e2) {
                    // If both patterns fail, lastModified keeps its earlier value.
                    e2.printStackTrace();
                }
            }
        }
    }

    private void setFinished(boolean aFlag) {
        finished = aFlag;
    }

    private void setServer(String aServer) {
        server = aServer;
    }

    private void setContentType(String aType) {
        contentType = aType;
    }

    private void setEncoding(String aEncoding) {
        encoding = aEncoding;
    }

    private void setLastModified(Date aDate) {
        lastModified = aDate;
    }

    private void setStatus(String aStatus) {
        status = aStatus;
    }

    private void setStatusText(String aText) {
        statusText = aText;
    }

    private static char[] xorChars(String aString) {
        char[] chars = aString.toCharArray();
        // Only a one-character string is changed here, by XOR with 0x68; other lengths pass
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String xorDecode(char[] aChars) {
        // The array is changed in place, with the mask chosen by index modulo five: index 5 uses
        // 15 and index 7 uses 69.
        for (int i = 0; i < aChars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 70;
                    break;
                default:
                    mask = 104;
                    break;
            }
            aChars[i] ^= mask;
        }
        // Interning makes equal results share one String instance.
        return new String(aChars).intern();
    }
}
