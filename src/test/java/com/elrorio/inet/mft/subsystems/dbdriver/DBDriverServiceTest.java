package com.elrorio.inet.mft.subsystems.dbdriver;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.server.StringArrayEvent2;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * An administrator sets the database drivers over a management session: a driver class that loads is kept and
 * stored and the server's services see it; one that does not load is refused and the stored list stays.
 */
public class DBDriverServiceTest {

    private final List<Collection<String>> stored = new ArrayList<Collection<String>>();
    private final List<NamedEvent> answers = new ArrayList<NamedEvent>();

    @Test
    public void driversThatLoadAreKeptOthersRefused() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        new DBDriverService(new DataFile<Collection<String>>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return true; }
            public void write(Collection<String> data) { stored.add(new ArrayList<String>(data)); }
            public Collection<String> read() { return new ArrayList<String>(Arrays.asList("java.lang.String")); }
        }).start(server);
        ClientSessionContext session = new ConnectionContext(server, new ConsoleConnection(), false);
        session.bind(ServiceEvent.class, new ExchangeEventHandler() {
            public void handle(ServiceEvent event) {
                answers.add(event.getTarget());
                event.setHandled();
            }
        });
        new PayloadEvent2(server, session).fire();

        new SetDBDriversMsg(session, 1, new String[] {"java.lang.String", "java.util.ArrayList"}).dispatch();
        new SetDBDriversMsg(session, 2, new String[] {"org.example.NoSuchDriver"}).dispatch();
        new GetDBDriversMsg(session, 3).dispatch();

        assertEquals(OkMsg.class, answers.get(0).getClass());
        assertEquals(2, ((ErrorMsg) answers.get(1)).getId());
        assertEquals("[java.lang.String, java.util.ArrayList]",
            Arrays.toString(((DBDriversMsg) answers.get(2)).getDrivers()));
        assertEquals("[[java.lang.String, java.util.ArrayList], [java.lang.String, java.util.ArrayList]]",
            stored.toString());
        assertEquals("[java.lang.String, java.util.ArrayList]",
            Arrays.toString(new StringArrayEvent2(server).dispatch().getValues()));
    }
}
