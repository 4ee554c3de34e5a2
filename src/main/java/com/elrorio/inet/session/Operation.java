package com.elrorio.inet.session;

/**
 * Sends a request of the file transfer protocol and returns the server's response.
 */
public interface Operation {

    ProtocolMessage execute(ProtocolMessage request) throws MessagingException;
}
