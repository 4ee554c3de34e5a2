package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Splits written bytes into data packets sent through the owning connection. Each packet holds no
 * more than the current credit and no more than the chunk size. A writer blocks in waitForCredit
 * while credit is zero, and grantCredit adds credit and wakes it. close sends an end-of-file
 * packet once and also wakes waiters, which then throw. All of these synchronize on the stream
 * itself, so wait and notifyAll share one monitor.
 */
final public class ChunkedOutputStream extends OutputStream {
	private long remaining;
	private final int chunkSize;
	private boolean closed;
	final Connection2 owner;
    
    private static final String errorMessage = decodeString(xorChars(""));

	public ChunkedOutputStream(Connection2 owner, long initialCredits, long outgoingChunkSize) {
		super();
		this.owner = owner;
		remaining = initialCredits;
		chunkSize = (int) outgoingChunkSize;
	}

	@Override
	synchronized public void close() {
		if (closed) {
			return;
		}
		closed = true;
		// Send errors are swallowed so that close always reaches notifyAll and releases blocked
		// writers.
		try {
			owner.writeMessage(new ChannelEofPacket(owner.getTimeoutMillis()));
		} catch (Exception ex) {
		}
		notifyAll();
	}

	@Override
	synchronized public void write(int b) throws IOException {
		byte[] bytes = new byte[1];
		bytes[0] = (byte) b;
		write(bytes);
	}
	
	@Override
	synchronized public void write(byte[] buf, int i, int c) throws IOException {
		// Each pass sends one packet and advances src by its length. For example, c=10 with credit
		// 6 and chunk size 4 sends 4, then 2, then waits for credit before sending the last 4.
		for (int left = c, src = i, len = 0; 0 < left; left -= len, src += len) {
			if (remaining == 0) {
				waitForCredit();
			}
			len = (int) nextChunkSize(left);
			byte[] dataBlock = sliceBytes(buf, src, left, len);
			ChannelDataPacket msg = new ChannelDataPacket(owner.getTimeoutMillis(), dataBlock);
			owner.writeMessage(msg);
			remaining -= len;
		}
	}

	private byte[] sliceBytes(byte[] buf, int src, int c, int len) {
		byte[] dataBlock = buf;
		// The caller's array is sent as is only when the slice is the whole array. Any offset or
		// shorter slice is copied into a new array of exactly len bytes.
		if (src != 0 || c != buf.length || c != len) {
			dataBlock = new byte[len];
			System.arraycopy(buf, src, dataBlock, 0, dataBlock.length);
		}
		return dataBlock;
	}

	private long nextChunkSize(int length) {
		return Math.min(Math.min(length, remaining), chunkSize);
	}
	
	public synchronized void grantCredit(long amount) {
		remaining += amount;
		notifyAll();
	}

	private synchronized void waitForCredit() throws IOException {
		// Loops because a wakeup can come from close or from grantCredit, and the condition must
		// be rechecked. An interrupt does not end the wait.
		while (remaining == 0 && !closed) {
			try {
				wait();
			} catch (InterruptedException ex) {
			}
		}
		if (closed) {
			throw new IOException(errorMessage);
		}
	}
    
    private static char[] xorChars(final String src)
    {
        final char[] chars = src.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 57;
        return chars;
    }

    private static String decodeString(final char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 110;
                    break;
                case 1:
                    chars[i] ^= 11;
                    break;
                case 2:
                    chars[i] ^= 37;
                    break;
                case 3:
                    chars[i] ^= 125;
                    break;
                default:
                    chars[i] ^= 57;
                    break;
            }
        }
        return new String(chars).intern();
    }
    
    
}
