package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainLookupEvent;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Logger;

/**
 * Base of the server parts that answer management messages: replies with ok and error messages,
 * finds domains by name and registers message assemblers on a management session. Those that run on
 * their own (failover) start and stop as a service.
 */
public abstract class ManagerService extends AbstractService<EventContext> {

    /** Error code of the reply when the named domain does not exist. */
    public static final String DOMAIN_NOT_FOUND = ServerManagementService.DOMAIN_NOT_FOUND;

    protected final Logger log = Logger.getLogger(ManagerService.class.getName());

    protected ManagerService(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Lets the session read and write the messages of the given assemblers: each is found by its
     * message type (reading) and by its message class (writing).
     */
    public static void registerAssemblers(ClientSessionContext session, ManagerMsgAssembler[] assemblers) {
        for (ManagerMsgAssembler assembler : assemblers) {
            session.setAttribute(Integer.valueOf(assembler.getMessageType()), assembler);
            session.setAttribute(assembler.getMessageClass(), assembler);
        }
    }

    public static void sendOk(ClientSessionContext session, long id) {
        new OkMsg(session, id).send();
    }

    public static void sendError(ClientSessionContext session, long id, String code, String message) {
        new ErrorMsg(session, id, code, message).send();
    }

    public static void sendError(ClientSessionContext session, long id, String code, Throwable cause) {
        sendError(session, id, code, cause.getMessage() != null ? cause.getMessage() : cause.toString());
    }

    public static void sendNotFound(ClientSessionContext session, long id) {
        sendError(session, id, DOMAIN_NOT_FOUND, "");
    }

    protected Domain getDomain(String name) throws DomainNotFoundException {
        Domain domain = new DomainLookupEvent(context, name).dispatch().getDomain();
        if (domain == null) {
            throw new DomainNotFoundException(name);
        }
        return domain;
    }
}
