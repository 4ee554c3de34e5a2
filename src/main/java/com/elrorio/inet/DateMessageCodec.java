/*
 * Converts TimestampedEvent commands to and from a token stream. write emits three tokens in
 * order: the codec name, the formatted timestamp and the description. read expects the same order
 * and first compares the name without regard to case. The timestamp token is tried against two
 * date patterns from the string table in turn. Every TokenIo call uses the same separator entry
 * from that table.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateMessageCodec implements CommandCodec {

    public String getName() {
        return strings[2];
    }

    public Class getCommandClass() {
        return TimestampedEvent.class;
    }

    public String getKeyword() {
        return strings[3];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream output) throws IOException {
        // The cast is not checked, so a command of any other class fails here with
        // ClassCastException.
        TimestampedEvent timestampedEvent = (TimestampedEvent) command;
        TokenIo.writeToken(getName(), strings[4], false, false, output);
        TokenIo.writeToken(timestampedEvent.formatTimestamp(), strings[4], false, true, output);
        TokenIo.writeToken(timestampedEvent.getDescription(), strings[4], false, true, output);
    }

    public Command read(ClientSessionContext clientContext, InputStream input) throws IOException {
        String i = TokenIo.readToken(input, false, strings[4]);
        // On a name mismatch, read returns null without reading the date or description tokens.
        if (!i.equalsIgnoreCase(getName())) {
            return null;
        }
        Date date = parseDate(TokenIo.readToken(input, false, strings[4]));
        // The description is the only token read with the flag set to true.
        String description = TokenIo.readToken(input, true, strings[4]);
        return new TimestampedEvent(clientContext, date, description);
    }

    // tries the primary date format, then the fallback one; null if neither matches
    private Date parseDate(String string) throws IOException {
        try {
            // A new SimpleDateFormat is built for each attempt, because that class is not
            // thread-safe. read passes a null result straight into the new TimestampedEvent.
            return new SimpleDateFormat(strings[1]).parse(string);
        } catch (ParseException e) {
            try{
                return new SimpleDateFormat(strings[0]).parse(string);
            }catch (ParseException s){
                return null;
            }

        }
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 67);
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        char[] cryptData = data;
        int length = cryptData.length;
        for (int i = 0; i < (length = length); ++i) {
            cryptData[i] = (char)(cryptData[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 67 : 53) : 81) : 14) : 51));
        }
        return new String(cryptData).intern();
    }

    private static final String[] strings = new String[]{
            DateMessageCodec.decodeString(DateMessageCodec.prepareChars("")),
            DateMessageCodec.decodeString(DateMessageCodec.prepareChars("")),
            DateMessageCodec.decodeString(DateMessageCodec.prepareChars("")),
            DateMessageCodec.decodeString(DateMessageCodec.prepareChars("")),
            DateMessageCodec.decodeString(DateMessageCodec.prepareChars(""))
    };
}
