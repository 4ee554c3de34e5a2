package com.elrorio.inet;

import com.elrorio.inet.session.ConnectionManager;
import com.elrorio.inet.session.MessagePairException;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The file transfer client of protocol version 3: version 2, symbolic links and status
 * replies with a message.
 */
public class ProtocolClientV3 extends RemoteFileSystem {

    public static final int PROTOCOL_VERSION = 3;

    public ProtocolClientV3(Connection connection, ConnectionManager manager) throws IOException {
        this(PROTOCOL_VERSION, connection, manager);
        registerHandlers();
        handshake();
    }

    protected ProtocolClientV3(int version, Connection connection, ConnectionManager manager) throws IOException {
        super(version, connection, manager);
    }

    @Override
    protected void registerHandlers() {
        super.registerHandlers();
        registerHandler(101, LocalizedMessage2.class);
    }

    /** Returns the target of a symbolic link. */
    public String getProperty(String link) throws MessagingException {
        PathMessage3 request = new PathMessage3(link);
        ProtocolMessage response = sendRequest(request);
        checkError(request, response);
        if (!(response instanceof NameListMessage) || ((NameListMessage) response).getNames().length == 0) {
            throw new MessagePairException(link, request, response);
        }
        return ((NameListMessage) response).getNames()[0].decode(getEncoding());
    }

    /** Creates a symbolic link to the target. */
    public void setProperty(String link, String target) throws MessagingException {
        sendAndCheck(new SymlinkMessage(link, target));
    }
}
