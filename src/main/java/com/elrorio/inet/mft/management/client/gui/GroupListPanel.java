/*
 * Shows a named list of groups in a sortable single-selection table, with buttons and a matching
 * popup menu for adding, editing, deleting and copying groups, plus an extra action. The
 * constructor loads the groups by calling handleEvent with a TextEvent that carries the panel's
 * own name. That runs ServiceGroupDialog and puts the returned groups into GroupTableModel. The
 * panel also answers GroupsEvent queries for its name with the model's current groups. Both event
 * bindings are made in the constructor and released in destroy. Static package-level accessors
 * give the listener classes access to the table, the buttons and the copy operation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyPresenter;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCopyViewPresenter;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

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

import net.miginfocom.swing.MigLayout;

public final class GroupListPanel extends NamedItem implements Labeled2, StatusEventHandler {

    /**
     * A single icon is shared by all instances. It is loaded once in the static block from a class
     * resource.
     */
    private static final Icon icon;
    private final GroupTableModel groupTableModel;
    private final JTable groupTable;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton extraButton;
    private final JButton deleteButton;

    private final JButton copyButton;
    private final GroupCopyPresenter copyPresenter;
    public static int initCount;

    /**
     * These keys and layout constraints are filled once in the static block before the icon is
     * loaded.
     */
    private static final String[] strings = new String[10];

    static {
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        strings[4] = decodeString(xorChars(""));
        strings[5] = decodeString(xorChars(""));
        strings[6] = decodeString(xorChars(""));
        strings[7] = decodeString(xorChars(""));
        strings[8] = decodeString(xorChars(""));
        strings[9] = decodeString(xorChars(""));
        icon = new ImageIcon(GroupListPanel.class.getResource(decodeString(xorChars(""))), "");
    }

    public GroupListPanel(EventContext context, String name) {
        super(context, name);
        int count = initCount;
        groupTableModel = new GroupTableModel(this.context);
        groupTable = new JTable();
        addButton = new JButton(new GroupSelectAction(this.context, name, groupTableModel));
        editButton = new JButton(new EditGroupAction(this.context, name, groupTable, groupTableModel));
        // The edit, extra, delete and copy buttons start disabled. The selection listener added in
        // configureTable receives this panel, and the static getters below expose these buttons to
        // it.
        editButton.setEnabled(false);
        extraButton = new JButton();
        extraButton.setEnabled(false);
        deleteButton = new JButton(new RemoveGroupAction(this.context, name, groupTable, groupTableModel));
        deleteButton.setEnabled(false);
        copyButton = new JButton(new EditGroupAction2(this.context, groupTable, name, groupTableModel));
        copyButton.setEnabled(false);
        // The copy dialog is parented to this panel. copyGroup is its only user here.
        copyPresenter = new GroupCopyViewPresenter(new GroupCopyDialog(this));
        configureTable();
        // tabbedPane is inherited, and the table tab takes its title from toString.
        tabbedPane.addTab(toString(), createTablePanel());
        add(createButtonPanel(), strings[4]);
        configureExtraButton();
        // destroy unbinds exactly these two event types, so any binding added here needs a
        // matching unbind there.
        this.context.bind(GroupsEvent.class, this);
        this.context.bind(TextEvent.class, this);
        // This is a direct call rather than a fired event, so only this panel loads its groups
        // during construction. The name always matches, so the dialog always runs here.
        handleEvent(new TextEvent(this.context, this.name));
        if (AbstractEvent.toggled) {
            ++count;
            initCount = count;
        }

    }

    /**
     * Only events naming this panel are answered; events for other names are left untouched.
     */
    public void handle(GroupsEvent event) {
        if (event.getName().equals(name)) {
            event.setGroups(groupTableModel.getGroups());
        }
    }

    /**
     * Any Throwable from the dialog is reported as an ErrorEvent instead of propagating. The model
     * then keeps its previous groups, because setGroups is never reached.
     */
    public void handleEvent(TextEvent event) {
        if (event.getText().equals(name)) {
            try {
                Group[] groups =
                        new ServiceGroupDialog(context, name).startAndCheck().getGroups();
                groupTableModel.setGroups(groups);
            } catch (Throwable e) {
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    /**
     * The menu items reuse the buttons' Action objects for text and behaviour. deriveFont(0) is
     * Font.PLAIN. The extra button has no Action and is absent from the menu.
     */
    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem addItem = new JMenuItem(addButton.getAction());
        addItem.setFont(addItem.getFont().deriveFont(0));
        menu.add(addItem);
        JMenuItem editItem = new JMenuItem(editButton.getAction());
        editItem.setFont(editItem.getFont().deriveFont(0));
        menu.add(editItem);
        JMenuItem deleteItem = new JMenuItem(deleteButton.getAction());
        deleteItem.setFont(deleteItem.getFont().deriveFont(0));
        menu.add(deleteItem);
        menu.addSeparator();
        JMenuItem copyItem = new JMenuItem(copyButton.getAction());
        copyItem.setFont(copyItem.getFont().deriveFont(0));
        menu.add(copyItem);
        menu.show(invoker, x, y);
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        context.unbind(GroupsEvent.class, this);
        context.unbind(TextEvent.class, this);
    }

    @Override
    public String toString() {
        return strings[9];
    }

    private void configureTable() {
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow in copyGroup refers to
        // the only selected row.
        groupTable.getSelectionModel().setSelectionMode(0);
        groupTable.setIntercellSpacing(new Dimension(0, 0));
        groupTable.getTableHeader().setReorderingAllowed(false);
        // Because the model is wrapped in TableSorter, view rows must be mapped with modelIndex
        // before indexing groupTableModel, as copyGroup does.
        groupTable.setModel(new TableSorter(groupTableModel,
                groupTable.getTableHeader()));
        ListSelectionModel selectionModel = groupTable.getSelectionModel();
        selectionModel.addListSelectionListener(new GroupTableSelectionListener(this));
    }

    private JComponent createTablePanel() {
        JComponent result = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(groupTable);
        result.add(scrollPane, strings[3]);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    private JPanel createButtonPanel() {
        JPanel result = new JPanel(new MigLayout(strings[7], strings[8],
                ""));
        result.add(copyButton);
        result.add(addButton, strings[6]);
        result.add(editButton);
        // The extra button has no Action. Its behaviour comes from OwnerActionListener, which is
        // given this panel.
        extraButton.addActionListener(new OwnerActionListener(this));
        result.add(extraButton);
        result.add(deleteButton, strings[5]);
        result.setBorder(UITools.createRecommendedBorder());
        return result;
    }

    private void configureExtraButton() {
        Resources resources = new Resources(strings[2]);
        extraButton.setText(resources.getString(strings[0]));
        extraButton.setMnemonic(resources.getChar(strings[1]));
        // The copy button is left out of width matching, so only these four buttons share a width.
        UITools.makeSameWidth(addButton, editButton, extraButton, deleteButton);
    }

    /**
     * Maps the selected view row to a model row and lets the presenter build a copy, given all
     * current groups. The copy is stored through GroupTask before it is added to the model, so a
     * failed store leaves the table unchanged and is reported. A cancelled copy is ignored
     * silently.
     */
    private void copyGroup() {
        try {
            Group group = copyPresenter.copy(groupTableModel.getGroup(((TableSorter) groupTable.getModel()).modelIndex(groupTable.getSelectedRow())),
                    groupTableModel.getGroups());
            new GroupTask(context, name, group).storeGroup();
            groupTableModel.addGroup(group);
        } catch (CancellationException e) {
            // no-op
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * These static getters let the listener and action classes in this package reach private
     * members.
     */
    static JTable getTable(GroupListPanel groupListPanel) {
        return groupListPanel.groupTable;
    }

    static JButton getEditButton(GroupListPanel groupListPanel) {
        return groupListPanel.editButton;
    }

    static JButton getExtraButton(GroupListPanel groupListPanel) {
        return groupListPanel.extraButton;
    }

    static JButton getDeleteButton(GroupListPanel groupListPanel) {
        return groupListPanel.deleteButton;
    }

    static JButton getCopyButton(GroupListPanel groupListPanel) {
        return groupListPanel.copyButton;
    }

    static void invokeCopyGroup(GroupListPanel groupListPanel) {
        groupListPanel.copyGroup();
    }

    /**
     * Only an array of exactly one character is changed before it goes to decodeString.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 121;
        }
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-key XOR.
    private static String decodeString(char[] result) {

        // Each character is XORed in place with the mask for its index modulo 5; for example,
        // index 6 uses the case 1 mask. The resulting string is interned.
        for (int i = 0, end = result.length; end > i; ++i) {

            byte mask = (byte) switch (i % 5) {
                case 0 -> 25;
                case 1 -> 97;
                case 2 -> 52;
                case 3 -> 83;
                default -> 121;
            };

            result[i] = (char) (result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
