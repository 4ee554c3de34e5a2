/*
 * Runnable that reads its stream one byte at a time and passes each byte, decoded to a string, to
 * the owner's fireDataReceived. It stops silently at end of stream or on any exception, including
 * one thrown by a listener.
 */
package com.elrorio.inet.transfer;

import com.elrorio.util.Assert;

import java.io.InputStream;

public class ReaderThread implements Runnable {

    private InputStream in;
    final SessionClient owner;

    public ReaderThread(SessionClient owner, InputStream in) {
        this.owner = owner;
        Assert.notNull(in);
        this.in = in;
    }

    public void run() {
        byte[] data = new byte[1];
        try {
            while (true) {
                int b;
                if ((b = in.read()) == -1) {
                    break;
                }
                data[0] = (byte) b;
                String s;
                // The label is used as a charset name for decoding; an unknown name throws, which
                // ends the loop. Each string passed on comes from a single byte.
                if (owner.getLabel() != null) {
                    s = new String(data, owner.getLabel());
                } else {
                    s = new String(data);
                }
                owner.fireDataReceived(s);
            }
        } catch (Exception ignored) {
        }
    }
}
