/*
 * Shows a modal Swing dialog that lists upload forms in a two-column table, with buttons to
 * reorder, add, edit, delete, submit and cancel. Row storage and reordering live in
 * FormsTableModel; this class keeps the selection and the button states in step with it. Add,
 * edit, delete, submit and cancel are only forwarded to the FormsView.Listener passed to show, and
 * that listener decides what happens next, such as calling add, replace, delete or hide. Closing
 * the window takes the same path as Cancel. Layout constraints and resource keys are read by fixed
 * index from a static array that is filled when the class loads.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class FormsDialog implements FormsView {
    /**
     * Read by fixed index everywhere in this class, so the positions in the static block must not
     * change.
     */
    private static final String[] resourceKeys;
    private static final Dimension SIZE;
    private final Resources resources;
    private final JDialog dialog;
    private final JLabel panelDescriptionLabel;
    private final FormsTableModel tableModel;
    private final JTable table;
    private final JButton upButton;
    private final JButton downButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    private final JButton submitButton;
    private final JButton cancelButton;
    /**
     * Stays null until show runs, and every button handler except up and down calls it.
     */
    private FormsView.Listener listener;

    public FormsDialog() {
        super();
        int counter = FormDialog.loopBreakFlag;
        resources = new Resources(FormsDialog.resourceKeys[0]);
        dialog = new JDialog();
        panelDescriptionLabel = new JLabel();
        tableModel = new FormsTableModel();
        table = new JTable(tableModel);
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        // Must run after every final component above is assigned, because init lays out and wires
        // those components.
        init();
        // shared control-flow counter, bumped when the event flag is set
        if (AbstractEvent.toggled) {
            counter++;
            FormDialog.loopBreakFlag = counter;
        }
    }

    /**
     * The listener is stored before setVisible because a modal dialog blocks inside setVisible,
     * and button handlers read the listener during that time.
     */
    public void show(FormsView.Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing the dialog also ends the blocking setVisible call in show.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * Returns the row's new index, or the same index at the top edge, so the caller can pass it
     * straight to select.
     */
    public int moveUp(int selectedRow) {
        return tableModel.moveUp(selectedRow);
    }

    public int moveDown(int selectedRow) {
        return tableModel.moveDown(selectedRow);
    }

    /**
     * Selecting a single row also fires rowSelected through the selection listener, which
     * refreshes the button states.
     */
    public void select(int selectedRow) {
        table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
    }

    public void add(Form form) {
        tableModel.add(form);
    }

    /**
     * Writes into whichever row is selected, so the edited row must still be selected. With no
     * selection the index is -1, which List.set rejects.
     */
    public void replace(Form form) {
        tableModel.set(form, table.getSelectedRow());
    }

    public void delete(int selectedRow) {
        tableModel.remove(selectedRow);
    }

    /**
     * The form's name is passed as an argument to the message text of the yes/no question, and the
     * call declares CancellationException.
     */
    public void confirmDeletion(Form form) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(dialog, resources.getString(FormsDialog.resourceKeys[20]), resources.getString(FormsDialog.resourceKeys[21], form.getName()));
    }

    public Form[] getForms() {
        return tableModel.get();
    }

    public void setForms(Form[] forms) {
        tableModel.set(forms);
    }

    /**
     * The content pane is built first because setupStrokes registers keystrokes on it. Close
     * operation 0 is DO_NOTHING_ON_CLOSE, so a window close reaches windowClosing instead of
     * hiding the dialog. Centering comes after setSize so that it uses the final size.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(0);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                FormsDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initComponentsI18n();
    }

    /**
     * Three regions: the description band, the table with its buttons, and the submit and cancel
     * bar. Their BorderLayout constraints come from resourceKeys.
     */
    private JComponent createContentPane() {
        final JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(createDescriptionPanel(), FormsDialog.resourceKeys[1]);
        mainPanel.add(createDataPanel(), FormsDialog.resourceKeys[3]);
        mainPanel.add(createButtonBar(), FormsDialog.resourceKeys[2]);
        return mainPanel;
    }

    private JPanel createDescriptionPanel() {
        // FlowLayout alignment 0 is LEFT, with 12-pixel gaps around the label on a white band.
        final JPanel titlePanel = new JPanel(new FlowLayout(0, 12, 12));
        titlePanel.setBackground(Color.white);
        titlePanel.add(panelDescriptionLabel);
        titlePanel.setBorder(new ButtomEtchedBorder());
        return titlePanel;
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        // Configures the table before it is wrapped in the scroll pane. The panel's 12-pixel
        // vertical gap separates the table from its button row.
        initTable();
        panel.add(new JScrollPane(table), FormsDialog.resourceKeys[3]);
        panel.add(createTableButtonBar(), FormsDialog.resourceKeys[2]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * Sends a window close to the listener as a cancel, so the listener alone decides whether the
     * dialog goes away.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        // MigLayout takes its layout and column constraints from resourceKeys, the same pair used
        // for the table button bar.
        JPanel panel = new JPanel(new MigLayout(FormsDialog.resourceKeys[24], FormsDialog.resourceKeys[23], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FormsDialog.this.submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, FormsDialog.resourceKeys[22]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FormsDialog.this.cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void submitButtonActionPerformed() {
        // The dialog stays open here. The listener must call hide if the submit is accepted.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Column 1 holds the enabled text and is given a 15-pixel minimum and preferred width.
        table.getColumnModel().getColumn(1).setMinWidth(15);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        // Mode 0 is SINGLE_SELECTION, so getSelectedRow identifies the only selected row.
        table.getSelectionModel().setSelectionMode(0);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                FormsDialog.this.rowSelected();
            }
        });
    }

    /**
     * Row is -1 when nothing is selected. For example, with 3 rows and row 2 selected, up is
     * enabled because 2 > 0, and down is disabled because 2 < 2 fails. With no selection, all four
     * buttons are disabled.
     */
    private void rowSelected() {
        final int row = table.getSelectedRow();
        final int rowCount = table.getRowCount();
        upButton.setEnabled(row > 0);
        final boolean canGoDown = row > -1 && row < rowCount - 1;
        downButton.setEnabled(canGoDown);
        editButton.setEnabled(row > -1);
        deleteButton.setEnabled(row > -1);
    }

    private JPanel createTableButtonBar() {
        JPanel panel = new JPanel(new MigLayout(FormsDialog.resourceKeys[24], FormsDialog.resourceKeys[23], ""));
        // Up, down, edit and delete start disabled until a row is selected. Add is always enabled.
        upButton.setEnabled(false);
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FormsDialog.this.upButtonActionPerformed();
            }
        });
        panel.add(upButton, FormsDialog.resourceKeys[25]);
        downButton.setEnabled(false);
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FormsDialog.this.downButtonActionPerformed();
            }
        });
        panel.add(downButton);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FormsDialog.this.addButtonActionPerformed();
            }
        });
        panel.add(addButton, FormsDialog.resourceKeys[26]);
        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FormsDialog.this.editButtonActionPerformed();
            }
        });
        panel.add(editButton);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                FormsDialog.this.deleteButtonActionPerformed();
            }
        });
        panel.add(deleteButton);
        return panel;
    }

    private void upButtonActionPerformed() {
        // Moves the selected row, then selects its new index so the same form stays highlighted.
        select(moveUp(table.getSelectedRow()));
    }

    private void downButtonActionPerformed() {
        select(moveDown(table.getSelectedRow()));
    }

    private void addButtonActionPerformed() {
        listener.onAdd(this);
    }

    private void editButtonActionPerformed() {
        int selectedRow = table.getSelectedRow();
        // The -1 guard skips the call when nothing is selected. The listener receives both the
        // form and its index.
        if (selectedRow > -1) listener.onEdit(this, tableModel.get(selectedRow), selectedRow);
    }

    private void deleteButtonActionPerformed() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow > -1) listener.onDelete(this, tableModel.get(selectedRow), selectedRow);
    }

    private void setupStrokes() {
        // Key code 10 is Enter and 27 is Escape, bound on the content pane to the submit and
        // cancel buttons' actions.
        UITools.setupStroke(((JComponent) (dialog.getContentPane())), 10, FormsDialog.resourceKeys[27], submitButton.getAction());
        UITools.setupStroke(((JComponent) (dialog.getContentPane())), 27, FormsDialog.resourceKeys[28], cancelButton.getAction());
    }

    /**
     * Texts and mnemonics are set before makeSameWidth because each button's width depends on its
     * text.
     */
    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(FormsDialog.resourceKeys[17]));
        panelDescriptionLabel.setText(resources.getString(FormsDialog.resourceKeys[7]));
        upButton.setText(resources.getString(FormsDialog.resourceKeys[8]));
        upButton.setMnemonic(resources.getChar(FormsDialog.resourceKeys[6]));
        downButton.setText(resources.getString(FormsDialog.resourceKeys[13]));
        downButton.setMnemonic(resources.getChar(FormsDialog.resourceKeys[12]));
        UITools.makeSameWidth(upButton, downButton);
        addButton.setText(resources.getString(FormsDialog.resourceKeys[11]));
        addButton.setMnemonic(resources.getChar(FormsDialog.resourceKeys[19]));
        editButton.setText(resources.getString(FormsDialog.resourceKeys[16]));
        editButton.setMnemonic(resources.getChar(FormsDialog.resourceKeys[5]));
        deleteButton.setText(resources.getString(FormsDialog.resourceKeys[9]));
        deleteButton.setMnemonic(resources.getChar(FormsDialog.resourceKeys[10]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);
        submitButton.setText(resources.getString(FormsDialog.resourceKeys[4]));
        submitButton.setMnemonic(resources.getChar(FormsDialog.resourceKeys[15]));
        cancelButton.setText(resources.getString(FormsDialog.resourceKeys[14]));
        cancelButton.setMnemonic(resources.getChar(FormsDialog.resourceKeys[18]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i = 0;
        int length = chars.length;
        while (i < length) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = ((char) (c ^ key));
            i++;
        }
        // Rewrites the passed array in place and returns an interned String.
        return new String(chars).intern();
    }

    // single-char inputs get an extra XOR before decoding
    private static char[] toCharBuffer(String str) {
        // toCharArray gives a fresh array, so the in-place change in decodeString leaves the
        // argument string untouched.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    static {
        // Runs once at class load, before any constructor, and fills 29 entries read at indices 0
        // to 28.
        resourceKeys = new String[]{decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};
        // Fixed dialog size of 500 by 600 pixels, applied in init.
        SIZE = new Dimension(500, 600);
    }
}
