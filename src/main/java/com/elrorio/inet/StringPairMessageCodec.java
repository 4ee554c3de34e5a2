/*
 * Command codec for NamedPairEvent, reported as multiline. write emits the codec name as a header,
 * then the key and the value. read expects a two-token header, compares it with the name and then
 * reads the key and value arguments. labels[0] is passed to every TokenIo call, on both the write
 * and read paths.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes {@link NamedPairEvent}s: a header followed
 * by a key string and a value string.
 */
public final class StringPairMessageCodec implements CommandCodec {

    /**
     * Label strings built once at class load through decodeChars and decodeString. Index 2 is the
     * name, index 1 the keyword, and index 0 is handed to every TokenIo call.
     */
    private static final String[] labels = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };


    public String getName() {
        return labels[2];
    }


    public Class getCommandClass() {
        return NamedPairEvent.class;
    }


    public String getKeyword() {
        return labels[1];
    }


    public boolean isMultiline() {
        return true;
    }


    public void write(Command message, OutputStream out) throws IOException {
        NamedPairEvent e = (NamedPairEvent) message;

        // The header is written with both flags false, while the key and value use true, true.
        // Read mirrors this by taking the header as plain tokens and the key and value as
        // arguments.
        TokenIo.writeToken(getName(), labels[0], false, false, out);
        TokenIo.writeToken(e.getKey(), labels[0], true, true, out);
        TokenIo.writeToken(e.getValue(), labels[0], true, true, out);

    }


    public Command read(ClientSessionContext source, InputStream in) throws IOException {
        String first = TokenIo.readToken(in, false, labels[0]);
        String second = TokenIo.readToken(in, false, labels[0]);
        // The two header tokens are joined with one space before being compared with the name
        // regardless of case. A name made of two words therefore matches however the sender
        // capitalized them.
        String header = first + ' ' + second;

        if (!header.equalsIgnoreCase(getName())) {
            // A mismatched header returns null rather than throwing. The two header tokens have
            // already been consumed from the stream by then.
            return null;
        }
        String key = TokenIo.readArgument(in, labels[0]);
        String value = TokenIo.readArgument(in, labels[0]);
        return new NamedPairEvent(source, key, value);

    }


    /**
     * Only a one-character input is changed, by XOR with '\035'. Other lengths are returned as an
     * unchanged char array.
     */
    private static char[] decodeChars(String s) {
        char[] ad = s.toCharArray();
        if (ad.length == 1) {
            ad[0] = (char) (ad[0] ^ '\035');
        }
        return ad;
    }


    /**
     * XORs each char in place with one of five constants chosen by i modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] ad) {
        int a = ad.length;
        for (int i = 0; i < a; i++) {
            ad[i] = (char) (ad[i] ^ ((i % 5) == 0
                    ? 35
                    : ((i % 5) == 1
                    ? 88
                    : ((i % 5) == 2
                    ? 22
                    : ((i % 5) == 3
                    ? 124
                    : 29)))));
        }
        return (new String(ad)).intern();
    }
}
