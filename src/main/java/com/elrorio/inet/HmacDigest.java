/*
 * Wraps a javax.crypto Mac keyed at construction and exposes it as a ByteSink: data and 32-bit
 * integers are fed in, and writeAll writes the finished MAC into a caller's buffer.
 */
package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacDigest implements ByteSink {
    public HmacDigest(String algorithm, String provider, byte[] key) {
        try {
            // A null provider selects the default provider; any lookup or key failure is rethrown
            // unchecked.
            mac = (provider != null) ? Mac.getInstance(algorithm, provider) : Mac.getInstance(algorithm);
            SecretKeySpec keySpec = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(keySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getPosition() {
        return mac.getMacLength();
    }

    // Feeds the value to the MAC as four big-endian bytes.
    public void setPosition(int v) {
        mac.update((byte)(v >>> 24));
        mac.update((byte)(v >>> 16));
        mac.update((byte)(v >>> 8));
        mac.update((byte)v);
    }

    public void writeRange(byte[] buffer, int offset, int length) {
        mac.update(buffer, offset, length);
    }

    public void writeAll(byte[] buffer, int offset) {
        try {
            // doFinal writes getPosition() bytes at offset and resets the Mac for the next
            // message.
            mac.doFinal(buffer, offset);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private final Mac mac;
}
