package com.elrorio.inet.transfer;

import com.elrorio.inet.Connection2;
import com.elrorio.inet.Connector3;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

public class SocketConnection2 implements Connection {
	private Connector3 socket;
	private Connection2 channel;
	private boolean ownsSocket;

	public SocketConnection2(Connector3 socket, Connection2 channel, boolean ownsSocket) {
		super();

		Assert.notNull(socket);
		Assert.notNull(channel);

		this.socket = socket;
		this.channel = channel;
		this.ownsSocket = ownsSocket;

	}

	public String getRemoteAddress() {
		return this.socket.getTransport().getSocket().getInetAddress().getHostAddress();
	}

	public int getRemotePort() {
		return this.socket.getTransport().getSocket().getPort();
	}

	public String getLocalAddress() {
		return this.socket.getTransport().getSocket().getLocalAddress().getHostAddress();
	}

	public int getLocalPort() {
		return this.socket.getTransport().getSocket().getLocalPort();
	}

	public long getTimeout() throws java.io.IOException {
		return this.socket.getTransport().getSocket().getSoTimeout();
	}

	public void setTimeout(long timeout) throws java.io.IOException {
		this.socket.getTransport().getSocket().setSoTimeout((int)timeout);
	}

	public java.io.InputStream getInputStream() throws java.io.IOException {
		return this.channel.getInputStream();
	}

	public java.io.OutputStream getOutputStream() throws java.io.IOException {
		return this.channel.getOutputStream();
	}

	public boolean isClosed() {
		return this.channel.isClosed();
	}

	public Connector3 getSocket() {
		return this.socket;
	}

	public Connection2 getChannel() {
		return this.channel;
	}

	public boolean isOwnsSocket() {
		return this.ownsSocket;
	}

	public void close() {
		this.channel.close();
		if (this.ownsSocket) {
			this.socket.close();
		}
	}

	
}
