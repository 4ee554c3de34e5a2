/*
 * Packet codec with type id 91 for ChannelOpenRequest. It writes four unsigned 32-bit fields in
 * order: recipient channel, sender channel, initial window size and maximum packet size. Raw
 * trailing bytes follow with no length prefix. read uses the same order.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TransferPacketCodec implements PacketCodec
{

    public TransferPacketCodec()
    {
    }

    public int getTypeId()
    {
	return 91;
    }

    public Class[] getTypes()
    {
	return (new Class[] {
		ChannelOpenRequest.class
	});
    }

    public void write(LimitedRequest request, OutputStream out)
	    throws IOException
    {
	// Unchecked cast; any other request type raises ClassCastException.
	ChannelOpenRequest open = (ChannelOpenRequest) request;
	UInt32.writeUInt32(open.getRecipientChannel(), out);
	UInt32.writeUInt32(open.getSenderChannel(), out);
	UInt32.writeUInt32(open.getInitialWindowSize(), out);
	UInt32.writeUInt32(open.getMaxPacketSize(), out);
	out.write(open.getData());
    }

    public LimitedRequest read(ClientSessionContext context, InputStream in)
	    throws IOException
    {
	long recipientChannel = UInt32.readUInt32(in);
	long senderChannel = UInt32.readUInt32(in);
	long initialWindowSize = UInt32.readUInt32(in);
	long maxPacketSize = UInt32.readUInt32(in);
	// With no length prefix, the trailing data is sized from in.available(). read therefore
	// expects the stream to hold exactly this packet's remaining bytes.
	byte data[] = new byte[in.available()];
	IOTools.read(data, in);
	return new ChannelOpenRequest(context, recipientChannel, senderChannel, initialWindowSize, maxPacketSize, data);
    }
}
