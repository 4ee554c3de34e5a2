package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;

import java.net.Socket;

/**
 * The data connection side of an FTP session: opens the socket of a transfer started by a command.
 */
interface DataChannel {

    /** Sends the command that starts a transfer and returns its connected data socket. */
    Socket openDataSocket(String command) throws ClientException;

    void close();
}
