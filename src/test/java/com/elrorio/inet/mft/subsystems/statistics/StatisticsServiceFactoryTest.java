package com.elrorio.inet.mft.subsystems.statistics;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.server.ManagerService;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** An administrator reads a domain's statistics over a management session; the factory made the domain's service. */
public class StatisticsServiceFactoryTest {

    private final List<NamedEvent> answers = new ArrayList<NamedEvent>();

    @Test
    public void aDomainsStatisticsAreAnswered() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        new StatisticsServiceFactory(server, "statistics", new DataFileFactory() {
            public DataFile create(Object key) {
                throw new UnsupportedOperationException();
            }
        });
        Domain domain = new Domain(server, "main", "");
        new ServiceRequestEvent(server, domain, new StatisticsServiceDescriptor(), new Configuration[0], false).complete();
        ClientSessionContext session = new ConnectionContext(server, new ConsoleConnection(), false);
        session.bind(ServiceEvent.class, new ExchangeEventHandler() {
            public void handle(ServiceEvent event) {
                answers.add(event.getTarget());
                event.setHandled();
            }
        });
        new PayloadEvent2(server, session).fire();

        new UserConnectEvent(domain, new ConsoleConnection()).fire();
        new GetStatisticsMsg(session, 1, "main").dispatch();
        new GetStatisticsMsg(session, 2, "elsewhere").dispatch();

        assertEquals(1, ((StatisticsMsg) answers.get(0)).getStatistics().getTotalSessions());
        assertEquals(ManagerService.DOMAIN_NOT_FOUND, ((ErrorMsg) answers.get(1)).getCode());
    }
}
