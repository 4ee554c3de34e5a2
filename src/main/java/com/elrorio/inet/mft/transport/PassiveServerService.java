/*
 * Runs a listening service for one host and port within a domain, driven by the domain's start and
 * stop events. The constructor validates the definition, creates the session handler against a
 * private event context, and binds the service for DomainStartedEvent and DomainStoppedEvent. On
 * start, it opens a PassiveSocketConnector, runs a ConnectionHandlerTask on a daemon thread, and
 * reports the outcome with a ServiceStartEvent. On stop, it cancels that task, fires a NotifyEvent
 * on the private context and reports a ServiceStopEvent. The connectionTask field, accessed only
 * from synchronized handlers, decides whether a start or stop has any effect.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.ftpsession.FtpSessionHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedHandler;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;

public class PassiveServerService
        extends DomainService
        implements
        DomainStartedHandler,
        DomainStoppedHandler
{
    /**
     * Private context shared by the handler created in the constructor and by the connection task.
     * It is separate from the inherited domain context, which carries the service start and stop
     * events.
     */
    private final EventContext eventContext = new CommonEventContext();
	private final String host;
	private final int port;
	private final String label;

	private final FtpSessionHandler handler;
	/**
	 * Non-null only while the service is listening. The start and stop handlers check it so that
	 * repeated events are ignored.
	 */
	private ConnectionTask connectionTask;

    public static boolean reentrancyFlag;
    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public PassiveServerService(Domain domain, final ServiceDefinition definition) {
        super(domain);
        final boolean b = reentrancyFlag;
		host = definition.getHost();
		Assert.notNull( host );
		
		port = definition.getPort();
		// The port must lie in 1..65535 inclusive, so 0 or 65536 fails the assertion, with
		// messages[4] as its text.
		Assert.inRangeInclusive(port, 1L, 65535L, messages[4]);
		
		label = definition.getLabel();
		
		// The handler is created once, here, against the private event context; configure later
		// hands the same object out.
		handler = definition.createHandler(eventContext);
		Assert.notNull( handler );
		
		logger2.log(Level.INFO, messages[3] + context);
		
		bindEvents();
        if (b)
            AbstractEvent.toggled = !AbstractEvent.toggled;
	}


    @Override
	public boolean isStarted() {
		return false;
	}

    @Override
	public void dispose() {
	}
	
    /**
	 * Configure this device
	 * 
	 * @param configurator configurator
	 */
	public void configure( final ServiceConfigurator configurator ) {
        final boolean b = reentrancyFlag;
        // Hands out the values fixed at construction; nothing is re-read from the definition.
        configurator.setHost( host );
		configurator.setPort( port );
		configurator.setLabel( label );
		configurator.setHandler( handler );
        if (AbstractEvent.toggled)
            reentrancyFlag = !b;
    }
	
	/**
	 * Start the passive connector and create the connection task to handle incoming connections
	 * 
	 * @param event event
	 */
    public synchronized void handle(final DomainStartedEvent event)
	{
		// A second DomainStartedEvent while the service is running returns here, so at most one
		// connector and thread exist at a time.
		if( connectionTask != null )
		{
			return;
		}
		
		// The two nulls go where PortRangePassiveServerService passes its minPort and maxPort.
		try
		{
			// create the connector with passive connection
			final PassiveSocketConnector connector = new PassiveSocketConnector(host, port, null, null);
			
			// create the connection task
			connectionTask = new ConnectionHandlerTask(connector, eventContext, new MultiThreadedExecutor(true));
			
			// create the task thread, make sure it's daemonized
			final Thread task = new Thread(connectionTask);
			// Daemon status means a running listener does not by itself keep the JVM alive.
			task.setDaemon(true);
			
			// start the connection task thread
			task.start();
            // A successful start reports the connector's own address rather than the configured
            // host string.
            new ServiceStartEvent(context, toString(),
                    connectionTask.getConnector().getAddress(), port, true).fire();
		} catch( final Throwable t )
		{
			// Any Throwable, errors included, is logged and reported as a failed start with the
			// configured host, rather than propagated to the event's sender.
			logger2.log(Level.WARNING, messages[1], t);
            new ServiceStartEvent(context, toString(), host, port, false).fire();
		}
	}

    /**
	 * If the service is started, cancels the connection task which stops the passive connection service
	 * 
	 * @param event event
	 */
    public synchronized void handle(final DomainStoppedEvent event)
    {
		if (connectionTask == null)
        {
			return;
		}
		
		try
		{
			// The address is read before the task is cancelled and the field cleared, so the stop
			// event still names where the service was listening.
			String address = connectionTask.getConnector().getAddress();
			connectionTask.cancel();
			// Clearing the field lets a later DomainStartedEvent start a fresh connector.
			connectionTask = null;

            // The NotifyEvent goes to the private context shared with the handler and task, not to
            // the domain context.
            new NotifyEvent(eventContext).fire();

            new ServiceStopEvent(context, toString(), address, port).fire();
		} catch( final Throwable t ){
            logger2.log(Level.WARNING, messages[2], t);
        }
    }
	  
    /**
	 * Returns the name of this device, built from its host and port
	 * 
	 * @return name
	 */
    @Override
	public String toString()
	{
		return messages[0] + host + "" + port;
	}
	
	
	
    /**
	 * Bind events
	 */
    @Override
	protected synchronized void bindEvents()
	{
		super.bindEvents();
		
		// Registers on the domain context, so domain start and stop events reach the synchronized
		// handlers above.
		context.bind( DomainStartedEvent.class, this );
		context.bind( DomainStoppedEvent.class, this );
	}
	
	
    /**
	 * Unbind events
	 */
    @Override
	protected synchronized void unbindEvents()
	{
		// Reverses bindEvents: this class's bindings are removed first, then the superclass's.
		context.unbind( DomainStartedEvent.class, this );
		context.unbind( DomainStoppedEvent.class, this );
		super.unbindEvents();
	}


    /**
     * Returns the string's chars as a new array. Only a one-character string has its char XORed
     * with 80 first.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 80;
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] cs) {
        // Each char is XORed with one of five keys chosen by index mod 5. For example, index 6
        // gives 6 % 5 = 1, so key 108.
        for (int i = 0, csLength = cs.length; i < csLength; i++) {
            char c = cs[i];
            int k;
            switch (i % 5) {
                case 0:
                    k = 34;
                    break;
                case 1:
                    k = 108;
                    break;
                case 2:
                    k = 39;
                    break;
                case 3:
                    k = 82;
                    break;
                default:
                    k = 80;
            }
            cs[i] = (char) (c ^ k);
        }
        return new String(cs).intern();
    }
}
