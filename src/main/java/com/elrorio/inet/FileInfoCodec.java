package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the XCRC command: a path and an optional byte range.
 */
public final class FileInfoCodec implements CommandCodec {

    private static final String COMMAND = "XCRC";

    public String getName() {
        return COMMAND;
    }

    public Class getCommandClass() {
        return RangeEvent.class;
    }

    public String getKeyword() {
        return COMMAND + " <path> [<start> [<end>]]";
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        RangeEvent range = (RangeEvent) command;
        TokenIo.writeToken(getName(), CHARSET, false, false, out);
        TokenIo.writeToken(range.getText(), CHARSET, true, true, out);
        if (range.getMinimum() != null) {
            TokenIo.writeToken(range.getMinimum().toString(), CHARSET, false, true, out);
        }
        if (range.getMaximum() != null) {
            TokenIo.writeToken(range.getMaximum().toString(), CHARSET, false, true, out);
        }
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        if (!TokenIo.readToken(in, false, CHARSET).equalsIgnoreCase(getName())) {
            return null;
        }
        String text = TokenIo.readArgument(in, CHARSET);
        String first = TokenIo.readToken(in, false, CHARSET);
        String second = TokenIo.readToken(in, false, CHARSET);
        if (first != null && second != null) {
            return new RangeEvent(context, text, new Long(first), new Long(second));
        }
        return new RangeEvent(context, text, first != null ? new Long(first) : null, null);
    }
}
