/*
 * Appends formatted audit entries to a current log file on disk and rotates to a new file when the
 * rotation policy reports it is due. Each entry passed to publish is written and flushed, a
 * LogUpdatedEvent fires, and then rotation is checked. Rotation closes the stream, takes the
 * policy's current file, moves aside any existing file at that path, reopens the stream and fires
 * a LogRotatedEvent. Handlers bound on the domain's context return the tail of the current file
 * for IndexedStringEvent and a reader over files overlapping a time range for DateRangeEvent. A
 * DomainDestroyedEvent for this logger's own domain destroys it. logFile and output change
 * together, under the instance lock in publish, rotate and the event handlers.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.DateRangeEvent;
import com.elrorio.inet.mft.IndexedStringEvent;
import com.elrorio.inet.mft.IndexedStringHandler;
import com.elrorio.inet.mft.ListingCodec;
import com.elrorio.inet.mft.LogRecordFormat;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.TemplateListHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public final class FileAuditLogger extends AbstractAuditLogger implements DomainDestroyedHandler, IndexedStringHandler, TemplateListHandler {

    private final ListingCodec formatter;
    /**
     * Supplies the current file and decides when rotation is due.
     */
    private final LogFile rotationPolicy;
    /**
     * Reassigned only by rotate; output always wraps the current value and is opened in append
     * mode.
     */
    private File logFile;
    private OutputStream output;
    private static final String[] encodedStrings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    /**
     * The directory is created before openStream creates the file, and the stream is opened before
     * bindEvents, so handlers find an open output.
     */
    public FileAuditLogger(Domain domain, LogContext context) throws IOException {
        super(domain, context.isEnabled());
        boolean breakFlag = DatedLogFile.shortCircuit;

        this.formatter = context.getSettings();
        Assert.notNull(formatter);

        this.rotationPolicy = context.getLogFile();
        Assert.notNull(rotationPolicy);

        this.logFile = rotationPolicy.currentFile();

        ensureDirectory();
        openStream();

        logger.log(Level.INFO, encodedStrings[6] + this.context);
        bindEvents();
        if (breakFlag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Parent directory of the current file, which is also the directory findFilesBetween scans.
     */
    public String getLogDirectory() {
        return logFile.getParentFile().getAbsolutePath();
    }

    public void configure(LogConfigurable settings) {
        settings.setSettings(formatter);
        settings.setLogFile(rotationPolicy);
    }

    public void handle(DomainDestroyedEvent e) {
        // Reference comparison: destruction events for other domains on the shared enclosing
        // context are ignored.
        if (context == e.getDomain()) {
            destroy();
        }
    }

    /**
     * Rotates first when due, so the tail comes from the file now being written. The tail is read
     * through FileTools.getTail with event.getIndex() and the CRLF delimiter, then decoded with
     * the charset named in the string table. Any exception, including an unsupported charset name,
     * is logged and leaves the value unset.
     */
    public synchronized void onIndexedString(IndexedStringEvent event) {
        try {
            if (rotationPolicy.isRotationDue(logFile)) {
                rotate();
            }
            byte[] tail = FileTools.getTail(logFile.getAbsolutePath(), event.getIndex(), ListingCodec.CRLF_BYTES);
            event.setValue(new String(tail, encodedStrings[1]));
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[0] + logFile.getAbsolutePath(), e);
        }
    }

    /**
     * Returns only files and shares no open stream with the writer. The reader gets a fresh
     * LogRecordFormat rather than the configured formatter.
     */
    public synchronized void exportLogs(DateRangeEvent dateRange) {
        File[] files = findFilesBetween(dateRange.getStartTime(), dateRange.getEndTime());
        dateRange.setResponse(new LogFileSequenceReader(new LogRecordFormat(), files));
    }

    @Override
    public void destroy() {
        super.destroy();
        IOTools.close(output);
    }

    @Override
    public String toString() {
        return encodedStrings[4] +
                logFile.getParent() +
                encodedStrings[5];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(IndexedStringEvent.class, this);
        context.bind(DateRangeEvent.class, this);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(DomainDestroyedEvent.class, this);
        }
    }

    @Override
    protected synchronized void unbindEvents() {
        context.unbind(IndexedStringEvent.class, this);
        context.unbind(DateRangeEvent.class, this);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    @Override
    protected synchronized void publish(RemoteFileInfo logEntry) {
        try {
            formatter.writeListing(logEntry, output);
            output.flush();

            new LogUpdatedEvent(context, logEntry).fire();
            if (rotationPolicy.isRotationDue(logFile)) {
                rotate();
            }
        } catch (IOException e) {
            IOTools.close(output);
            logger.log(Level.WARNING, encodedStrings[3] + logFile.getAbsolutePath(), e);
        }
    }

    /**
     * Creates missing parent directories; a false mkdirs result fails the assertion.
     */
    private void ensureDirectory() {
        File dir = logFile.getParentFile();
        if (!dir.exists()) {
            Assert.isTrue(dir.mkdirs(), encodedStrings[2] + dir.getAbsolutePath());
        }
    }

    /**
     * Append mode keeps existing content, and the formatter's writeTo output goes only into an
     * empty file. A restart on a non-empty file therefore adds nothing, while a new file after
     * rotation receives it.
     */
    private void openStream() throws IOException {
        output = new BufferedOutputStream(new FileOutputStream(logFile, true));
        if (logFile.length() == 0L) {
            formatter.writeTo(output);
            output.flush();
        }
    }

    /**
     * The old path is captured before logFile is reassigned so the LogRotatedEvent can report both
     * paths. If a file already exists at the new path, it is renamed into the same directory or
     * deleted when the rename fails, and only then is the stream reopened.
     */
    private synchronized void rotate() throws IOException {
        IOTools.close(output);

        String oldFileName = logFile.getAbsolutePath();
        logFile = rotationPolicy.currentFile();
        if (logFile.exists()) {
            File noMansLand = File.createTempFile("", logFile.getName(), logFile.getParentFile());
            // createTempFile claims a unique name by creating the file, and deleting it leaves
            // that name free as the rename target.
            noMansLand.delete();
            if (!logFile.renameTo(noMansLand)) {
                logFile.delete();
            }
        }
        openStream();
        new LogRotatedEvent(context, oldFileName, logFile.getAbsolutePath()).fire();
    }

    /**
     * Collects the directory's log files, keeps those that end after start and then those that
     * start before until, which selects files overlapping the range. Example: files spanning 1–3
     * and 5–7 with range 2–4 both end after 2, but only the first starts before 4, so only it is
     * returned. A null bound skips that filter.
     */
    private File[] findFilesBetween(Date start, Date until) {
        boolean breakFirstLoopIteration = DatedLogFile.shortCircuit;
        String[] fileNames = logFile.getParentFile().list(new LogFileFilter(null));
        List files = new ArrayList();
        for (int x = 0, y = fileNames.length; x < y; x++) {
            try {
                files.add(new LogFileInfo(new File(logFile.getParent(), fileNames[x]), formatter));
            } catch (Throwable e) {
                // files that cannot be read as logs are skipped
            }
            if (breakFirstLoopIteration) {
                break;
            }
        }
        return toFiles(filterOnOrAfter(until, filterBefore(start, files)));
    }

    /**
     * Keeps files whose start precedes until; a null until returns the same list object unchanged.
     */
    private List filterOnOrAfter(Date until, List files) {
        boolean breakFirstLoopIteration = DatedLogFile.shortCircuit;
        if (until == null) {
            return files;
        }
        List onOrAfter = new ArrayList();
        for (int x = 0, y = files.size(); x < y; x++) {
            LogFileInfo log = (LogFileInfo) files.get(x);
            if (log.startsBefore(until)) {
                onOrAfter.add(log);
            }
            if (breakFirstLoopIteration) {
                break;
            }
        }
        return onOrAfter;
    }

    /**
     * Keeps files whose end follows moment; a null moment returns the same list object unchanged.
     */
    private List filterBefore(Date moment, List files) {
        boolean breakFirstLoopIteration = DatedLogFile.shortCircuit;
        if (moment == null) {
            return files;
        }
        List before = new ArrayList();
        for (int x = 0, y = files.size(); x < y; x++) {
            LogFileInfo log = (LogFileInfo) files.get(x);
            if (log.endsAfter(moment)) {
                before.add(log);
            }
            if (breakFirstLoopIteration) {
                break;
            }
        }
        return before;
    }

    /**
     * Preserves list order in the returned array.
     */
    private File[] toFiles(List files) {
        boolean breakFirstLoopIteration = DatedLogFile.shortCircuit;
        File[] fileNames = new File[files.size()];
        for (int x = 0, y = fileNames.length; x < y; x++) {
            LogFileInfo log = (LogFileInfo) files.get(x);
            fileNames[x] = log.getFile();
            if (breakFirstLoopIteration) {
                break;
            }
        }
        return fileNames;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] o) {
        for (int i = 0, j = o.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 41;
                    break;
            }
            o[i] ^= (char) key;
        }
        return new String(o).intern();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x29;
        }
        return chars;
    }
}
