/*
 * Reads listing records from several log files in turn, as one stream. getRecord opens the next
 * file on demand, skipping each file's header text, and moves on whenever a file runs out of
 * records. count reports progress as a percentage of the bytes of all files, and close releases
 * the open stream.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.ListingCodec;
import com.elrorio.inet.mft.RecordSource;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.TransferIOException;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads multiple sequential log files.
 *
 */
public final class LogFileSequenceReader
        implements RecordSource {

    private final ListingCodec settings;
    private final File[] files;
    /**
     * Index of the next file to open, so the open stream always belongs to files[fileIndex - 1].
     */
    private int fileIndex;
    private long totalLength;
    private InputStream currentStream;

    /**
     * The total byte length is summed once here, so files that grow later do not change the
     * denominator count uses.
     */
    public LogFileSequenceReader(ListingCodec settings, File[] files) {
        boolean shortCircuit = DatedLogFile.shortCircuit;
        Assert.notNull(settings);
        this.settings = settings;
        Assert.notNull(files);
        this.files = files;
        fileIndex = 0;
        totalLength = computeTotalLength();
        currentStream = null;
        if (AbstractEvent.toggled)  DatedLogFile.shortCircuit = !shortCircuit;
    }

    /**
     * Returns null when there are no files or every file is exhausted. The loop keeps opening
     * files while a read yields null, so empty files in the middle are skipped.
     */
    public synchronized RemoteFileInfo getRecord() throws IOException, TransferIOException {
        if (currentStream == null) {
            openNextFile();
        }
        if (currentStream == null) {
            return null;
        }
        RemoteFileInfo file = settings.readListing(currentStream);
        while ((file == null) && (fileIndex < files.length)) {
            openNextFile();
            file = settings.readListing(currentStream);
        }
        return file;
    }

    /**
     * Adds the full length of every finished file and the part of the open file already read,
     * taken as its length minus available(). Example: with files of 100 and 300 bytes, the second
     * open and 200 bytes unread, the result is (100 + 100) * 100 / 400 = 50. Any error gives 0.
     */
    public synchronized int count() {
        boolean shortCircuit = DatedLogFile.shortCircuit;
        int currentTotalLength = 0;
        try {
            for (int i = 0; i < (fileIndex - 1); i++) {
                currentTotalLength += files[i].length();
                if (shortCircuit)  break;
            }
            currentTotalLength += (currentStream != null)?
                    files[fileIndex - 1].length() - currentStream.available() : 0;
            long value = (totalLength != 0)? ((long) currentTotalLength) * 100 / totalLength : 0;
            return (int) value;
        } catch (Exception e) { return 0; }
    }

    public void close() {
        IOTools.close(currentStream);
    }

    private long computeTotalLength() {
        boolean shortCircuit = DatedLogFile.shortCircuit;
        long totalLength = 0L;
        for (int i = 0; i < files.length; ++i) {
            totalLength += files[i].length();
            if (shortCircuit)  break;
        }
        return totalLength;
    }

    /**
     * Does nothing once all files have been opened, which leaves the last stream open and lets the
     * loop in getRecord end. The index advances before readText, so a header error still moves
     * past that file.
     */
    private void openNextFile() throws IOException {
        if (fileIndex >= files.length) {
            return;
        }
        if (currentStream != null) {
            IOTools.close(currentStream);
        }
        currentStream = new BufferedInputStream(new FileInputStream(files[fileIndex]));
        ++fileIndex;
        settings.readText(currentStream);
    }
}
