/*
 * Routes channel-open commands and channel requests to handlers registered by alias. accepts binds
 * this object on a session for FixedRangeCommand and BinaryCommand2. onDataPacket opens a
 * MultiplexedConnection, tags it as active and announces it. handleStatus finds the connection for
 * a request and, only if it is tagged active and not yet dispatched, looks up the handler named by
 * the request text. A handler that accepts gets a new ConnectionContext, which runs as a
 * SessionTask on the executor after account, group and file system details are copied across. The
 * handlers map is shared between registration and dispatch.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.AccountNotifyEvent;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.FileSystemEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.GroupNotifyEvent;
import com.elrorio.inet.vfs.VfsEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HandlerRegistry3 implements ConnectionFilter, RangeCommandHandler, StatusEventHandler8 {

    /**
     * Defaults for the maxSize and maxCount limits that every MultiplexedConnection created here
     * is given.
     */
    public static final int DEFAULT_MAX_SIZE = 32368;
    public static final int DEFAULT_MAX_COUNT = 32368;

    protected static final String ACTIVE_VALUE = decodeString(toXorChars(""));
    protected static final String ATTR_DISPATCHED = decodeString(toXorChars(""));

    /**
     * Both limits are asserted greater than zero in the constructor and passed unchanged to each
     * new connection.
     */
    protected final long maxSize;
    protected final long maxCount;

    protected final Map handlers;
    protected final TaskExecutor executor;

    public HandlerRegistry3(long maxSize, long maxCount) {
        Assert.greater(maxSize, 0L, MESSAGES[4]);
        this.maxSize = maxSize;
        Assert.greater(maxCount, 0L, MESSAGES[3]);
        this.maxCount = maxCount;
        handlers = new HashMap();
        executor = new MultiThreadedExecutor(true);
    }

    public HandlerRegistry3() {
        this(DEFAULT_MAX_SIZE, DEFAULT_MAX_COUNT);
    }

    public void register(String alias, ConnectionFilter handler) {
        Assert.notNull(alias);
        Assert.notNull(handler);
        // A second registration under the same alias replaces the earlier handler.
        handlers.put(alias, handler);
    }

    public void unregister(String alias) {
        // Removing an alias that is not registered does nothing.
        handlers.remove(alias);
    }

    public ConnectionFilter lookup(String alias) {
        return (ConnectionFilter)handlers.get(alias);
    }

    public String[] getKeys() {
        Collection c = handlers.keySet();
        // Returns a new array of the aliases at the time of the call, in HashMap order.
        return (String[])c.toArray(new String[c.size()]);
    }

    /**
     * Always returns true; its effect is binding the command handlers on the session.
     */
    public boolean accepts(ClientSessionContext context) {
        bindHandlers(context);
        return true;
    }

    public void onDataPacket(FixedRangeCommand command) {
        ClientSessionContext session = command.getSession();
        // Obtains the local channel id for the new connection by completing a LongValueEvent on
        // the session.
        long channelId = new LongValueEvent(session).complete().getValue();
        MultiplexedConnection connection = new MultiplexedConnection(session, channelId, command.getId(),
                maxSize, command.getStart(), maxCount, command.getLength(), false);
        // This tag is what handleStatus checks later, so a connection not opened through this
        // method is never dispatched.
        connection.setAttribute(MESSAGES[0], ACTIVE_VALUE);
        try {
            new ResponseEvent(session, connection).dispatch();
            new ChannelOpenRequest(session, connection.getPeerId(), connection.getChannelId(), connection.getSendWindow(),
                    connection.getReadBufferSize(), new byte[0]).send();
        } catch(HandleException e) {
            // On a HandleException, the peer receives a failure reply with code 4 for the command
            // id, and the connection is destroyed so it does not linger unconfirmed.
            new KeyDataEvent2(session, command.getId(), 4L, MESSAGES[2], MESSAGES[1]).send();
            connection.destroy();
        } finally {
            // Marks the command handled whether the open succeeded or failed.
            command.setHandled();
        }
    }

    public void handleStatus(BinaryCommand2 command) {
        ClientSessionContext session = command.getSession();
        try {
            MultiplexedConnection connection = new RequestResult(session, command.getTime()).waitForResponse().getResponse();
            // Skips connections that are not tagged active or that already have a dispatched
            // handler, so a second request on the same channel is refused rather than run twice.
            if(!ACTIVE_VALUE.equals(connection.getAttribute(MESSAGES[0])) || connection.getAttribute(ATTR_DISPATCHED) != null) {
                if(command.isFlagged()) {
                    new LongValueEvent2(session, connection.getPeerId()).send();
                }
                return;
            }
            // Example: the request text "foo" with no handler registered under "foo" makes
            // dispatch return false, and if the command is flagged a LongValueEvent2 is sent.
            boolean dispatched = dispatch(session, command.getDataString(), connection);
            if(command.isFlagged()) {
                (dispatched ? new Result(session, connection.getPeerId()) : new LongValueEvent2(session, connection.getPeerId())).send();
            }
        } catch(HandleException e) {
            // A HandleException, for instance when the connection lookup fails, gets a SizeEvent
            // reply for the command's time value, but only when the command asks for a reply.
            if(command.isFlagged()) {
                new SizeEvent(session, command.getTime()).send();
            }
        } finally {
            command.setHandled();
        }
    }

    protected void bindHandlers(ClientSessionContext session) {
        session.bind(FixedRangeCommand.class, this);
        session.bind(BinaryCommand2.class, this);
    }

    /**
     * Returns false when the alias is unknown or its handler refuses the context; on success it
     * queues the task and then marks the connection as dispatched.
     */
    protected boolean dispatch(ClientSessionContext session, String alias, MultiplexedConnection connection) {
        ConnectionFilter handler = (ConnectionFilter)handlers.get(alias);
        if(handler == null) {
            return false;
        }
        // The new context wraps the session's enclosed context together with the multiplexed
        // connection.
        ConnectionContext connContext = new ConnectionContext(session.getEnclosedContext(), connection, true);
        if(handler.accepts(connContext)) {
            // Account details are copied before the task is queued, so the task starts with them
            // already set on its context.
            copyAccountInfo(session, connContext);
            executor.addTask(new SessionTask(connContext));
            connection.setAttribute(ATTR_DISPATCHED, Boolean.TRUE);
            return true;
        }
        return false;
    }

    /**
     * The account is always forwarded, but group and file system only when present. Any exception
     * is swallowed, so the copy can be partial while dispatch still proceeds.
     */
    protected void copyAccountInfo(ClientSessionContext source, ClientSessionContext target) {
        try {
            Account account = new AccountEvent(source).dispatch().getAccount();
            new AccountNotifyEvent(target, account).dispatch();
            Group group = new GroupEvent(source).dispatch().getGroup();
            if(group != null) {
                new GroupNotifyEvent(target, group).dispatch();
            }
            FileSystem system = new FileSystemEvent(source).dispatch().getFileSystem();
            if(system != null) {
                new VfsEvent2(target, system).dispatch();
            }
        } catch(Exception e) { }
    }

    private static final String[] MESSAGES = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if(a.length == 1) {
            a[0] ^= 62;
        }
        return a;
    }

    // XOR-decodes an obfuscated string constant with a five-byte rolling key
    private static String decodeString(char[] c) {
        for(int i = 0, l = c.length; i < l; i++) {
            char b = c[i];
            switch(i % 5) {
            case 0:
                b ^= 118;
                break;
            case 1:
                b ^= 5;
                break;
            case 2:
                b ^= 114;
                break;
            case 3:
                b ^= 69;
                break;
            default:
                b ^= 62;
                break;
            }
            c[i] = b;
        }
        return new String(c).intern();
    }

}
