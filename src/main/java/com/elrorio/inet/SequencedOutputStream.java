/*
 * Turns OutputStream writes into messages on a Connection2. Each write sends its bytes as one
 * ChannelDataMessage that carries the sink's timeout and the current sequence. The sequence starts
 * at 1 and changes only through setSequence.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public final class SequencedOutputStream extends OutputStream
{
	private volatile long sequence = 1;
	final Connection2 sink;

	protected SequencedOutputStream(Connection2 s)
	{
		this.sink = s;
	}

	public long getSequence()
	{
		return sequence;
	}

	public void setSequence(long seq)
	{
		this.sequence = seq;
	}

	/**
	 * Does nothing, so the sink stays usable after the stream is closed.
	 */
	public void close()
	{
	}

	public void write(int i) throws IOException
	{
		write(new byte[]{(byte) (i & 0xff)});
	}

	public synchronized void write(byte[] data) throws IOException
	{
		Assert.notNull(data);
		ChannelDataMessage message = new ChannelDataMessage(sink.getTimeoutMillis(), sequence, data);
		this.sink.writeMessage(message);
	}

	public synchronized void write(byte[] data, int offset, int length) throws IOException
	{
		Assert.isValidArray(data, offset, length);
		// Copies just the slice; for example, offset 2 and length 3 send data[2] through data[4]
		// as one message.
		byte[] clipped = new byte[length];
		System.arraycopy(data, offset, clipped, 0, clipped.length);
		write(clipped);
	}
}
