/*
 * Loads the listing as raw text lines over the control channel. It sends one fixed command and
 * reads one reply. Lines from the second one onward are kept until a line begins, ignoring case,
 * with the end marker. Both strings are built in the static initializer with the XOR helpers.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A raw directory listing.
 */

public final class RawListing extends AbstractListing {

    private static final String listCommand;

    private static final String endMarker;

    /**
     * Null until load finishes without error; it is replaced on each successful load.
     */
    private String[] lines;

    /**
     * Returns a succesfully loaded listing.
     *
     * @return a succesfully loaded listing.
     */
    public String[] getLines() {
        // Hands out a copy, so changes made by a caller never reach this listing's array. Only
        // meaningful after load has run.
        return (String[]) lines.clone();
    }

    /**
     * Returns whether the listing can be loaded.
     *
     * @return always <b>true</b>.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Loads this directory listing from the specified control
     * channel.
     *
     * @param controlChannel current control channel.
     * @throws com.elrorio.inet.ftpcore.ClientException
     *          if an error occurs while loading the
     *          listing.
     */
    @Override
    public void load(LineChannel controlChannel) throws ClientException {

        // The channel check and validate both run before anything is sent, so a rejected call puts
        // no traffic on the channel.
        Assert.notNull(controlChannel);
        validate();

        controlChannel.sendLine(listCommand);

        // The whole reply comes from a single readLine call. It is checked for an error prefix
        // before being split into lines.
        String response = controlChannel.readLine();
        checkError(response);

        BufferedReader reader =
                new BufferedReader(new StringReader(response));

        List lineBuffer = new ArrayList();
        try {
            reader.readLine(); // first line is ignored.
            String line = "";
            // Collection stops at the end-of-stream or at the first line whose lowercase form
            // begins with the end marker. The marker line itself is left out.
            while ((line = reader.readLine()) != null && !line.
                    toLowerCase().startsWith(endMarker)) {
                lineBuffer.add(line);
            }
            lines = (String[])
                    lineBuffer.toArray(new String[lineBuffer.size()]);

        } catch (Exception ex) {
            // Any failure while splitting the reply is rethrown as a ClientException that keeps
            // the original message and cause.
            throw new ClientException(ex.getMessage(), ex);
        }

    }

    /**
     * A one-character input is masked with 66; longer inputs pass through for xorDecode.
     */
    private static char[] xorChars(String xorCode) {
        char[] c = xorCode.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 66);
        }
        return c;
    }

    /**
     * XORs each char with a key chosen by position modulo 5 (1, 21, 62, 22, 66) and returns the
     * interned string.
     */
    private static String xorDecode(char[] c) {
        for (int i = 0, size = c.length; i < size; i++) {
            int xorIndex = i % 5;
            switch (xorIndex) {
                case 0:
                    c[i] = (char) (c[i] ^ 1);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 21);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ 62);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ 22);
                    break;
                default:
                    c[i] = (char) (c[i] ^ 66);
            }

        }
        return new String(c).intern();
    }

    static {
        listCommand = xorDecode(xorChars(""));
        endMarker = xorDecode(xorChars(""));
    }
}
