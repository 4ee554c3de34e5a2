/*
 * Creates channel-open connections that carry a local and a remote host and port, either by asking
 * the ChannelManager to open a channel or by accepting a ChannelOpen received from the peer. For
 * an outgoing open, encodeEndpoints packs both endpoints into the request data, buildOpenRequest
 * sends the request through openChannel, and a Connector2 is built from the returned confirmation.
 * For an incoming open, openFromData builds the Connector2 from the peer's values and parses the
 * same endpoint layout back out of the message data. Both paths take a fresh sequence number from
 * the manager and end in the protected constructor, which hands the connector and manager to
 * Connection2.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Channel open.
 */
public class ChannelOpen2 extends Connection2 {

	
	/**
	 * Filled once by the static block. Index 0 is the channel type sent by open, index 1 is the
	 * charset name used to encode and decode host names, and index 2 is the channel type given to
	 * connectors built by openFromData.
	 */
	private static final String[] strings;
    
	/**
	 * Set once in the constructor and read by the getters; they come from the caller in open or
	 * are parsed from the message data in openFromData.
	 */
	private final ConnectionParameters localParams;
    private final ConnectionParameters remoteParams;

    /**
     * Sends an open request for the type in strings[0] and wraps the confirmed connector. The null
     * checks run first, so a missing argument fails before a sequence number is used or anything
     * is sent.
     */
    public static ChannelOpen2 open(long initialWindowSize, long maxPacketSize,
                                   ConnectionParameters localParameters,
                                   ConnectionParameters remoteParameters,
                                   ChannelManager channelManager)
        throws IOException, BaseException
    {
        Assert.notNull(localParameters);
        Assert.notNull(remoteParameters);
        Assert.notNull(channelManager);

        Connector2 connector = buildOpenRequest(strings[0],
                                              initialWindowSize, maxPacketSize,
                                              localParameters, remoteParameters,
                                              channelManager);
        return new ChannelOpen2(connector, localParameters, remoteParameters, channelManager);
    }

    /**
     * Accepts an open that the peer started: nothing is sent here. Our side supplies the new
     * sequence number, window and packet size, and the peer's sender channel, window and packet
     * size come from the received message.
     */
    public static ChannelOpen2 openFromData(long initialWindowSize, long maxPacketSize,
                                           ChannelOpen channelOpen, ChannelManager channelManager)
        throws IOException
    {
        Assert.notNull(channelOpen);
        Assert.notNull(channelManager);

        long channelSequence = channelManager.getSequence();
        Connector2 connector = new Connector2(strings[2], channelSequence,
                                           initialWindowSize, maxPacketSize,
                                           channelOpen.getSenderChannel(), channelOpen.getInitialWindowSize(),
                                           channelOpen.getMaxPacketSize());

        // Reads local host, local port, remote host and remote port, in the order encodeEndpoints
        // writes them. Truncated data makes the readers fail with IOException.
        ByteArrayInputStream stream = new ByteArrayInputStream(channelOpen.getData());
        ConnectionParameters localParameters = new ConnectionParameters(
            new String(LengthPrefixedIO.readBytes(stream), strings[1]), UInt32.readInt(stream));
        ConnectionParameters remoteParameters = new ConnectionParameters(
            new String(LengthPrefixedIO.readBytes(stream), strings[1]), UInt32.readInt(stream));

        return new ChannelOpen2(connector, localParameters, remoteParameters,
                               channelManager);
    }

    /**
     * Takes a sequence number, sends a ChannelOpen with the encoded endpoints, and builds a
     * Connector2 that pairs our sequence, window and packet size with the values from the peer's
     * confirmation.
     */
    protected static Connector2 buildOpenRequest(String channelType,
                                              long initialWindowSize, long maxPacketSize,
                                              ConnectionParameters localParameters,
                                              ConnectionParameters remoteParameters,
                                              ChannelManager channelManager)
        throws IOException, BaseException
    {
        long channelSequence = channelManager.getSequence();
        byte[] endpoints = encodeEndpoints(localParameters, remoteParameters);

        ChannelOpenConfirmation confirmation =
            channelManager.openChannel(new ChannelOpen(channelType, channelSequence,
                                                       initialWindowSize, maxPacketSize,
                                                       endpoints));

        return new Connector2(
		channelType,
		channelSequence,
            initialWindowSize,
		maxPacketSize,
		confirmation.getSenderChannel(),
		confirmation.getInitialWindowSize(),
		confirmation.getMaxPacketSize());
    }

    /**
     * Layout is the local host bytes, length-prefixed and encoded with the charset in strings[1],
     * then the local port as UInt32, then the remote host and remote port the same way.
     * openFromData depends on this exact order.
     */
    protected static byte[] encodeEndpoints(
        ConnectionParameters localParameters,
        ConnectionParameters remoteParameters) throws IOException
    {
        ByteArrayOutputStream endpoints = new ByteArrayOutputStream();

        LengthPrefixedIO.writeBytes(localParameters.getHost().getBytes(strings[1]), endpoints);
        UInt32.writeInt(localParameters.getPort(), endpoints);
        LengthPrefixedIO.writeBytes(remoteParameters.getHost().getBytes(strings[1]), endpoints);
        UInt32.writeInt(remoteParameters.getPort(), endpoints);

        return endpoints.toByteArray();
    }

    /**
     * Protected so instances come from the factory methods, which validate the arguments and set
     * up the connector first.
     */
    protected ChannelOpen2(Connector2 connector,
                         ConnectionParameters localParams,
                         ConnectionParameters remoteParams,
                         ChannelManager channelManager) {
        super(connector, channelManager);
        this.localParams = localParams;
        this.remoteParams = remoteParams;
    }

    /**
     * Returns local host associated with connection.
     * @return local host associated with connection.
     */
    public String getLocalHost() {
        return localParams.getHost();
    }

    /**
     * Returns local port associated with connection.
     * @return local port associated with connection.
     */
    public int getLocalPort() {
        return localParams.getPort();
    }

    /**
     * Returns remote host associated with connection.
     * @return remote host associated with connection.
     */
    public String getRemoteHost() {
        return remoteParams.getHost();
    }

    /**
     * Returns remote port associated with connection.
     * @return remote port associated with connection.
     */
    public int getRemotePort() {
        return remoteParams.getPort();
    }

	/**
	 * Returns the string's chars as a new array; when the string is exactly one char long, that
	 * char is first XORed with 0x7c.
	 */
	private static char[] toCharArrayDecoded(String stringToEncode) {
		char chars[] = stringToEncode.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x7c);
		return chars;

	}

	/**
	 * Changes the given array in place, XORing char i with char i % 5 of a fixed five-char key,
	 * and returns the interned result.
	 */
	private static String xorDecode(char encodedChars[]) {
		char decodedChars[] = encodedChars;
		for (int i = 0, len = decodedChars.length; len > i; ++i)
			decodedChars[i] = (char) (decodedChars[i] ^ (char) "\120\3\11\160\174".charAt(i % 5));

		return new String(decodedChars).intern();
	}
	
	static {
		// Runs once when the class loads, before open or openFromData can read any entry.
		strings = new String[] {
				xorDecode(toCharArrayDecoded("")),
				xorDecode(toCharArrayDecoded("")), 
				xorDecode(toCharArrayDecoded("") )};
	}
}
