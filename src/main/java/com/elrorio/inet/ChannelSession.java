/*
 * Remote file-system session that passes 2 to the superclass, then registers its handlers and runs
 * the handshake inside the constructor. A new instance has therefore already completed the
 * handshake. Its checkVersion accepts any version.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ConnectionManager;
import com.elrorio.inet.session.ErrorCodeException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class ChannelSession extends RemoteFileSystem {

    public ChannelSession(Connection connection, ConnectionManager manager) throws IOException {
        super(2, connection, manager);
        int flag = ChannelSession.initCount;
        registerHandlers();
        handshake();
        if (flag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    @Override
    protected void checkVersion(int version) throws ErrorCodeException {
    }

    public static int initCount;
}
