/*
 * Frames messages into encrypted packets on a stream. writePacket serializes a message and
 * transforms it with the codec, then adds random padding, a 4-byte packet length and a 1-byte
 * padding length. It appends a MAC over the framed bytes, encrypts the framed part in place and
 * writes everything out. The constructor installs the codec, cipher and MAC into the base class,
 * which also supplies the shared buffer, the sequence clock and the byte counter. writePacket and
 * writeString are synchronized on this writer, so their writes do not interleave.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class EncryptedPacketWriter extends SecureChannelBase {

    private static final int MIN_BLOCK = 8;
    private static final int LENGTH_FIELD_SIZE = 4; // sizeof int.

    private final DataOutputStream dataOut;

    private final SecureRandom random = new SecureRandom();


    public EncryptedPacketWriter(OutputStream target,
                                 Codec3 signer,
                                 Cipher en,
                                 Mac signature) {

        dataOut = new DataOutputStream(target);
        setCodec(signer);
        setCipher(en);
        setMac(signature);
    }


    /**
     * Any failure while closing is swallowed, so this never throws.
     */
    public void closeQuietly() {
        try {
            dataOut.close();
        } catch (Exception e) {
        }
    }


    public synchronized void writeString(String s) throws IOException {
        dataOut.writeUTF(s);
    }


    public synchronized void writePacket(AbstractMessage packet) throws IOException {
        Assert.notNull(packet);

        try {
            ByteArrayOutputStream bData = new ByteArrayOutputStream();
            packet.writeTo(bData);
            byte[] data = bData.toByteArray();

            // Transform the payload before padding.
            data = this.codec.transform(data);

            byte[] padding = createPadding(data.length);

            // The extra 1 counts the padding-length byte. For example, with 10 data bytes and
            // block size 8, the padding is 9, packetLength is 1+10+9=20 and paddedLength is 24, a
            // multiple of 8, and the total adds the MAC length.
            int packetLength = 1 + data.length + padding.length;
            int paddedLength = LENGTH_FIELD_SIZE + packetLength;
            int length = paddedLength + mac.getMacLength();

            // The buffer must hold the MAC too, because computeMac writes it directly after the
            // framed bytes.
            ensureCapacity(length);
            UInt32.writeIntAt(packetLength, this.buffer, 0);
            this.buffer[4] = (byte) padding.length;
            System.arraycopy(data, 0, this.buffer, 5, data.length);
            System.arraycopy(padding, 0, this.buffer, 5 + data.length, padding.length);

            // The MAC is computed over the plaintext framed bytes before encryption, so this call
            // must come before cipher.update.
            computeMac(paddedLength);

            // Encrypts only the first paddedLength bytes in place. The MAC that follows them is
            // sent unencrypted.
            cipher.update(this.buffer, 0, paddedLength, this.buffer, 0);

            dataOut.write(this.buffer, 0, length);
            dataOut.flush();

            // Clear sensitive info.
            Arrays.fill(this.buffer, (byte) 0);

            // The counter includes the MAC bytes, since length covers them.
            byteCount += length;

        } catch (ShortBufferException e) {
            throw new DigestException(e.getMessage());
        }
    }


    private void computeMac(int length) throws DigestException {
        // The clock value is fed to prepareMac before the packet bytes, so the MAC covers the
        // sequence number plus the packet.
        long seq = clock.now();
        try {
            // Compute the mac of the sequence number plus the packet.
            prepareMac(seq);
            mac.update(this.buffer, 0, length);
            mac.doFinal(this.buffer, length);

        } catch (ShortBufferException e) {
            throw new DigestException(e.getMessage());
        }
    }


    private byte[] createPadding(int len) {
        // Compute the padding length and fill it with random bytes.
        int packetWithPaddingLength = 5 + len;
        int blockSize = cipher.getBlockSize();
        // The padding is aligned to the cipher block size, but never to less than 8.
        int divisor = blockSize > MIN_BLOCK ? blockSize : MIN_BLOCK;

        int rem = packetWithPaddingLength % divisor;
        int paddingLength = divisor - rem;

        // Guarantees at least 4 padding bytes. For example, with 7 data bytes and divisor 8,
        // 12%8=4 gives 4, which is kept, while 10 data bytes give 15%8=7, so 1 becomes 1+8=9.
        if (paddingLength < 4) {
            paddingLength += divisor;
        }

        byte[] padding = new byte[paddingLength];
        random.nextBytes(padding);
        return padding;
    }
}
