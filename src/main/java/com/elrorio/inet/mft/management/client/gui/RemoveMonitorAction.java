/*
 * Action that removes the directory monitor selected in a sorted table. It maps the selected view
 * row to the underlying model row and asks the user to confirm, showing the monitor's name. It
 * then runs a ConnectTask2 for the host and that name, and only if that call returns does it
 * remove the row from the DirectoryMonitorTableModel. Any Throwable from the task is reported as
 * an ErrorEvent and leaves the model unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveMonitorAction extends ContextAction {

    private static final String name;
    private static final String description;
    /**
     * Title and message for the confirmation prompt; the monitor's name is passed to show along
     * with them.
     */
    private static final String confirmTitle = decode(prepare(""));
    private static final String confirmMessage = decode(prepare(""));

    private final JTable table;
    /**
     * Kept separately from table.getModel(), which is cast to TableSorter. Lookups and removal by
     * model index go through this field.
     */
    private final DirectoryMonitorTableModel model;
    /**
     * Passed to every ConnectTask2 this action creates, so each instance serves a single host.
     */
    private final String host;

    static {
        description = decode(prepare(""));
        name = decode(prepare(""));
    }

    public RemoveMonitorAction(EventContext context, String host, JTable table, DirectoryMonitorTableModel model) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
        Assert.notNull(host);
        this.host = host;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }

        // After a sort, the visible row number differs from the model row. For example, view row 0
        // may be model row 3, and modelIndex returns that 3. The cast requires the table's model
        // to be a TableSorter.
        row = ((TableSorter)table.getModel()).modelIndex(row);
        DirectoryMonitor monitor = model.getMonitor(row);

        // If the user declines, the method returns before any task runs.
        if (!confirmRemoval(monitor)) {
            return;
        }

        try {
            new ConnectTask2(context, host, monitor.getName()).execute16();
            // Runs only if execute16 returned without throwing, so a row is removed only after its
            // task completes.
            model.removeMonitor(row);
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    /**
     * Returns true only when the user accepts the Confirmation.
     */
    private boolean confirmRemoval(DirectoryMonitor monitor) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(monitor.getName());
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Only a one-character string gets this extra XOR before decode runs.
            cs[0] ^= 0x4b;
        }
        return cs;
    }

    // Unmasks a scrambled string constant.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles through five values, selected by position mod 5.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 75;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
