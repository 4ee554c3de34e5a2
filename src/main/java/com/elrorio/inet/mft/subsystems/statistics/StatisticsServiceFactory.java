/*
 * Creates StatisticsService instances when a service is requested and answers statistics queries
 * from management clients. When a client session arrives as a PayloadEvent2, the factory binds
 * itself for GetStatisticsMsg and registers the message assemblers on that session. Each later
 * GetStatisticsMsg is resolved to a domain, a StatisticsEvent for that domain is fired, and a
 * StatisticsMsg reply carries the statistics read back from it. The constructor binds events
 * immediately, and most handlers are synchronized on the factory.
 */
package com.elrorio.inet.mft.subsystems.statistics;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.DomainNotFoundException;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class StatisticsServiceFactory
        extends AbstractServiceFactory
        implements ConnectionEventHandler3,
        GetStatisticsMsg$Handler {
    /**
     * Assemblers for the request and reply message types, shared by all sessions;
     * handle(PayloadEvent2) installs them through registerAssemblers.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new GetStatisticsMsg$Assembler(),
            new StatisticsMsg$Assembler()
    };

    public StatisticsServiceFactory(EventContext context, String homeDir, DataFileFactory dataFileFactory) {
        super(context, homeDir, dataFileFactory);
        bindEvents();
    }

    /**
     * Descriptors this factory does not support leave the event untouched. Permission is checked
     * before the service is built; a PermissionException becomes an AccessDeniedResponse, and any
     * other Throwable, including one from the StatisticsService constructor, is logged and
     * returned as an ErrorResponse.
     */
    public synchronized void handle(ServiceRequestEvent evt) {
        if (!supports(evt.getDescriptor())) return;
        try {
            requestPermission(evt, StatisticsService.class);
            evt.setService(new StatisticsService(evt.getOwner()));
        } catch (PermissionException peex) {
            evt.setFailure(new AccessDeniedResponse());
        } catch (Throwable err) {
            logger.log(Level.WARNING, texts[1], err);
            evt.setFailure(new ErrorResponse(err));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 evt) {
        if (!supports(evt.getService())) return;
        evt.setDescriptor(new StatisticsServiceDescriptor());
    }

    public synchronized void handle(ServiceLookupRequest evt) {
        denyPermission(evt
                , StatisticsServiceDescriptor.class, StatisticsService.class);
    }

    /**
     * Not synchronized; it only touches the session context from the payload and the static
     * assembler array.
     */
    public void handle(PayloadEvent2 evt) {
        ClientSessionContext cc = evt.getPayload();
        cc.bind(GetStatisticsMsg.class, this);
        registerAssemblers(cc, ASSEMBLERS);
    }

    /**
     * A missing domain yields a not-found reply and any other exception an error reply; the
     * finally block marks the message handled on every path, including those that send an error.
     */
    public synchronized void handle(GetStatisticsMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            // The event returned by fire supplies the statistics placed in the reply.
            StatisticsEvent statisticsEvent = new StatisticsEvent(domain).fire();
            new StatisticsMsg(msg.getSession()
                    , msg.getId(), statisticsEvent.getStatistics()).send();
        } catch (DomainNotFoundException dnfex) {
            sendNotFound(msg.getSession()
                    , msg.getId());
        } catch (Exception err) {
            sendError(msg.getSession()
                    , msg.getId()
                    , texts[0]
                    , err);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(PayloadEvent2.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses exact class equality, not instanceof, so a subclass of StatisticsServiceDescriptor
        // is not supported; the Service overload below follows the same rule.
        return StatisticsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return StatisticsService.class.equals(service.getClass());
    }


    public static boolean bindToggle;

    private static final String[] texts;
    // Decodes the encoded string table once at class initialization.
    static {
        String[] parts = {
                "",
                ""
        };
        // Each entry is rewritten in place by xorChars and then textOf; handle(GetStatisticsMsg)
        // uses entry 0 in its error reply, and handle(ServiceRequestEvent) logs entry 1.
        for(int i = 0; i < parts.length; i++) {
            char[] chars = xorChars(parts[i]);
            String key = textOf(chars);
            parts[i] = key;
        }
        texts = parts;
    }

    private static char[] xorChars(String text) {
        char[] data = text.toCharArray();
        // Only a one-character string gets this extra XOR before textOf; empty and longer strings
        // are left as they are.
        if (data.length == 1) {
            data[0] ^= 0x10;
        }
        return data;
    }

    private static String textOf(char[] buffer) {
        int size = buffer.length;
        for (int i = 0; i < size; i++) {
            final char c = buffer[i];
            int key;
            // The key is chosen by position modulo 5, so the same five keys repeat across the
            // buffer, and an empty buffer returns an empty interned string.
            switch (i % 5) {
                case 0:
                    key = 'E';
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 'p';
                    break;
                case 3:
                    key = 'T';
                    break;
                default:
                    key = 0x10;
                    break;
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
