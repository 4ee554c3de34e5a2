package com.elrorio.inet.ftp2;

/**
 * Told when a command that a {@link ConnectionWorker} sends on behalf of two connected clients fails.
 */
public interface ErrorListener {

    void reportError(FtpClient client, FtpClient server, String argument, Exception error);
}
