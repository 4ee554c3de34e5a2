/*
 * Opens a versioned session with a remote address over a ChannelManager and hands out queued
 * Connection2 objects to waiting callers. The constructor sends OPEN_COMMAND with a handshake of
 * the address text and requested version, then checks the version in the reply. receive blocks on
 * this object's monitor until the pending list has an entry or the session is closed, and wake
 * wakes those waiters to check again. close marks the session closed once and sends CLOSE_COMMAND
 * with the same handshake.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProtocolSession {
    public ProtocolSession(InetAddress address, int version, ChannelManager transport) throws IOException, BaseException {
        Assert.notNull(address);
        Assert.notNull(transport);

        this.address = address;
        this.version = version;
        this.transport = transport;

        DataPayload data = this.transport.sendData(OPEN_COMMAND, true, buildHandshake());
        verifyVersion(data);
    }

    private byte[] buildHandshake() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Handshake layout: length-prefixed host address bytes in the MESSAGES[0] charset, then
        // the version as a 32-bit value.
        LengthPrefixedIO.writeBytes(address.getHostAddress().getBytes(MESSAGES[0]), out);
        UInt32.writeInt(version, out);
        return out.toByteArray();
    }

    // Adopts the remote version when none was requested, otherwise requires a match.
    private void verifyVersion(DataPayload message) throws IOException, BaseException {
        int remote = UInt32.readInt(new ByteArrayInputStream(message.getData()));
        // Example: a request of 0 with a remote of 3 leaves the session at version 3; a request of
        // 2 with a remote of 3 throws BaseException.
        if (version == INITIAL_VERSION) {
            version = remote;
        } else if (version != remote) {
            throw new BaseException(MESSAGES[2] + version);
        }
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getVersion() {
        return version;
    }

    public synchronized Connection2 receive() throws IOException {
        while (pending.isEmpty() && !isClosed()) {
            try {
                // Interrupts are ignored and the loop waits again; only a queued entry or closing
                // ends it.
                wait();
            } catch (InterruptedException e) {
            }
        }

        // Closing takes precedence: a closed session throws even while entries are still pending.
        if (isClosed()) {
            throw new IOException(MESSAGES[1]);
        }
        return (Connection2)pending.remove(0);
    }

    public synchronized AbstractMessage wake(ChannelOpen channelOpen) {
        notifyAll();
        return null;
    }

    public void close() {
        if (isClosed()) {
            return;
        }
        // Set before sending, so a repeated close returns early; a failing send is ignored and the
        // session stays closed.
        closed = true;

        try {
            transport.sendData(CLOSE_COMMAND, false, buildHandshake());
        } catch (Exception e) {
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private static final String[] MESSAGES = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    public static final String CLOSE_COMMAND = xorDecode(toXorChars(""));
    public static final String STATUS_COMMAND = xorDecode(toXorChars(""));
    public static final String OPEN_COMMAND = xorDecode(toXorChars(""));

    public static final int INITIAL_VERSION = 0;

    private static char[] toXorChars(String s) {
        char v[] = s.toCharArray();
        if (v.length == 1) {
            v[0] ^= 103;
        }
        return v;
    }

    private static String xorDecode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= switch(i % 5) {
                case 0 -> 125;
                case 1 -> 36;
                case 2 -> 108;
                case 3 -> 71;
                default -> 103;
            };
        }
        return new String(v).intern();
    }

    private final InetAddress address;
    private int version = INITIAL_VERSION;
    private final List pending = Collections.synchronizedList(new ArrayList());
    private volatile boolean closed = false;
    private final ChannelManager transport;
}
