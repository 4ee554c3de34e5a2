package com.elrorio.inet;

import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolClient;

public interface Processor {
    /**
     * Flags whether processing can begin.
     *
     * @return true if it is ready to process.
     */
    boolean isReady();

    /**
     * Executes processing using the given client.
     *
     * @param sessionClient the client to use during processing
     * @throws MessagingException
     */
    void apply(ProtocolClient sessionClient) throws MessagingException;
}
