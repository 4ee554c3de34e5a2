/*
 * Pairs a log file with the dates of its first and last entries, both read once when the object is
 * built. The start date comes from the first listing after the file's header text, and the end
 * date from the file's last line. endsAfter and startsBefore let a caller test whether the file's
 * span overlaps a date range.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.ListingCodec;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.TransferIOException;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Encapsulates <tt>File</tt> with methods to retrieve start and end dates.
 *
 */
public class LogFileInfo {

    private final File file;
    private final Date startDate;
    private final Date endDate;

    /**
     * Construction reads the file twice, once from the start and once from the tail. It throws
     * IOException if the file cannot be opened for the start date.
     */
    public LogFileInfo(File file, ListingCodec settings)
            throws IOException, TransferIOException {
        Assert.notNull(file);
        this.file = file;
        startDate = parseStartDate(settings);
        endDate = parseEndDate(settings);
    }

    public File getFile() {
        return file;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Both checks include the boundary, so a file ending exactly at the given date counts as
     * ending after it.
     */
    public boolean endsAfter(Date date) {
        return endDate.getTime() >= date.getTime();
    }

    public boolean startsBefore(Date date) {
        return startDate.getTime() <= date.getTime();
    }

    /**
     * readText consumes the header from the stream before readListing takes the first entry, so
     * the order of the two calls matters.
     */
    private Date parseStartDate(ListingCodec settings)
            throws IOException, TransferIOException {
        FileInputStream input = new FileInputStream(file);
        try {
            settings.readText(input);
            RemoteFileInfo entry = settings.readListing(input);
            return entry.getModified();
        } finally {
            IOTools.close(input);
        }
    }

    /**
     * Takes the last line with FileTools.getTail, decodes it with a class-level charset name,
     * strips a fixed trailing text if present and parses the rest as a listing. Any failure falls
     * back to the file's last-modified time.
     */
    private Date parseEndDate(ListingCodec settings)
            throws IOException {
        try {
            byte[] tailBytes = FileTools.getTail(file.getAbsolutePath(), 1, ListingCodec.CRLF_BYTES);
            String tail = new String(tailBytes, constants[3]);
            if (tail.endsWith(constants[2])) {
                tail = tail.substring(0, tail.length() - constants[2].length());
            }
            RemoteFileInfo entry = settings.parseListing(tail);
            return entry.getModified();
        } catch (Exception e) {
            return new Date(file.lastModified());
        }
    }

    @Override
    public String toString() {
        // The text form joins the file path, start date and end date with two fixed separators.
        return file + constants[1] + startDate + constants[0]
                + endDate;
    }

    private static final String[] constants = {xorDecode(
            toXorChars("")),
            xorDecode(
                    toXorChars("")),
            xorDecode(
                    toXorChars("")), xorDecode(
            toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 114);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] = (char)(chars[i] ^ (char) (i%5 == 0? 75 : i%5 == 1? 46 : i%5 == 2? 35 : i%5 == 3? 125 : 114));
        }
        return new String(chars).intern();
    }
}
