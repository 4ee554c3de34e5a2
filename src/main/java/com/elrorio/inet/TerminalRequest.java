package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The pseudo terminal wanted for a session channel: its size in characters and pixels.
 */
public class TerminalRequest {

    public static final String REQUEST_TYPE = "pty-req";
    private static final String TERMINAL = "vt100";

    private final int columns;
    private final int rows;
    private final int pixelWidth;
    private final int pixelHeight;

    public TerminalRequest(int columns, int rows, int pixelWidth, int pixelHeight) {
        this.columns = columns;
        this.rows = rows;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
    }

    /** Returns the request data: terminal type, sizes and no modes. */
    public byte[] getData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LengthPrefixedIO.writeBytes(TERMINAL.getBytes("US-ASCII"), out);
        UInt32.writeUInt32(columns, out);
        UInt32.writeUInt32(rows, out);
        UInt32.writeUInt32(pixelWidth, out);
        UInt32.writeUInt32(pixelHeight, out);
        LengthPrefixedIO.writeBytes(new byte[0], out);
        return out.toByteArray();
    }
}
