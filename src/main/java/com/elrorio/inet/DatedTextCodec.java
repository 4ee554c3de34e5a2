/*
 * Reads and writes a multiline LogEvent command whose text may be preceded by a date. write sends
 * the name, then the event's formatted date when there is one, then the text. read checks the name
 * and uses the date patterns to tell a leading date from the start of the text. Every token goes
 * through TokenIo with strings[0] as its second argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

public final class DatedTextCodec implements CommandCodec {
    /**
     * Positions matter: 1 is the name, 4 the keyword, 0 the TokenIo argument, and 3 and 2 are the
     * date patterns in the order they are tried.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};
    
    public String getName() {
        return strings[1];
    }
    
    public Class getCommandClass() {
        return LogEvent.class;
    }
    
    public String getKeyword() {
        return strings[4];
    }
    
    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        LogEvent event = (LogEvent)command;
        TokenIo.writeToken(getName(), strings[0], false, false, out);
        String source = event.formatDate();
        if (source != null) {
            TokenIo.writeToken(source, strings[0], false, true, out);
        }
        TokenIo.writeToken(event.getText(), strings[0], false, true, out);
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String token = TokenIo.readToken(in, false, strings[0]);
        if (!token.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = TokenIo.readToken(in, false, strings[0]);
        // A null here means only one token followed the name, and that token becomes the text with
        // no date.
        token = TokenIo.readToken(in, true, strings[0]);
        if (token == null) {
            return new LogEvent(context, text, null);
        }
        // Example: with tokens "A" and "B", if "A" matches neither pattern the text is "A B" and
        // the date is null; if "A" parses, the text is "B".
        if (text != null) {
            Date date = parseDate(text);
            return new LogEvent(context, date != null ? token : text + ' ' + token, date);
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * Patterns are read in UTC, the first that parses wins, and null means neither did.
     * SimpleDateFormat.parse(String) needs only a parseable prefix, so trailing characters do not
     * reject a match.
     */
    private Date parseDate(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(strings[3]);
            format.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
            return format.parse(text);
        } catch (ParseException e) {
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(strings[2]);
            format.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
            return format.parse(text);
        } catch (ParseException e) {
        }
        return null;
    }
    
    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x15);
        }
        return chars;
    }
    
    // XORs each char with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        // Changes the caller's array in place. Index i uses key slot i % 5, so index 7 uses the
        // third value.
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x0070;
                    break;
                case 1:
                    mask = 0x005e;
                    break;
                case 2:
                    mask = 0x007f;
                    break;
                case 3:
                    mask = 0x0052;
                    break;
                default:
                    mask = 0x0015;
                    break;
            }
            result[i] = (char)(result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
