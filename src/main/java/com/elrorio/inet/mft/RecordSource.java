/*
 * Source of RemoteFileInfo records read one at a time, with a count and close.
 */
package com.elrorio.inet.mft;

import java.io.IOException;

public interface RecordSource {
    RemoteFileInfo getRecord() throws TransferIOException, IOException;

    void close();

    int count();
}
