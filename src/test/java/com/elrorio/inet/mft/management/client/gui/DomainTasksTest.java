package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.client.console.ConsoleClientTest.ServerLink;
import com.elrorio.util.event.CommonEventContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin window's domain list is the server's (as its reload loads it), and a domain it deletes leaves the server;
 * the window's own tasks talk to the server's domain handlers through a {@link ServerLink}.
 */
public class DomainTasksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheServersDomainsAndDeletesOne() throws Throwable {
        CommonEventContext window = new CommonEventContext();
        ServerLink link = new ServerLink(folder.newFolder("domains"), window);
        new Domain(link.server, "sales", "");
        assertEquals("sales", new DomainListTask(window).startAndCheck().getDomains()[0].getName());

        new ServiceLookupDialog(window, "sales").execute2();
        assertEquals(0, new DomainListTask(window).startAndCheck().getDomains().length);
    }
}
