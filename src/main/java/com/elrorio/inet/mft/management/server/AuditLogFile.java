/*
 * Appends records to one log file through a shared LogRecordFormat, and reads them back through a
 * sequence reader over that same file. The constructor opens the file for appending and writes the
 * format header only when the file is empty. Each write serializes one RemoteFileInfo and flushes
 * it. delete closes the stream before removing the file, and the stream otherwise stays open until
 * close is called.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.ListingCodec;
import com.elrorio.inet.mft.LogRecordFormat;
import com.elrorio.inet.mft.RecordSource;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.audit.logging.LogFileSequenceReader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

final class AuditLogFile {
    /**
     * One static format instance serves every log file for headers, records and reading.
     */
    private static final ListingCodec serializer = new LogRecordFormat();
    private static final String messages = xorDecode(toXorChars(""));

    private final File file;
    private final OutputStream stream;

    public AuditLogFile(File file) throws IOException {
        Assert.notNull(file);
        this.file = file;
        // Opening in append mode creates a missing file, so a new file reports length 0 on the
        // next line while an existing file keeps its records.
        stream = new FileOutputStream(this.file, true);
        // a new, empty file gets the header first
        if (this.file.length() == 0) {
            serializer.writeTo(stream);
        }
    }

    public File getFile() {
        return file;
    }

    public void write(RemoteFileInfo info) throws IOException {
        serializer.writeListing(info, stream);
        // Flushing after each record pushes it to the file, where a reader from openReader can see
        // it.
        stream.flush();
    }

    public RecordSource openReader() {
        return new LogFileSequenceReader(serializer, new File[]{file});
    }

    public void delete() throws PermissionException {
        // Closing first releases the stream even when the delete then fails and the
        // PermissionException carries the file's absolute path.
        close();
        if (!file.delete()) {
            throw new PermissionException(new MessageFormat(messages).format(new Object[] { file.getAbsolutePath() }));
        }
    }

    public void close() {
        IOTools.close(stream);
    }
	
	private static char[] toXorChars(String text) {
	        char[] chars = text.toCharArray();
	        if (chars.length == 1) {
	            chars[0] ^= 39;
	        }
	        return chars;

	}
	
	private static String xorDecode(char[] mask) {
	    int l = mask.length; for (int i = 0; l > i; i++) mask[i] = (char) (mask[i] ^ (i % 5 == 0 ? 68 : i % 5 == 1 ? 29 : i % 5 == 2 ? 28 : i % 5 == 3 ? 41 : 39));
	        return new String(mask).intern();
	}
	
}
