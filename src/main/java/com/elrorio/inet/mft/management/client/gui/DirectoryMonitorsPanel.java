/*
 * Tab panel listing a domain's directory monitors. It reads the monitors from the domain's
 * DirectoryMonitorServiceDescriptor into a DirectoryMonitorTableModel. A sortable JTable shows
 * them, and the add, edit, remove and run actions all share that model. Edit and remove start
 * disabled, and a selection listener gets this panel through the static accessors at the bottom.
 * getInfo summarizes the row count and total quotas in megabytes. The static counter is read both
 * here and by AddDirectoryMonitorAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public final class DirectoryMonitorsPanel extends NamedItem {

    /**
     * 1024 * 1024. getInfo divides byte totals by this with integer division, so a total of
     * 1,572,864 bytes is shown as 1 MB.
     */
    private static final long BYTES_PER_MEGABYTE = 1048576;
    /**
     * The icon is loaded once per class, from a classpath resource resolved relative to this
     * class.
     */
    private static final Icon icon = new ImageIcon(DirectoryMonitorsPanel.class.getResource(DirectoryMonitorsPanel.getString(DirectoryMonitorsPanel.stringToChars(""))), "");

    private final DirectoryMonitorTableModel monitorModel;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    private final Action toggleAction;
    public static int counter;
    private static final String[] strings;

    static {
        strings = new String[]{DirectoryMonitorsPanel.getString(DirectoryMonitorsPanel.stringToChars("")), DirectoryMonitorsPanel.getString(DirectoryMonitorsPanel.stringToChars("")), DirectoryMonitorsPanel.getString(DirectoryMonitorsPanel.stringToChars("")), DirectoryMonitorsPanel.getString(DirectoryMonitorsPanel.stringToChars(""))};
    }

    public DirectoryMonitorsPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());

        int tmp = counter;

        // When the domain has no monitor service, the model starts from an empty array rather than
        // null.
        monitorModel = new DirectoryMonitorTableModel(this.context, getMonitors(descriptor));
        table = new JTable();

        // Add, edit and remove receive the same model instance, and edit and remove also receive
        // the table, so changes made by one action are visible to the others.
        addAction = new AddDirectoryMonitorAction(this.context, descriptor.getName(), monitorModel);
        editAction = new EditMonitorAction(this.context, descriptor.getName(), table, monitorModel);
        removeAction = new RemoveMonitorAction(this.context, descriptor.getName(), table, monitorModel);

        removeAction.setEnabled(false);
        // The run action uses the name field inherited from NamedItem, set by the super call from
        // the descriptor's name.
        toggleAction = new RunTaskAction(this.context, name, monitorModel);

        new Informer(this).registerComponent(table);

        // configureTable must run before addTabs, because createTablePanel wraps the table in a
        // scroll pane and the columns must already have their widths and renderers.
        configureTable();
        addTabs();
        // Edit and remove stay disabled until a row is selected, since both work on the selected
        // row.
        disableActions();
        if (AbstractEvent.toggled) {
            ++tmp;
            counter = tmp;
        }
    }

    @Override
    public String getInfo() {
        int tmp = counter;
        int rowCount = monitorModel.getRowCount();
        // With no rows there is no summary, and null is returned instead of a string with zeros.
        if (rowCount == 0) {
            return null;
        }

        // Totals are kept in longs so that the sum of quotas does not overflow; monitors without a
        // quota add nothing. For example, quotas of 2,097,152 and 3,145,728 bytes give 5 MB.
        long quotaCurrent = 0;
        long quotaValue = 0;

        DirectoryMonitor[] monitors = monitorModel.getMonitors();
        for (int i = 0; i < monitors.length; i++) {
            DirectoryQuota quota = (monitors[i]).getQuota();
            if (quota != null) {
                quotaCurrent += quota.getCurrentValue();
                quotaValue += quota.getValue();
            }
            if (tmp != 0) {
                break;
            }
        }

        // strings[0] is a format filled with the row count, the used megabytes and the limit
        // megabytes, in that order.
        return new StringResource(
                context,
                strings[0],
                new Object[]{
                        new Integer(rowCount),
                        new Long(quotaCurrent / BYTES_PER_MEGABYTE),
                        new Long(quotaValue / BYTES_PER_MEGABYTE)
                }
        ).toString();
    }

    /**
     * The popup reuses the panel's actions, so its items are enabled or disabled along with the
     * buttons; the run action is not offered here.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem addItem = new JMenuItem(addAction);
        // Menu item fonts are set to plain style, keeping the size and family of the default font.
        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));

        popupMenu.add(addItem);

        JMenuItem editItem = new JMenuItem(editAction);
        editItem.setFont(editItem.getFont().deriveFont(Font.PLAIN));

        popupMenu.add(editItem);

        JMenuItem removeItem = new JMenuItem(removeAction);
        removeItem.setFont(removeItem.getFont().deriveFont(Font.PLAIN));

        popupMenu.add(removeItem);

        popupMenu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // The same string is the tab title, via addTabs, and the text from getText.
        return strings[3];
    }

    private void configureTable() {
        // Single selection matches the edit and remove actions, which handle one monitor at a
        // time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));

        // Column reordering is off, so the index-based widths and renderers below stay attached to
        // the same columns.
        table.getTableHeader().setReorderingAllowed(false);
        // The table shows a TableSorter wrapped around the model, so view row order can differ
        // from model row order.
        table.setModel(new TableSorter(monitorModel, table.getTableHeader()));

        TableColumnModel columnModel = table.getColumnModel();

        // Columns 0 through 7 are addressed by index, so the model must expose at least eight
        // columns, or getColumn throws. Only the first two get tooltip renderers.
        columnModel.getColumn(0).setMinWidth(15);
        columnModel.getColumn(0).setPreferredWidth(15);
        columnModel.getColumn(0).setCellRenderer(new TooltipTableCellRenderer());

        columnModel.getColumn(1).setMinWidth(35);
        columnModel.getColumn(1).setPreferredWidth(35);
        columnModel.getColumn(1).setCellRenderer(new TooltipTableCellRenderer());

        columnModel.getColumn(2).setMinWidth(10);
        columnModel.getColumn(2).setPreferredWidth(10);

        columnModel.getColumn(3).setMinWidth(10);
        columnModel.getColumn(3).setPreferredWidth(10);

        columnModel.getColumn(4).setMinWidth(5);
        columnModel.getColumn(4).setPreferredWidth(5);

        columnModel.getColumn(5).setMinWidth(5);
        columnModel.getColumn(5).setPreferredWidth(5);

        columnModel.getColumn(6).setMinWidth(5);
        columnModel.getColumn(6).setPreferredWidth(5);

        columnModel.getColumn(7).setMinWidth(5);
        columnModel.getColumn(7).setPreferredWidth(5);

        // The listener receives this panel and reaches the table and actions through the static
        // accessors below.
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener3(this));
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(table), strings[2]);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        return tablePanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{new JButton(addAction), new JButton(editAction), new JButton(removeAction)}, 2);
        JPanel runPanel = UITools.createButtonsPanel(new JButton[]{new JButton(toggleAction)}, 0);

        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{runPanel, buttonsPanel}, 17, false);
        // A 12-pixel empty top border separates the buttons from the tabbed table.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private DirectoryMonitor[] getMonitors(DomainDescriptor descriptor) {
        DirectoryMonitorServiceDescriptor serviceDescriptor = (DirectoryMonitorServiceDescriptor)descriptor.findServiceDescriptor(
                DirectoryMonitorServiceDescriptor.class
        );

        // An empty array keeps the model and the getInfo loop free of null checks when the domain
        // has no monitor service.
        return serviceDescriptor != null ? serviceDescriptor.getMonitors() : new DirectoryMonitor[0];
    }

    private void addTabs() {
        tabbedPane.addTab(toString(), createTablePanel());
        add(createButtonPanel(), strings[1]);
    }

    private void disableActions() {
        editAction.setEnabled(false);
        removeAction.setEnabled(false);
    }

    /**
     * These package-level accessors let helper classes, such as the selection listener, reach
     * private fields.
     */
    static JTable getTable(DirectoryMonitorsPanel panel) {
        return panel.table;
    }

    static Action getEditAction(DirectoryMonitorsPanel panel) {
        return panel.editAction;
    }

    static Action getRemoveAction(DirectoryMonitorsPanel panel) {
        return panel.removeAction;
    }

    /**
     * A one-character input is XORed with 7, the decoder's fifth-slot key; other lengths pass
     * through.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String getString(char[] chars) {
        // Keys cycle 34, 114, 25, 43, 7 by index mod 5; for example, index 6 gives 6 % 5 = 1, key
        // 114. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 34;
                    break;
                }
                case 1: {
                    key = 114;
                    break;
                }
                case 2: {
                    key = 25;
                    break;
                }
                case 3: {
                    key = 43;
                    break;
                }
                default: {
                    key = 7;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
