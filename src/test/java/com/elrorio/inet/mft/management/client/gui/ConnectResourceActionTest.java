package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrorio.inet.mft.management.client.console.ConsoleClientTest.ServerLink;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Testing a resource's connection from the domain's resource list: when the server cannot reach it, the window
 * reports the server's error (and shows no success).
 */
public class ConnectResourceActionTest implements ErrorEvent.Handler {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Throwable> errors = new ArrayList<Throwable>();

    @Test
    public void aResourceTheServerCannotReachIsReportedAsAnError() throws Throwable {
        CommonEventContext window = new CommonEventContext();
        new ServerLink(folder.newFolder("domains"), window);
        window.bind(ErrorEvent.class, this);
        new FtpResourceProcessor(window);
        ResourceTableModel resources = new ResourceTableModel(window);
        resources.setDescriptors(new ResourceDescriptor[]{new FtpResourceDescriptor()});
        JTable table = new JTable(resources);
        table.setModel(new TableSorter(resources, table.getTableHeader()));
        table.setRowSelectionInterval(0, 0);

        new ConnectResourceAction(window, table, resources).actionPerformed(null);
        assertEquals(1, errors.size());
        assertFalse(errors.get(0).toString(), errors.get(0) instanceof HeadlessException);
    }

    public void handle(ErrorEvent event) {
        errors.add(event.getError());
    }
}
