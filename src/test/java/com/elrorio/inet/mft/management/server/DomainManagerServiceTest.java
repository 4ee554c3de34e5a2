package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An administrator starts a domain by name over a management session: the domain starts and the
 * answer is OK; a name no domain has is answered with the not-found error for the same message id.
 */
public class DomainManagerServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CommonEventContext server = new CommonEventContext("server");
    private final ClientSessionContext session = new ConnectionContext(server, new ConsoleConnection(), false);
    private final List<NamedEvent> answers = new ArrayList<NamedEvent>();

    @Before
    public void openSession() throws Exception {
        File root = folder.newFolder("domains");
        new DomainManagerService(server, root.getPath(), new File(root, "domains.xml").getPath());
        session.bind(ServiceEvent.class, new ExchangeEventHandler() {
            public void handle(ServiceEvent event) {
                answers.add(event.getTarget());
                event.setHandled();
            }
        });
        new PayloadEvent2(server, session).fire();
    }

    @Test
    public void theNamedDomainStarts() throws Exception {
        Domain sales = new Domain(server, "sales", "");
        new StartDomainMsg(session, 5, "sales").dispatch();
        assertTrue(sales.isStarted());
        assertEquals(OkMsg.class, answers.get(0).getClass());
        assertEquals(5, ((OkMsg) answers.get(0)).getId());
    }

    @Test
    public void anUnknownDomainIsAnsweredWithNotFound() throws Exception {
        new StartDomainMsg(session, 6, "nowhere").dispatch();
        ErrorMsg answer = (ErrorMsg) answers.get(0);
        assertEquals(6, answer.getId());
        assertEquals(ManagerService.DOMAIN_NOT_FOUND, answer.getCode());
    }
}
