package com.elrorio.inet.mft.common;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The server keeps its domains in its event context: each domain made there answers the context's
 * queries and lookups, tells its services when it starts and stops, and leaves the context when destroyed.
 */
public class DomainTest {

    private final EventContext server = new CommonEventContext("server");
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void domainsOfTheServerAreFoundUntilDestroyed() {
        Domain sales = new Domain(server, "sales", "Sales");
        Domain staff = new Domain(server, "staff", "Staff");
        server.bind(DomainDestroyedEvent.class, new DomainDestroyedHandler() {
            public void handle(DomainDestroyedEvent event) {
                heard.add("destroyed " + event.getDomain().getName());
            }
        });

        assertArrayEquals(new Domain[] {sales, staff}, new DomainsQueryEvent(server).dispatch().getDomains());
        assertSame(staff, new DomainLookupEvent(server, "staff").dispatch().getDomain());
        assertNull(new DomainLookupEvent(server, "none").dispatch().getDomain());

        sales.destroy();
        assertArrayEquals(new Domain[] {staff}, new DomainsQueryEvent(server).dispatch().getDomains());
        assertNull(new DomainLookupEvent(server, "sales").dispatch().getDomain());
        assertEquals("[destroyed sales]", heard.toString());
    }

    @Test
    public void startAndStopReachTheDomainsServicesOnce() {
        Domain domain = new Domain(server, "sales", "Sales");
        domain.bind(DomainStartedEvent.class, new DomainStartedHandler() {
            public void handle(DomainStartedEvent event) {
                heard.add("started " + event.getDomainName());
            }
        });
        domain.bind(DomainStoppedEvent.class, new DomainStoppedHandler() {
            public void handle(DomainStoppedEvent event) {
                heard.add("stopped " + event.getDomainName());
            }
        });

        domain.start();
        domain.start();
        domain.destroy();
        domain.stop();
        assertEquals("[started sales, stopped sales]", heard.toString());
    }
}
