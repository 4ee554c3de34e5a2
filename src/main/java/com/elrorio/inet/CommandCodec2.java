package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SPSV command: passive mode whose reply 227 carries only the port.
 */
public final class CommandCodec2 implements CommandCodec {

    private static final String COMMAND = "SPSV";

    public String getName() {
        return COMMAND;
    }

    public Class getCommandClass() {
        return BareEvent.class;
    }

    public String getKeyword() {
        return COMMAND;
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        TokenIo.writeToken(getName(), CHARSET, false, false, out);
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        if (!TokenIo.readToken(in, false, CHARSET).equalsIgnoreCase(getName())) {
            return null;
        }
        return new BareEvent(context);
    }
}
