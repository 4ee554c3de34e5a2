package com.elrorio.inet.transfer;

import com.elrorio.inet.BaseException;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.Connector3;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.IOException;

public class SessionConnector implements Connector {
	private ConnectionFactory factory;
	private ConnectionParameters parameters;
	private com.elrorio.inet.config.Connection2 clientParameters;
	private Transfer handler;
	private Connector3 socket;

	public SessionConnector(ConnectionFactory factory, ConnectionParameters parameters, com.elrorio.inet.config.Connection2 clientParameters, Transfer handler) throws IOException {
		super();

		Assert.notNull(factory);
		Assert.notNull(parameters);
		Assert.notNull(clientParameters);
		Assert.notNull(handler);

		this.factory = factory;
		this.parameters = new ConnectionParameters(parameters);
		this.clientParameters = new com.elrorio.inet.config.Connection2(clientParameters);
		this.handler = handler;
		socket = this.factory.connect(this.parameters, this.clientParameters);

	}

	public ConnectionFactory getFactory() {
		return this.factory;
	}

	public ConnectionParameters getParameters() {
		return new ConnectionParameters(parameters);
	}

	public com.elrorio.inet.config.Connection2 getClientParameters() {
		return new com.elrorio.inet.config.Connection2(clientParameters);
	}

	public Transfer getHandler() {
		return this.handler;
	}

	public void setHandler(Transfer handler) {
		Assert.notNull(handler);
		this.handler = handler;
	}

	public String getAddress() {
		return this.parameters.getHost();
	}

	public int getPort() {
		return this.parameters.getPort();
	}

	public long getTimeout() {
		return this.parameters.getConnectionTimeout();
	}

	public void setTimeout(long timeout) throws IOException {
		this.parameters.setConnectionTimeout((int)timeout);
	}

	public boolean isConnected() {
		return !socket.isClosed();
	}

	public Connection openConnection() throws IOException {
		try {
			handler.connect(socket);
		} catch (BaseException e) {
			throw new IOException(e.getMessage(), e);
		}

		Connection2 channel = handler.getStream();

		return new SocketConnection2(socket, channel, false);
	}

	public void close() {
		socket.close();
	}

	
}
