package com.elrorio.inet;

import com.elrorio.util.Assert;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * State shared by the packet reader and writer of a connection: the cipher, the MAC, the
 * compression codec, the packet buffer and the packet sequence numbers.
 */
public abstract class SecureChannelBase {

    private static final int INITIAL_CAPACITY = 1024;

    protected byte[] buffer = new byte[INITIAL_CAPACITY];
    protected Cipher cipher;
    protected Mac mac;
    protected Codec3 codec;
    protected long byteCount;
    protected final SequenceClock clock = new SequenceClock();

    public synchronized void setCipher(Cipher cipher) {
        Assert.notNull(cipher);
        this.cipher = cipher;
    }

    public synchronized void setMac(Mac mac) {
        Assert.notNull(mac);
        this.mac = mac;
    }

    public synchronized void setCodec(Codec3 codec) {
        Assert.notNull(codec);
        this.codec = codec;
    }

    /** Returns the number of bytes read or written. */
    public long getByteCount() {
        return byteCount;
    }

    protected void ensureCapacity(int length) {
        if (buffer.length < length) {
            byte[] larger = new byte[length];
            System.arraycopy(buffer, 0, larger, 0, buffer.length);
            buffer = larger;
        }
    }

    /** Starts the MAC of a packet with its sequence number. */
    protected void prepareMac(long sequence) {
        mac.update((byte) (sequence >>> 24));
        mac.update((byte) (sequence >>> 16));
        mac.update((byte) (sequence >>> 8));
        mac.update((byte) sequence);
    }

    /** The packet sequence numbers: 0, 1, ... modulo 2^32. */
    protected static final class SequenceClock {
        private long value;

        public synchronized long now() {
            long current = value;
            value = (value + 1) & 0xffffffffL;
            return current;
        }
    }
}
