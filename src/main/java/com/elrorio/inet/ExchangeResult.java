/*
 * Wraps an active or passive socket Connector for one client session and ties its lifetime to that
 * session. Construction binds the object for SessionEvent2 on the session. A matching event calls
 * close, which closes the connector, returns a passive port to its PortRange and unbinds.
 * openConnection opens through the wrapped connector and copies the connector's timeout onto the
 * new Connection.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class ExchangeResult
	implements Connector, RequestEventHandler2
{

	//~ Instance fields ////////////////////////////////////////////////////////

	private final ClientSessionContext connection;
	private final Connector connector;

	private final PortRange portRange;

	//~ Static initializers/constructors ///////////////////////////////////////

	public static ExchangeResult createActive(ClientSessionContext aContext,
		String anAddress, int aPort, Integer aPortFrom, Integer aPortTo)
        throws IOException
	{
		return createActive(aContext, InetAddress.getByName(anAddress), aPort,
			aPortFrom, aPortTo);
	}

	public static ExchangeResult createActive(ClientSessionContext aContext,
		InetAddress anAddress, int aPort, Integer aPortFrom, Integer aPortTo)
        throws IOException
	{
		// The local side binds to the control connection's address and to its local port minus
		// one, e.g. local port 2021 gives 2020.
		return new ExchangeResult(aContext,
			new ActiveSocketConnector(anAddress, aPort,
								   InetAddress.getByName(aContext.getConnection().getLocalAddress()),
								   aContext.getConnection().getLocalPort() - 1,
								   0L, aPortFrom, aPortTo),
			null);
	}

	public static ExchangeResult createPassive(ClientSessionContext aContext,
		String anInterface, PortRange aPortRange, Integer aPortFrom,
		Integer aPortTo)
        throws IOException, PortRange.AllocationException
	{
		// Without a range the port is 0, and close then has no range to release it to.
		int port = (aPortRange != null) ? aPortRange.allocatePort() : 0;

		return new ExchangeResult(aContext, new PassiveSocketConnector(anInterface,
																port, aPortFrom, aPortTo),
			aPortRange);
	}

	private ExchangeResult(ClientSessionContext aContext, Connector aResult,
		PortRange aPortRange)
	{
		Assert.notNull(aContext);
		connection = aContext;

		Assert.notNull(aResult);
		connector = aResult;

		portRange = aPortRange;

		connection.bind(SessionEvent2.class, this);
	}

	//~ Methods ////////////////////////////////////////////////////////////////

	public boolean isPassive()
	{
		return connector instanceof PassiveSocketConnector;
	}

	public String getAddress()
	{
		return connector.getAddress();
	}

	public int getPort()
	{
		return connector.getPort();
	}

	public long getTimeout() throws IOException
    {
		return connector.getTimeout();
	}

	public void setTimeout(long aTimeout)
        throws IOException
    {
		connector.setTimeout(aTimeout);
	}

	public Connection openConnection()
        throws IOException
    {
		Connection result = connector.openConnection();
		result.setTimeout(connector.getTimeout());

		return result;
	}

	public void handle(SessionEvent2 anEvent)
	{
		// Only an event for the owning session closes this connector.
		if(connection != anEvent.getContext())
		{
			return;
		}

		close();
	}

	public void close()
	{
		// The port is read before the connector is closed so it can be returned to the range
		// afterwards.
		int port = connector.getPort();
		connector.close();

		if(portRange != null)
		{
			portRange.releasePort(port);
		}

		// Whether close is called directly or from handle, the binding made in the constructor is
		// removed here.
		connection.unbind(SessionEvent2.class, this);
	}
}
