package com.elrorio.inet;

import com.elrorio.inet.session.ConnectionManager;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolClient;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The file transfer client of protocol version 2: version 1 and renaming.
 */
public class RemoteFileSystem extends ProtocolClient {

    public static final int PROTOCOL_VERSION = 2;

    public RemoteFileSystem(Connection connection, ConnectionManager manager) throws IOException {
        this(PROTOCOL_VERSION, connection, manager);
        registerHandlers();
        handshake();
    }

    protected RemoteFileSystem(int version, Connection connection, ConnectionManager manager) throws IOException {
        super(version, connection, manager);
    }

    /** Renames a file or directory. */
    public void rename(String oldPath, String newPath) throws MessagingException {
        sendAndCheck(new RenamePacket(oldPath, newPath));
    }
}
