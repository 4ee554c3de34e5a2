package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The binary packet protocol of a server session: length, padding length, payload, padding and MAC,
 * the whole encrypted. The payload is compressed and its first byte names the codec registered
 * in the session under that type; a packet of another type is read as a {@link ByteCodeEvent} that holds
 * its sequence number as position.
 * <p>Until keys are exchanged the packets are neither encrypted, signed nor compressed.
 */
public class PacketChannel {

    private static final int MIN_BLOCK = 8;
    private static final int MAX_PACKET = 256 * 1024;

    private final SecureRandom random = new SecureRandom();

    private BlockTransform inCipher = new ByteCopier();
    private ByteSink inMac;
    private ByteArrayWriter inCompressor = new RawBytesWriter();
    private long inSequence;

    private BlockTransform outCipher = new ByteCopier();
    private ByteSink outMac;
    private ByteArrayWriter outCompressor = new RawBytesWriter();
    private long outSequence;

    /** Sets the cipher that decrypts the received packets. */
    public synchronized void setOutCipher(BlockTransform cipher) {
        inCipher = cipher;
    }

    /** Sets the MAC that checks the received packets. */
    public synchronized void setInSigner(ByteSink mac) {
        inMac = mac;
    }

    /** Sets the decompressor of the received payloads. */
    public synchronized void setOutMac(ByteArrayWriter decompressor) {
        inCompressor = decompressor;
    }

    /** Sets the cipher that encrypts the sent packets. */
    public synchronized void setInCipher(BlockTransform cipher) {
        outCipher = cipher;
    }

    /** Sets the MAC of the sent packets. */
    public synchronized void setOutSigner(ByteSink mac) {
        outMac = mac;
    }

    /** Sets the compressor of the sent payloads. */
    public synchronized void setInMac(ByteArrayWriter compressor) {
        outCompressor = compressor;
    }

    /** Encodes the message with the codec registered for its class and sends it. */
    public synchronized void send(LimitedRequest message) throws IOException {
        ClientSessionContext context = message.getSession();
        PacketCodec codec = (PacketCodec) context.getAttribute(message.getClass());
        if (codec == null) {
            throw new IOException("No codec for " + message.getClass().getName());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(codec.getTypeId());
        codec.write(message, body);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        outCompressor.writeBytes(body.toByteArray(), 0, body.size(), payload);

        int block = Math.max(MIN_BLOCK, outCipher.blockSize());
        int padding = block - (5 + payload.size()) % block;
        if (padding < 4) {
            padding += block;
        }
        byte[] packet = new byte[5 + payload.size() + padding];
        UInt32.writeIntAt(packet.length - 4, packet, 0);
        packet[4] = (byte) padding;
        System.arraycopy(payload.toByteArray(), 0, packet, 5, payload.size());
        byte[] pad = new byte[padding];
        random.nextBytes(pad);
        System.arraycopy(pad, 0, packet, 5 + payload.size(), padding);

        byte[] mac = new byte[0];
        if (outMac != null) {
            mac = new byte[outMac.getPosition()];
            outMac.setPosition((int) outSequence);
            outMac.writeRange(packet, 0, packet.length);
            outMac.writeAll(mac, 0);
        }
        outSequence = (outSequence + 1) & 0xffffffffL;
        outCipher.transform(packet, 0, packet.length, packet, 0);

        OutputStream out = context.getConnection().getOutputStream();
        out.write(packet);
        out.write(mac);
        out.flush();
    }

    /** Reads the next packet and decodes it with the codec registered for its type. */
    public LimitedRequest receive(ClientSessionContext context) throws IOException {
        InputStream in = context.getConnection().getInputStream();
        int block = Math.max(MIN_BLOCK, inCipher.blockSize());
        byte[] first = new byte[block];
        IOTools.read(first, in);
        inCipher.transform(first, 0, block, first, 0);
        int length = UInt32.readIntAt(first, 0);
        if (length < 5 || length > MAX_PACKET || (length + 4) % block != 0) {
            throw new IOException("Bad packet length: " + length);
        }
        byte[] packet = new byte[length + 4];
        System.arraycopy(first, 0, packet, 0, block);
        IOTools.read(packet, block, packet.length - block, in);
        inCipher.transform(packet, block, packet.length - block, packet, block);

        if (inMac != null) {
            byte[] mac = new byte[inMac.getPosition()];
            IOTools.read(mac, in);
            byte[] expected = new byte[mac.length];
            inMac.setPosition((int) inSequence);
            inMac.writeRange(packet, 0, packet.length);
            inMac.writeAll(expected, 0);
            if (!Arrays.equals(mac, expected)) {
                throw new DigestException("MAC mismatch");
            }
        }
        long sequence = inSequence;
        inSequence = (inSequence + 1) & 0xffffffffL;

        int padding = packet[4] & 0xff;
        int size = length - 1 - padding;
        if (size < 1) {
            throw new IOException("Bad padding length: " + padding);
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        inCompressor.writeBytes(packet, 5, size, payload);
        byte[] data = payload.toByteArray();
        int type = data[0] & 0xff;
        PacketCodec codec = (PacketCodec) context.getAttribute(new Integer(type));
        if (codec == null) {
            ByteCodeEvent unknown = new ByteCodeEvent(context, data);
            unknown.setPosition(sequence);
            return unknown;
        }
        return codec.read(context, new ByteArrayInputStream(data, 1, data.length - 1));
    }
}
