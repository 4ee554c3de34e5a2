package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * A domain's directory monitors start with the domain and tell it of each file that comes
 * into their folder.
 */
public class DirectoryMonitorManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startedDomainHearsOfFilesAddedToAMonitoredFolder() throws Exception {
        Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");
        final DirectoryMonitor inbox = new DirectoryMonitor("inbox", folder.getRoot().getPath(), 20L,
            true, false, false, false, null, null, "admin");
        new DirectoryMonitorManager(domain, new DirectoryMonitorsProvider() {
            public DirectoryMonitor[] getMonitors() {
                return new DirectoryMonitor[] {inbox};
            }
        });
        final BlockingQueue<String> added = new LinkedBlockingQueue<String>();
        domain.bind(DirectoryMonitorFileAddedEvent.class, new DirectoryMonitorFileAddedEventHandler() {
            public void handle(DirectoryMonitorFileAddedEvent event) {
                added.add(event.getMonitorName() + ":" + event.getName());
            }
        });

        domain.start();
        File order = folder.newFile("order.csv");
        order.setLastModified(System.currentTimeMillis() - 1000);

        assertEquals("inbox:order.csv", added.poll(5, TimeUnit.SECONDS));
        domain.stop();
    }
}
