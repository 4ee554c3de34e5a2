/*
 * Reads encrypted, authenticated packets from a stream and turns them into message objects.
 * readMessage decrypts a first block to learn the packet length, then reads and decrypts the rest.
 * It checks the trailing MAC, strips the padding, passes the body through the codec, and hands the
 * result to parseMessage. The buffer, cipher, mac, codec, clock and byte count come from
 * SecureChannelBase.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class SecureMessageReader extends SecureChannelBase {
	private final DataInputStream input;

	private boolean checkMac = true;
	private int blockSize = 0;
	private final Map registeredTypes = Collections.synchronizedMap(new HashMap());
	private long receiveTime = 0;

	private static final String macMismatchMessage =
		decodeString(xorChars(""));

	public SecureMessageReader(InputStream in, Codec3 codec, Cipher cipher, Mac mac) {
		input = new DataInputStream(in);
		setCodec(codec);
		setCipher(cipher);
		setMac(mac);
	}

	@Override
	public synchronized void setCipher(Cipher newCipher) {
		super.setCipher(newCipher);
		int fbs = cipher.getBlockSize();
		// first read must cover the 4-byte length field in whole cipher blocks
		blockSize = 4 <= fbs ? fbs : (fbs * (4 / fbs + 1));
	}
	
	public synchronized boolean isCheckMac() {
		return checkMac;
	}
	
	public synchronized void setCheckMac(boolean v) {
		checkMac = v;
	}

	public void registerType(int id, Class type) {
		Assert.notNull(type);
		// Each call builds a new IntIO key, so lookups depend on IntIO's equals and hashCode.
		registeredTypes.put(new IntIO(id), type);
	}

	public void unregisterType(int id) {
		registeredTypes.remove(new IntIO(id));
	}

	public boolean isRegistered(int id) {
		return registeredTypes.containsKey(new IntIO(id));
	}

	public void close() {
		try {
			input.close();
		} catch (Exception ex) {
		}
	}

	public synchronized String readUtfString() throws IOException {
		return input.readUTF();
	}

	public synchronized AbstractMessage readMessage() throws IOException {
		try {
			input.readFully(buffer, 0, blockSize);
			cipher.update(buffer, 0, blockSize, buffer, 0);
	
			// The length excludes its own 4 bytes and the MAC. For example, length 28 with a
			// 20-byte MAC gives pl 32 and ml 52.
			int packetLength = UInt32.readIntAt(buffer, 0);
			int pl = 4 + packetLength;
			int ml = pl + mac.getMacLength();
			ensureCapacity(ml);
			input.readFully(buffer, blockSize, ml - blockSize);
			byteCount += ml;
			// Only the bytes up to pl are decrypted, and the MAC after them is compared as
			// received.
			cipher.update(buffer, blockSize, pl - blockSize, buffer, blockSize);
	
			verifyMac(pl);
	
			// Byte 4 holds the padding length. For example, length 28 with padding 10 leaves a
			// 17-byte body starting at offset 5.
			int bodyLength = packetLength - IntIO.byteAt(buffer, 4) - 1;
		
			byte[] body = codec.transformRange(buffer, 5, bodyLength);
			// The whole shared buffer is zeroed before parsing, so the decrypted bytes are not
			// left in it.
			Arrays.fill(buffer, (byte) 0);
			return parseMessage(body);
		} catch (Throwable ex) {
			throw new DigestException(ex.getMessage());
		}
	}

	private void verifyMac(int pl) throws DigestException {
		// The time is recorded even when MAC checking is off, because parseMessage stamps
		// registered messages with it.
		receiveTime = clock.now();
		if (!checkMac) {
			return;
		}
		prepareMac(receiveTime);
		mac.update(buffer, 0, pl);
		byte[] expected = mac.doFinal();
		for (int macIndex = 0, bufferIndex = pl; macIndex < expected.length; ++macIndex, ++bufferIndex) {
			if (buffer[bufferIndex] != expected[macIndex]) {
				throw new DigestException(macMismatchMessage);
			}
		}
	}

	private AbstractMessage parseMessage(byte[] body) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(body);
		IntIO type = IntIO.readFrom(bis);
		AbstractMessage result;
		// Unregistered types keep the rest of the body as raw bytes and get no timestamp.
		if (!isRegistered(type.getValue())) {
			byte[] bytes = new byte[bis.available()];
			bis.read(bytes);
			result = new RawDataPacket(type.getValue(), bytes);
		} else {
			result = AbstractMessage.readFromStream(bis, (Class) registeredTypes.get(type));
			result.setTimestamp(receiveTime);
		}
		return result;
	}

	private static char[] xorChars(final String src)
    {
        final char[] chars = src.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'd';
        return chars;
    }

    private static String decodeString(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 100;
                    break;
                case 1:
                    chars[i] ^= 106;
                    break;
                case 2:
                    chars[i] ^= 69;
                    break;
                case 3:
                    chars[i] ^= 24;
                    break;
                default:
                    chars[i] ^= 100;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
