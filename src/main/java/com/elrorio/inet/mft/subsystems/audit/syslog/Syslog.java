/*
 * Sends syslog datagrams over UDP to one server address fixed at construction. Both public log
 * overloads wrap their arguments in a SyslogRecord, stamp it with this machine's host name and let
 * the record format and split itself, calling back into send once per packet. The finally block in
 * send disconnects the socket after every packet, so send reconnects at its start whenever the
 * socket is not connected. destroy disconnects and closes the socket, and finalize calls destroy.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Destroyable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class Syslog implements Destroyable
{
	/**
	 * Largest number of bytes put in one datagram; SyslogRecord splits longer text, and send
	 * truncates anything still above this bound.
	 */
	public static final int MAX_PACKET_LENGTH = 1024;

	private static final String DEFAULT_CHARSET;

	static
	{
		final char[] chars = "".toCharArray();
		if(chars.length == 1) chars[0] ^= 0x33;
		for (int i = 0, n = chars.length; n > i; ++i)
		{
			chars[i] ^= new char[] { 61, 68, 34, 122, 51 }[i % 5];
		}
		DEFAULT_CHARSET = new String(chars).intern();
	}

	private final InetSocketAddress serverAddress;

	private final DatagramSocket socket;

	private final String localHostName;

	private final String charset;

	Syslog(String hostName, int port) throws Exception
	{
		this(hostName, port, DEFAULT_CHARSET);
	}

	/**
	 * Reads the local host name once and opens a socket connected to the server; exceptions from
	 * getLocalHost or from socket creation propagate to the caller.
	 */
	Syslog(String hostName, int port, String charset)
		throws Exception
	{
		this.serverAddress = new InetSocketAddress(hostName, port);
		this.localHostName = InetAddress.getLocalHost().getHostName();
		this.charset = charset;
		this.socket = new DatagramSocket();
		this.socket.connect(serverAddress);
	}

	public String getHostName()
	{
		return serverAddress.getHostName();
	}

	public int getPort()
	{
		return serverAddress.getPort();
	}

	public void destroy()
	{
		socket.disconnect();
		socket.close();
	}

	public void log(Syslog$Facility facility, Syslog$Severity severity,
		String message) throws Exception
	{
		log(new SyslogRecord(facility, severity, message));
	}

	public void log(Syslog$Facility facility, Syslog$Severity severity,
		String message, String processName) throws Exception
	{
		log(new SyslogRecord(facility, severity, message, processName));
	}

	protected void finalize() throws Throwable
	{
		destroy();

		super.finalize();
	}

	/**
	 * The packet carries no address of its own, so it goes to the connected server. Its length is
	 * clamped: 1500 bytes of data send only the first 1024.
	 */
	protected void send(byte[] data) throws Exception
	{
		if(!socket.isConnected()) socket.connect(serverAddress);
		try
		{
			socket.send(new DatagramPacket(data,
				Math.min(MAX_PACKET_LENGTH, data.length)));
		}
		finally
		{
			socket.disconnect();
		}
	}

	/**
	 * The host name must be set before write, because write formats the header immediately.
	 */
	private void log(SyslogRecord record) throws Exception
	{
		record.setLocalHostName(localHostName);
		record.write(charset, this);
	}

	public static boolean debugFlag;
}
