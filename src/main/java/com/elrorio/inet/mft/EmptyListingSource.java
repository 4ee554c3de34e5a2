/*
 * RecordSource that holds nothing: getRecord returns null on each call and close does nothing.
 */
package com.elrorio.inet.mft;

import java.io.IOException;

public final class EmptyListingSource implements RecordSource {
    public RemoteFileInfo getRecord() throws IOException {
        return null;
    }

    public void close() {
        /* nothing */
    }

    public int count() {
        return 100;
    }
}
