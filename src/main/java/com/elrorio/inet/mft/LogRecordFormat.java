/*
 * Reads and writes a text listing of RemoteFileInfo records: a header of labelled lines, then one
 * line per record holding space-separated fields. formatListing and parseListing work on strings,
 * while writeListing and readListing wrap them with byte conversion in the charset named by
 * stringTable[0]. Absent fields are written as empty tokens and text fields are flattened to a
 * single line, so every record keeps a fixed token layout on one line. The header texts, the date
 * pattern and the string table are built once in the static initializer.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogRecordFormat implements ListingCodec {
    public static final String headerTitle;
    public static final String headerVersion;
    public static final String dateFormatPattern;

    public static final String fieldSeparator = " ";
    public static final char fieldSeparatorChar = ' ';

    public static final String emptyString = "";


    /**
     * formatListing reuses this one instance; SimpleDateFormat holds mutable state, so one
     * LogRecordFormat should not format from several threads at once, while parseListing builds
     * its own formatter.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
    private static final String[] stringTable;


    /**
     * Writes three header lines, each led by a table prefix (slot 4 before the title, slot 3
     * before the current Date's toString, slot 1 before the version), each ended by slot 2, then
     * one more slot 2 for an empty line.
     */
    public void writeTo(OutputStream out) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append(stringTable[4]).append(headerTitle);
        sb.append(stringTable[2]);
        sb.append(stringTable[3]).append(new Date());
        sb.append(stringTable[2]);
        sb.append(stringTable[1]).append(headerVersion);
        sb.append(stringTable[2]);
        sb.append(stringTable[2]);
        out.write(sb.toString().getBytes(stringTable[0]));
    }

    /**
     * Reads four sequences into one buffer, the same count as the line endings writeTo emits, and
     * returns them together as a single string.
     */
    public String readText(InputStream in) throws IOException {
        Buffer buf = new Buffer(100);
        IOTools.readSequence(in, buf, CRLF_BYTES, true);
        IOTools.readSequence(in, buf, CRLF_BYTES, true);
        IOTools.readSequence(in, buf, CRLF_BYTES, true);
        IOTools.readSequence(in, buf, CRLF_BYTES, true);
        return new String(buf.toByteArray(), stringTable[0]);
    }

    public void writeListing(RemoteFileInfo record, OutputStream out) throws IOException {
        out.write(formatListing(record).getBytes(stringTable[0]));
    }

    /**
     * Field order is date, owner, retries, name, flags, label, path, alias, checksum, MIME type,
     * start offset, end offset; absent numbers and null or empty strings become empty tokens, so
     * later fields never move.
     */
    public String formatListing(RemoteFileInfo record) {
        boolean verbose = RemoteFileInfo.verbose;

        StringBuffer sb = new StringBuffer();
        sb.append(dateFormat.format(record.getModified()));
        sb.append(fieldSeparatorChar);
        sb.append(quoteField(record.getOwner()));
        sb.append(fieldSeparatorChar);
        sb.append(record.hasRetries() ? Integer.toString(record.getRetries()) : emptyString);
        sb.append(fieldSeparatorChar);
        sb.append(quoteField(record.getName()));
        sb.append(fieldSeparatorChar);
        sb.append(record.hasFlags() ? Integer.toString(record.getFlags()) : emptyString);
        sb.append(fieldSeparatorChar);
        sb.append(quoteField(record.getLabel()));
        sb.append(fieldSeparatorChar);
        sb.append(quoteField(record.getPath()));
        sb.append(fieldSeparatorChar);
        sb.append(quoteField(record.getAlias()));
        sb.append(fieldSeparatorChar);
        sb.append(quoteField(record.getChecksum()));
        sb.append(fieldSeparatorChar);
        sb.append(quoteField(record.getMimeType()));
        sb.append(fieldSeparatorChar);
        sb.append(record.hasStartOffset() ? Long.toString(record.getStartOffset()) : emptyString);
        sb.append(fieldSeparatorChar);
        sb.append(record.hasEndOffset() ? Long.toString(record.getEndOffset()) : emptyString);
        sb.append(stringTable[2]);

        String string = sb.toString();
        if (verbose) AbstractEvent.toggled = !AbstractEvent.toggled;
        return string;
    }

    public RemoteFileInfo readListing(InputStream in) throws IOException {
        Buffer buf = new Buffer(100);
        // A -1 from readSequence is returned as null rather than parsed.
        if (IOTools.readSequence(in, buf, CRLF_BYTES, false) == -1) return null;

        String str = new String(buf.toByteArray(), stringTable[0]);
        return parseListing(str);
    }

    public RemoteFileInfo parseListing(String listingString) throws TransferIOException {
        boolean verbose = RemoteFileInfo.verbose;

        // parseListing joins tokens 0 and 1 back into the date, so the date pattern must format
        // with exactly one space; owner is then token 2 and the end offset token 12, thirteen
        // tokens in all. These positions hold only if empty tokens between adjacent separators are
        // kept.
        String[] fields = StringTools.splitQuoted(listingString, fieldSeparator, '"', '"', false);
        RemoteFileInfo record = new RemoteFileInfo();

        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormatPattern);

            record.setModified(format.parse(fields[0] + fieldSeparatorChar + fields[1]));
            if (!isEmptyField(fields[2])) record.setOwner(fields[2]);
            if (!isEmptyField(fields[3])) record.setRetries(Integer.parseInt(fields[3]));
            if (!isEmptyField(fields[4])) record.setName(fields[4]);
            if (!isEmptyField(fields[5])) record.setFlags(Integer.parseInt(fields[5]));
            if (!isEmptyField(fields[6])) record.setLabel(fields[6]);
            if (!isEmptyField(fields[7])) record.setPath(fields[7]);
            if (!isEmptyField(fields[8])) record.setAlias(fields[8]);
            if (!isEmptyField(fields[9])) record.setChecksum(fields[9]);
            if (!isEmptyField(fields[10])) record.setMimeType(fields[10]);
            if (!isEmptyField(fields[11])) record.setStartOffset(Long.parseLong(fields[11]));
            if (!isEmptyField(fields[12])) record.setEndOffset(Long.parseLong(fields[12]));
        } catch (Exception e) {
            throw new TransferIOException(e);
        }

        if (AbstractEvent.toggled) RemoteFileInfo.verbose = !verbose;
        return record;
    }

    /**
     * Null and empty both become the empty token, which parseListing reads back as absent, so the
     * two cannot be told apart after a round trip.
     */
    private String quoteField(String value) {
        if (value == null || value.length() == 0) return emptyString;

        value = value.replaceAll("", "");
        // Line breaks become spaces so a value cannot split its record across lines.
        value = value.replaceAll(stringTable[2], fieldSeparator);
        value = value.replaceAll("\r", fieldSeparator);
        value = value.replaceAll("\n", fieldSeparator);

        if (value.indexOf(fieldSeparatorChar) != -1) value = "" + value + "";
        return value;
    }

    /**
     * Only an exactly empty token counts as absent; a token holding spaces is kept as a value.
     */
    private boolean isEmptyField(String str) {
        return str.equals(emptyString);
    }


    static {
        // Slot 0 names the charset for every byte conversion, slot 2 ends each written line, and
        // slots 1, 3 and 4 lead the header lines.
        String[] strings = new String[5];
        headerTitle = xorDecode(toXorChars(""));
        headerVersion = xorDecode(toXorChars(""));
        dateFormatPattern = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        stringTable = strings;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 7;
        return chars;
    }

    // Decodes the encoded string constants with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= getXorChar(i % 5);
        }
        return new String(chars).intern();
    }

    /**
     * Positions 0 to 3 each have their own key value; 4, and any other input, fall to the default.
     */
    private static int getXorChar(int val) {
        switch (val) {
            case 0:
                return 99;
            case 1:
                return 42;
            case 2:
                return 10;
            case 3:
                return 96;
            default:
                return 7;
        }
    }
}
