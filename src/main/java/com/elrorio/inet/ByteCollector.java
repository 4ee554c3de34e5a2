package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Collects big-endian ints, written through a DataOutputStream, into an in-memory buffer;
 * takeBytes returns everything written so far and empties the buffer for the next batch.
 */
public class ByteCollector
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutput out = new DataOutputStream(bytes);

	public void writeInt(int val)
		throws IOException
	{
		out.writeInt(val);
	}

	public byte[] takeBytes()
	{
		byte[] res=bytes.toByteArray();
		bytes.reset();
		return res;
	}
}
