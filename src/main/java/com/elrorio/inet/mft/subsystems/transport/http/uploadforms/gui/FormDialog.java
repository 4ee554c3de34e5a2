/*
 * Builds and runs a modal Swing dialog for editing an upload form: a name, a description, an
 * enabled flag, a batch-or-file choice, an optional group, and an ordered table of form elements.
 * Submit, cancel, window close, add, edit and delete are forwarded to the FormView.Listener passed
 * to show, which can then call back into the setters, add, replace, delete or hide. Moving rows up
 * and down is handled locally through the ElementsTableModel. The table selection decides which
 * row buttons are enabled. Texts, titles, layout constraints, action names and mnemonics are
 * looked up through the static resourceKeys table and a Resources bundle.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FormDialog implements FormView {

    /**
     * Fixed dialog size applied in init; the dialog is centred on screen at this size rather than
     * packed to its content.
     */
    private static final Dimension SIZE = new Dimension(500, 600);

    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JCheckBox enabledBox;
    private final JLabel descriptionLabel;
    private final JTextField descriptionField;
    private final JLabel promptLabel;
    private final JRadioButton batchButton;
    private final JRadioButton fileButton;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupsBox;
    /**
     * Backs the elements table. getElements, setElements, add, replace, delete and the move
     * buttons all act on this model, and no row sorter is installed, so table row indices equal
     * model indices.
     */
    private final ElementsTableModel tableModel;
    private final JTable table;
    private final JButton upButton;
    private final JButton downButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Set by show and used by every forwarding handler; it stays null until show is called.
     */
    private FormView.Listener listener;

    /**
     * Every component is created before init runs, because init builds the panels, registers
     * listeners and sets texts on these fields; the Resources bundle must exist first so init can
     * look up those texts.
     */
    public FormDialog() {
        int loopBreakFlag = FormDialog.loopBreakFlag;
        resources = new Resources(resourceKeys[23]);
        dialog = new JDialog();
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        enabledBox = new JCheckBox();
        descriptionLabel = new JLabel();
        descriptionField = new JTextField();
        promptLabel = new JLabel();
        batchButton = new JRadioButton();
        fileButton = new JRadioButton();
        groupCheckBox = new JCheckBox();
        groupsBox = new JComboBox();
        tableModel = new ElementsTableModel();
        table = new JTable(tableModel);
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        init();
        if (loopBreakFlag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }    public static  int loopBreakFlag;

    /**
     * The listener is stored before setVisible because the dialog is modal: setVisible blocks
     * until the dialog is disposed, and button clicks during that time already need the listener.
     */
    public void show(FormView.Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposes rather than only hiding, which releases the window and also ends the modal block
     * inside show.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * Picks one of two title strings from the bundle depending on whether the form is being
     * created or edited.
     */
    public void setNew(boolean isNew) {
        dialog.setTitle(isNew ? resources.getString(resourceKeys[2]) : resources.getString(resourceKeys[3]));
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    public void setNameEditable(boolean nameEditable) {
        nameField.setEditable(nameEditable);
    }

    public boolean getEnabled() {
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    public String getDescriptiron() {
        return descriptionField.getText();
    }

    public void setDescription(String description) {
        descriptionField.setText(description);
    }

    public boolean getBatch() {
        return batchButton.isSelected();
    }

    /**
     * fileButton gets the inverse so that exactly one of the pair ends up selected; the two share
     * a ButtonGroup, where selecting one button deselects the other.
     */
    public void setBatch(boolean batch) {
        batchButton.setSelected(batch);
        fileButton.setSelected(!batch);
    }

    /**
     * Returns null when the group checkbox is unchecked, otherwise the selected item's text. The
     * checkbox is only enabled when setGroups supplied at least one group, and setGroups then
     * selects index 0.
     */
    public String getGroup() {
        return groupCheckBox.isSelected() ? groupsBox.getSelectedItem().toString() : null;
    }

    /**
     * Call after setGroups, because the box is only checked when a group is given and the list is
     * non-empty. Checking it fires the item listener, which enables the combo box. The combo box
     * is not editable, so a name missing from the list leaves the previous selection in place.
     * Example: after setGroups {"a","b"}, setGroup("c") checks the box, keeps "a" selected, and
     * getGroup returns "a".
     */
    public void setGroup(String group) {
        groupCheckBox.setSelected(group != null && groupsBox.getItemCount() > 0);
        if (group != null) {
            groupsBox.setSelectedItem(group);
        }
    }

    /**
     * Replaces the whole list. With no groups the checkbox is disabled, so grouping cannot be
     * switched on. With at least one group the first one is preselected, so a checked box has an
     * item to report.
     */
    public void setGroups(String[] groups) {
        int loopBreakFlag = FormDialog.loopBreakFlag;
        groupsBox.removeAllItems();
        for (String group : groups) {
            groupsBox.addItem(group);
            if (loopBreakFlag!=0) {
                break;
            }
        }
        if (groups.length > 0) {
            groupsBox.setSelectedIndex(0);
        }
        groupCheckBox.setEnabled(groups.length > 0);
    }

    public void add(FormElement element) {
        tableModel.add(element);
    }

    /**
     * Writes over the currently selected row, so this must be called while the edited row is still
     * selected; with no selection the model receives -1.
     */
    public void replace(FormElement element) {
        tableModel.set(element, table.getSelectedRow());
    }

    /**
     * Removes by model index, which equals the table row here; the row handed to onDelete can be
     * passed straight back.
     */
    public void delete(int index) {
        tableModel.remove(index);
    }

    public FormElement[] getElements() {
        return tableModel.get();
    }

    public void setElements(FormElement[] elements) {
        tableModel.set(elements);
    }

    /**
     * Any CancellationException from the confirmation helper propagates to the caller, which lets
     * it abandon the deletion. The question text is formatted with the element's name.
     */
    public void confirmDeletion(FormElement element) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(dialog,
                resources.getString(resourceKeys[13]),
                resources.getString(resourceKeys[14], element.getName()));
    }

    public void showBadNameError() {
        MessageDialog.showError(dialog,
                resources.getString(resourceKeys[4]),
                resources.getString(resourceKeys[5]));
    }

    /**
     * The error text is formatted with the rejected name as its argument.
     */
    public void showNameExistsError(String name) {
        MessageDialog.showError(dialog,
                resources.getString(resourceKeys[8]),
                resources.getString(resourceKeys[9], name));
    }

    /**
     * Order matters here. The content pane must be installed before setupStrokes reads it, and
     * initComponentsI18n comes last so that the same-width sizing sees the final button texts.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        // The close button does not shut the window by itself; the closing event is routed to the
        // listener's onCancel, the same as the Cancel button.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                FormDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initComponentsI18n();    }



    /**
     * Stacks three sections: the white description header, the data area, and the submit/cancel
     * bar. Each is placed with a BorderLayout constraint string from the key table.
     */
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDescriptionPanel(), resourceKeys[6]);
        panel.add(createDataPanel(), resourceKeys[7]);
        panel.add(createButtonBar(), resourceKeys[22]);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(createNorthPanel(), resourceKeys[6]);
        panel.add(createTablePanel(), resourceKeys[7]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * Lays out the editable fields in a MigLayout grid with constraints from the key table. Batch
     * is preselected so the pair starts with a choice even before setBatch is called. The group
     * combo box starts disabled and then follows the group checkbox through its item listener.
     */
    private JPanel createNorthPanel() {
        JPanel panel = new JPanel(new MigLayout(resourceKeys[10], resourceKeys[15], resourceKeys[19]));
        panel.add(nameLabel);
        panel.add(nameField, resourceKeys[16]);
        panel.add(descriptionLabel);
        panel.add(descriptionField, resourceKeys[16]);
        panel.add(promptLabel);
        ButtonGroup batchFileGroup = new ButtonGroup();
        batchFileGroup.add(batchButton);
        batchFileGroup.add(fileButton);
        batchButton.setSelected(true);
        panel.add(batchButton, resourceKeys[18]);
        panel.add(fileButton, resourceKeys[17]);
        groupCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                groupBoxItemStateChanged(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
        panel.add(groupCheckBox);
        groupsBox.setEditable(false);
        groupsBox.setEnabled(false);
        panel.add(groupsBox, resourceKeys[17]);
        panel.add(enabledBox, resourceKeys[17]);
        return panel;
    }

    private void groupBoxItemStateChanged(boolean enabled) {
        groupsBox.setEnabled(enabled);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        initTable();
        panel.add(new JScrollPane(table), resourceKeys[7]);
        panel.add(createTableButtonBar(), resourceKeys[22]);
        return panel;
    }

    /**
     * Window close is treated exactly like a click on Cancel.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(resourceKeys[10], resourceKeys[12], ""));

        submitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, resourceKeys[11]);

        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * Only forwards the click; any checks on the entered values happen in the listener.
     */
    private void submitButtonActionPerformed() {
        listener.onSubmit(this);    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);    }

    /**
     * Column 3 is pinned narrow, which assumes the model supplies at least four columns; getColumn
     * throws otherwise. Single selection keeps getSelectedRow meaningful for replace, edit, delete
     * and moves. The listener ignores interim events while a selection is still adjusting.
     */
    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(3).setMinWidth(15);
        table.getColumnModel().getColumn(3).setPreferredWidth(15);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    rowSelected();
                }
            }
        });

    }

    /**
     * Recomputes the row button states from the selection, where -1 means no row. Example with
     * three rows: row 0 disables Up and enables Down; row 2 enables Up and disables Down, since 2
     * < 3 - 1 is false; no selection disables all four.
     */
    private void rowSelected() {
        int selectedIndex = table.getSelectedRow();
        int rowCount = table.getRowCount();

        upButton.setEnabled(selectedIndex > 0);
        downButton.setEnabled(selectedIndex > -1 && selectedIndex < rowCount - 1);
        editButton.setEnabled(selectedIndex > -1);
        deleteButton.setEnabled(selectedIndex > -1);
    }

    /**
     * Up, Down, Edit and Delete start disabled because no row is selected yet; Add stays
     * available.
     */
    private JPanel createTableButtonBar() {
        JPanel panel = new JPanel(new MigLayout(resourceKeys[10], resourceKeys[12], ""));
        upButton.setEnabled(false);
        upButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtonActionPerformed();
            }
        });
        panel.add(upButton, resourceKeys[21]);

        downButton.setEnabled(false);
        downButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downButtonActionPerformed();
            }
        });
        panel.add(downButton);

        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed();
            }
        });
        panel.add(addButton, resourceKeys[20]);

        editButton.setEnabled(false);
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed();
            }
        });
        panel.add(editButton);

        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed();
            }
        });
        panel.add(deleteButton);
        return panel;
    }

    /**
     * The model returns where the element ended up. Reselecting that row keeps the moved element
     * highlighted and, through the selection listener, refreshes the Up and Down states.
     */
    private void upButtonActionPerformed() {
        int row = table.getSelectedRow();
        int newRow = tableModel.moveUp(row);
        table.getSelectionModel().setSelectionInterval(newRow, newRow);    }

    /**
     * Mirrors the Up handler with the model's moveDown result.
     */
    private void downButtonActionPerformed() {
        int row = table.getSelectedRow();
        int newRow = tableModel.moveDown(row);
        table.getSelectionModel().setSelectionInterval(newRow, newRow);
    }

    private void addButtonActionPerformed() {
        listener.onAdd(this);    }

    /**
     * The row check covers a click arriving with no selection. The listener gets both the element
     * and its row, so it can later call replace, or delete with that row.
     */
    private void editButtonActionPerformed() {
        int row = table.getSelectedRow();
        if (row > -1) {
            listener.onEdit(this, tableModel.get(row), row);
        }
    }

    /**
     * Same guard as Edit. The actual removal happens only if the listener later calls delete,
     * typically after confirmDeletion.
     */
    private void deleteButtonActionPerformed() {
        int row = table.getSelectedRow();
        if (row > -1) {
            listener.onDelete(this, tableModel.get(row), row);
        }
    }

    /**
     * Binds Enter and Escape on the content pane through UITools, using action names from the key
     * table; it reads the content pane, so init calls it after setContentPane.
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, resourceKeys[1], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, resourceKeys[0], cancelButton.getAction());
    }

    /**
     * Sets every visible text and mnemonic from the bundle. Each makeSameWidth call comes after
     * the texts of the buttons it sizes have been set.
     */
    private void initComponentsI18n() {
        panelDescriptionLabel.setText(resources.getString(resourceKeys[34]));
        nameLabel.setText(resources.getString(resourceKeys[24]));
        enabledBox.setText(resources.getString(resourceKeys[38]));
        descriptionLabel.setText(resources.getString(resourceKeys[32]));
        promptLabel.setText(resources.getString(resourceKeys[28]));
        batchButton.setText(resources.getString(resourceKeys[40]));
        fileButton.setText(resources.getString(resourceKeys[31]));
        groupCheckBox.setText(resources.getString(resourceKeys[33]));
        upButton.setText(resources.getString(resourceKeys[39]));
        upButton.setMnemonic(resources.getChar(resourceKeys[41]));
        downButton.setText(resources.getString(resourceKeys[37]));
        downButton.setMnemonic(resources.getChar(resourceKeys[45]));
        UITools.makeSameWidth(upButton, downButton);
        addButton.setText(resources.getString(resourceKeys[36]));
        addButton.setMnemonic(resources.getChar(resourceKeys[26]));
        editButton.setText(resources.getString(resourceKeys[25]));
        editButton.setMnemonic(resources.getChar(resourceKeys[29]));
        deleteButton.setText(resources.getString(resourceKeys[30]));
        deleteButton.setMnemonic(resources.getChar(resourceKeys[42]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);
        submitButton.setText(resources.getString(resourceKeys[43]));
        submitButton.setMnemonic(resources.getChar(resourceKeys[27]));
        cancelButton.setText(resources.getString(resourceKeys[44]));
        cancelButton.setMnemonic(resources.getChar(resourceKeys[35]));
        UITools.makeSameWidth(submitButton, cancelButton);    }

    // Encoded string table: resource keys, layout constraints and action names
    private static final String[] resourceKeys = {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer(""))
    };


    /**
     * Applies an extra XOR with 50 only to one-character inputs, before decodeString runs its own
     * pass; longer strings pass through unchanged. toCharArray gives a new array, so decodeString
     * may change it in place.
     */
    private static char[] toCharBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length==1) {
            buffer[0] ^= 50;
        }
        return buffer;
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(char[] buffer) {
        // Works on the caller's array in place. The key is chosen by position modulo 5: index 0
        // uses 25, index 6 uses 90 since 6 % 5 = 1, and index 9 uses 50 through the default
        // branch. A one-character input is therefore XORed with 50 in toCharBuffer and then with
        // 25 here.
        char[] chars = buffer;
        for (int i = 0,length = chars.length; length>i;i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 25;
                    break;
                case 1:
                    ch ^= 90;
                    break;
                case 2:
                    ch ^= 55;
                    break;
                case 3:
                    ch ^= 48;
                    break;
                default:
                    ch ^= 50;
                    break;
            }
            chars[i] = ch;
        }
        // Interning makes equal keys share one String instance.
        return new String(chars).intern();
    }

}
