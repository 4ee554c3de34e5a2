/*
 * Shows one domain's resource descriptors in a sortable, single-selection table, with add, edit,
 * remove and refresh actions offered both as buttons and in a popup menu. The constructor reads
 * the descriptors from the domain's resource service descriptor and loads them into one
 * ResourceTableModel. The table (through a TableSorter) and all four actions share that model, so
 * the actions and the table work on the same data. While bound, the panel answers
 * ResourceListEvents carrying its own name with the model's current descriptors; destroy removes
 * that binding. Package-level static accessors let other classes reach the table and three of the
 * actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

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

public final class DomainPanel2 extends NamedItem implements ClientEventHandler {
    private static final Icon icon;
    /**
     * The single model shared by the table sorter, the four actions and the ResourceListEvent
     * answer, so all of them see the same descriptor list.
     */
    private final ResourceTableModel resourceModel;
    private final JTable table;
    private final Action refreshAction;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    private static final String[] strings;

    public DomainPanel2(EventContext context, DomainDescriptor descriptor) {
		super(context, descriptor.getName());
        // The model is created first because every action constructor below receives it.
        this.resourceModel = new ResourceTableModel(this.context);
        this.table = new JTable();
        this.refreshAction = new ConnectResourceAction(this.context, table, resourceModel);
        this.addAction = new ResourceDescriptorAction(this.context, descriptor.getName(), resourceModel);
        this.editAction = new EditResourceAction(this.context, descriptor.getName(), table, resourceModel);
        this.removeAction = new DeleteResourceAction(this.context, descriptor.getName(), table, resourceModel);
        // initTable must run before layoutTab, since the layout wraps the already configured
        // table, and setModel in initTable must come before the column widths are set.
        initTable();
        layoutTab();
        // The panel starts answering resource list requests as soon as it is bound; destroy is the
        // matching unbind.
        this.context.bind(ResourceListEvent.class, this);
        // Descriptors are loaded last, after the sorter already wraps the model.
        resourceModel.setDescriptors(getResourceDescriptors(descriptor));
    }

    public void handle(ResourceListEvent event) {
        // Requests addressed to another domain name are ignored, so each panel answers only for
        // its own domain.
        if (!(event.getName().equals(getName()))) {
            return;
        }
        event.setDescriptors(resourceModel.getDescriptors());
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Shares toString, so the item text matches the tab title built in layoutTab.
     */
    public String getText() {
        return toString();
    }

    /**
     * Builds a new popup on every call, but around the same Action objects as the buttons, so
     * enabled states in the menu and on the buttons always agree.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem add = new JMenuItem(addAction);
        // Style 0 is Font.PLAIN, giving each menu item a plain version of its default font.
        add.setFont(add.getFont().deriveFont(0));
        popupMenu.add(add);
        JMenuItem edit = new JMenuItem(editAction);
        edit.setFont(edit.getFont().deriveFont(0));
        popupMenu.add(edit);
        JMenuItem remove = new JMenuItem(removeAction);
        remove.setFont(remove.getFont().deriveFont(0));
        popupMenu.add(remove);
        // The separator sets refresh apart from the add, edit and remove group.
        popupMenu.addSeparator();
        JMenuItem refresh = new JMenuItem(refreshAction);
        refresh.setFont(refresh.getFont().deriveFont(0));
        popupMenu.add(refresh);
        popupMenu.show(component, x, y);
    }

    public void destroy() {
        context.unbind(ResourceListEvent.class, this);
    }

    public String toString() {
        return strings[0];
    }

    private void initTable() {
        // Only one row can be selected at a time, so the edit and remove actions deal with a
        // single row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        // Fixed column order keeps view columns 0 and 2 at the same positions as set below.
        table.getTableHeader().setReorderingAllowed(false);
        // The table shows the model through the sorter, so the header can sort rows without
        // changing the model.
        table.setModel(new TableSorter(resourceModel, table.getTableHeader()));

        // Columns 0 and 2 get a minimum and preferred width of 10 pixels; this needs the model to
        // have at least three columns.
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);

        table.getSelectionModel().addListSelectionListener(new SelectionEnablingListener(this));
    }

    private void layoutTab() {
        // Refresh, edit and remove start disabled and only add is usable; nothing in this method
        // enables them again.
        refreshAction.setEnabled(false);
        editAction.setEnabled(false);
        removeAction.setEnabled(false);
        // tabbedPane is inherited; the tab title is the same text as toString.
        tabbedPane.addTab(toString(), createTablePanel());
        add(createButtonsPanel(), strings[2]);
    }

    private JComponent createTablePanel() {
        // The 12-pixel vertical gap applies between regions of this BorderLayout.
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(addAction),
                        new JButton(editAction),
                        new JButton(removeAction)}, 2);

        // Refresh gets its own button group, placed before the add, edit and remove group in the
        // horizontal panel.
        JPanel panel1 = UITools.createButtonsPanel(new JButton[]{new JButton(refreshAction)}, 0);
        JPanel panel2 = UITools.createHorizontalPanel(new JComponent[]{panel1, panel}, 17, false);
        // A 12-pixel top margin separates the button row from the table.
        panel2.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel2;
    }

    private ResourceDescriptor[] getResourceDescriptors(DomainDescriptor descriptor) {
        ResourceServiceDescriptor serviceDescriptor = (ResourceServiceDescriptor) descriptor.findServiceDescriptor(ResourceServiceDescriptor.class);
        // A domain without a resource service descriptor yields an empty array, so the model
        // receives an array instead of null in that case.
        return (serviceDescriptor != null) ? serviceDescriptor.getDescriptors() : new ResourceDescriptor[0];
    }

    /**
     * Changes only single-character strings, XORing that character with 45; longer strings pass
     * through unchanged to decodeString.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 45);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index % 5 (for example, index 7
     * uses the key of case 2), then returns the interned result.
     */
    private static String decodeString(char[] chars) {
        int i;
        int c = chars.length;
        for (i = 0; i < c; i++) {
            int b;
            char c0 = chars[i];
            switch (i % 5) {
                case 0:
                    b = 8;
                    break;
                case 1:
                    b = 101;
                    break;
                case 2:
                    b = 117;
                    break;
                case 3:
                    b = 13;
                    break;
                default:
                    b = 45;
                    break;
            }
            chars[i] = ((char) (c0 ^ b));
        }
        return new String(chars).intern();
    }

    static {
        // strings[0] is the tab and item text; strings[1] and strings[2] are the BorderLayout
        // constraints used for the table panel and the button row.
        String[] strs = new String[3];
        strs[0] = decodeString(xorChars(""));
        strs[1] = decodeString(xorChars(""));
        strs[2] = decodeString(xorChars(""));
        strings = strs;
        // The icon is loaded as a class-path resource when the class is initialised, so it is
        // shared by every instance.
        icon = new ImageIcon(DomainPanel2.class.getResource(decodeString(xorChars(""))), "");
    }

	/**
	 * Package-level static accessors that take the panel explicitly, for classes that need its
	 * table or actions.
	 */
	static JTable getTable(DomainPanel2 panel1) {
		return panel1.table;
	}

	static Action getRefreshAction(DomainPanel2 panel1) {
		return panel1.refreshAction;
	}

	static Action getEditAction(DomainPanel2 panel1) {
		return panel1.editAction;
	}

	static Action getRemoveAction(DomainPanel2 panel1) {
		return panel1.removeAction;
	}
}
