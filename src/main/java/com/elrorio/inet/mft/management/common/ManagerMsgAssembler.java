/*
 * Contract for converting one message class to and from its payload bytes. MessageChannel looks
 * implementations up by class when writing and by type code when reading.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ManagerMsgAssembler {
    int getMessageType();
    Class getMessageClass();
    void store(ManagerMsg msg, OutputStream o) throws IOException;
    ManagerMsg restore(ClientSessionContext context, long msgId, InputStream i) throws IOException;
}
