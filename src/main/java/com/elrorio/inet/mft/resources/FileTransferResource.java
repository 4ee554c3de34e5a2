/*
 * Wraps a RemoteFileSystem as a Resource and adds an optional expiry time derived from the
 * descriptor's time to live. close calls cwdUp on the transfer, logging any exception at FINE, and
 * then closes the transfer's log stream. isClosed reports closed whenever the transfer is not
 * secure. Each asTransfer call writes a line to the log stream, when one exists, before handing
 * the transfer out.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferResource implements Resource {
    /**
     * Margin in milliseconds taken off the time to live; the constructor applies the same 2000 as
     * a literal.
     */
    private final long TTL_DELTA = 2000L;
    private final ResourceDescriptor descriptor;
    private final RemoteFileSystem transfer;
    private final Long expirationTime;
    private static final String[] strings = {decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))};

    public FileTransferResource(ResourceDescriptor descriptor, RemoteFileSystem transfer) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(transfer);
        this.transfer = transfer;
        // Expiry is fixed at construction. With a time to live of 60000 ms at time T,
        // expirationTime is T + 58000, so the resource counts as expired 2 s early. A null time to
        // live leaves it null, which means it never expires.
        this.expirationTime = this.descriptor.getTimeToLive() != null ? new Long(System.currentTimeMillis() + this.descriptor.getTimeToLive() - 2000L) : null;
    }

    public ResourceDescriptor getDescriptor() {
        return this.descriptor;
    }

    /**
     * Synchronized like asTransfer and isClosed, so disconnecting cannot interleave with handing
     * out the transfer.
     */
    public synchronized void close() {
        this.disconnectTransport();
        IOTools.close(this.transfer.getLogStream());
    }

    public synchronized boolean isClosed() {
        return !this.transfer.isSecure();
    }

    /**
     * Checks the clock on every call; it returns false when there is no expiration time.
     */
    public boolean isExpired() {
        return this.expirationTime != null && System.currentTimeMillis() > this.expirationTime;
    }

    public synchronized RemoteFileSystem asTransfer() {
        this.printDemarcationLine();
        return this.transfer;
    }

    /**
     * cwdUp exceptions are logged at FINE and swallowed, so close still goes on to close the log
     * stream.
     */
    protected void disconnectTransport() {
        try {
            this.transfer.cwdUp();
        } catch (Exception e) {
            Logger.getLogger(strings[1]).log(Level.FINE, strings[2], e);
        }

    }

    /**
     * Does nothing when the transfer has no log stream.
     */
    protected void printDemarcationLine() {
        PrintStream stream = this.transfer.getLogStream();
        if (stream != null) {
            stream.println(strings[0]);
        }

    }

    /**
     * A one-character input gets an extra XOR with 48 before decode; empty or longer input is left
     * as is.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 48);
        }

        return chars;
    }

    /**
     * XORs each character in place with 17, 117, 81, 91 or 48 by index modulo 5, then interns the
     * string.
     */
    private static String decode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 17);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 117);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 81);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 91);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 48);
            }
        }

        return (new String(chars)).intern();
    }
}
