package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The synchronization engine as mft's synchronization actions start it: the task tells its listeners where it
 * goes from and to, and its failure (here the FTP client's licence check, before any connection) comes back
 * to the caller through the transfer queue.
 */
public class TransferLoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSynchronizationReportsItsDirectionAndHandsItsFailureBack() throws Exception {
        File local = folder.newFolder("local");
        final Vector starts = new Vector();
        TransferLogger logger = new TransferLogger();
        logger.addLogListener(new TransferListener2() {
            public void onError(ErrorLogEvent e) {
                starts.add(e);
            }
        });
        TransferSpec spec = new TransferSpec("localhost", "user", "secret", "/remote");
        try {
            logger.synchronize(local, spec);
            fail("the upload must fail behind the licence check");
        } catch (TransferException expected) {
        }
        spec.setMode(TransferSpec.MODE_SYNC_TYPE);
        try {
            logger.synchronize(spec, local);
            fail("the download must fail behind the licence check");
        } catch (TransferException expected) {
        }
        assertEquals(2, starts.size());
        ErrorLogEvent upload = (ErrorLogEvent) starts.get(0);
        assertEquals(local.getAbsolutePath(), upload.getSource());
        assertEquals("/remote", upload.getDestination());
        ErrorLogEvent download = (ErrorLogEvent) starts.get(1);
        assertEquals("/remote", download.getSource());
        assertEquals(local.getAbsolutePath(), download.getDestination());
    }
}
