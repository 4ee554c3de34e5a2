/*
 * Processes a NamedSize marker by receiving a file of the announced size into the session's
 * directory. It replies on the session, records the name, and confines the target path to that
 * directory. It then streams the bytes to disk, checks the peer's response and replies again.
 * Finally it applies any modification time held in the session mode.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer2.TransferSession;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileDownloadHandler extends TypedProcessor {
    /**
     * Returns the class of the handled marker.
     *
     * @return the class of the handled marker
     */
    @Override
    public Class getType() {
        return NamedSize.class;
    }

    @Override
    public void process(Marker marker, TransferSession session) throws IOException {
        int count = TypedProcessor.instances;
        checkType(marker);

        NamedSize rec = (NamedSize) marker;
        session.send(registry);

        session.setFileName(rec.getName());
        File file = new File(session.getDirectory(), rec.getName());
        // Names such as ../x, whose canonical path leaves the session directory, are rejected
        // before the output file is created or truncated.
        checkWithinDirectory(new File(session.getDirectory(), "."), file);
        FileOutputStream out = new FileOutputStream(file);
        try {
            session.download(out, rec.getSize());
            session.checkResponse(session.receive());
            session.send(registry);
        } finally {
            IOTools.close(out);
        }
        // The mode is reset to null after its time is applied, so a later call finds no pending
        // time unless one is set again.
        if (session.getMode() != null) {
            file.setLastModified(session.getMode().getModifiedTime());
            session.setMode(null);
        }
        if (count != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    private static void checkWithinDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        // The trailing separator keeps a sibling directory such as /data2 from passing a prefix
        // test against /data.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }
}
