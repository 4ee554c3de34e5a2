package com.elrorio.inet.ftp2;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

/**
 * A reply of an FTP server (RFC 959): a three-digit code and its text, on one line or on
 * several ("123-" ... "123 ").
 */
public class FtpReply {
    private final int code;
    private final String text;
    private final String reply;

    private FtpReply(int code, String text, String reply) {
        this.code = code;
        this.text = text;
        this.reply = reply;
    }

    /** Reads one whole reply. */
    public static FtpReply read(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new EOFException("connection closed by the server");
        }
        if (line.length() < 3) {
            throw new IOException("bad reply: " + line);
        }
        int code;
        try {
            code = Integer.parseInt(line.substring(0, 3));
        } catch (NumberFormatException e) {
            throw new IOException("bad reply: " + line);
        }
        StringBuilder text = new StringBuilder(line.length() > 4 ? line.substring(4) : "");
        StringBuilder reply = new StringBuilder(line);
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            do {
                line = reader.readLine();
                if (line == null) {
                    throw new EOFException("connection closed by the server");
                }
                reply.append('\n').append(line);
                text.append('\n').append(line.startsWith(end) ? line.substring(4) : line);
            } while (!line.startsWith(end));
        }
        return new FtpReply(code, text.toString(), reply.toString());
    }

    public int getCode() {
        return code;
    }

    /** The text after the code (the lines of a multi-line reply joined with line feeds). */
    public String getText() {
        return text;
    }

    /** 1xx: the action has begun; another reply follows. */
    public boolean isPreliminary() {
        return code < 200;
    }

    /** 4xx and 5xx. */
    public boolean isError() {
        return code >= 400;
    }

    @Override
    public String toString() {
        return reply;
    }
}
