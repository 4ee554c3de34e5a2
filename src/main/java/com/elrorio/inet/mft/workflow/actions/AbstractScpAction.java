/*
 * Creates SCP transfer clients from the SSH host settings of AbstractSshAction, logging to the
 * debug file when one is set.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer2.TransferClient;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractScpAction extends AbstractSshAction {
    protected TransferClient createScp() throws IOException {
        TransferClient result = new TransferClient(getSshParameters());
        PrintStream printStream = createDebugStream();
        if(printStream != null) {
            result.setLogging(true);
            result.setLogStream(printStream);
        }
        return result;
    }
}
