/*
 * Base class for management messages. Each message carries its session context and a numeric id.
 * send wraps the message in a ServiceEvent and fires it for its session. Subclasses supply the
 * name, the parameter text and the handler dispatch.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.util.event.HandleException;

/**
 * Management Interface Message base class
 */
public abstract class ManagerMsg extends NamedEvent {
    /**
     * Caps how many payload bytes are shown in parameter text.
     */
    protected static final int MAX_RAW_DATA_SIZE = 100;

    protected final long id;
    public static boolean enabled;

    public static long getId(ClientSessionContext csc) {
        return new GetIdRequest(csc).fire().getId();
    }

    ////////////////////////////////////////////////////////////////////////////
    // protected

    protected static int adjustSize(int size) {
        // Example: 250 becomes 100, while 40 stays 40.
        return size < MAX_RAW_DATA_SIZE ? size : MAX_RAW_DATA_SIZE;
    }

    protected ManagerMsg(ClientSessionContext context, long id) {
        super(context);
        this.id = id;
    }

    ////////////////////////////////////////////////////////////////////////////
    // public

    public long getId() {
        return id;
    }

    public void send() {
        try {
            // A HandleException from firing is caught and dropped, so the caller gets no sign of
            // the failure.
            new ServiceEvent(getSession(), this).fire();
        } catch (HandleException skip) {
        }

    }

    /**
     * The default does nothing. Subclasses such as OkMsg override it to cast the handler and call
     * it with the channel.
     */
    public void accept(ManagerMsg$MessageHandler handler, MessageChannel channel)
            throws Exception {
    }
}
