/*
 * Swing panel that lists virtual file descriptors in a single-selection table backed by
 * VirtualFileTableModel, with up, down, add, edit and delete buttons below it. Reordering happens
 * inside the panel: the selected row moves in the model and the selection follows it, which in
 * turn updates the buttons. Add, edit and delete are only forwarded to the
 * VirtualFilesView$Listener, and changes to the list come back through the VirtualFilesView
 * methods such as addFile, replaceFile and deleteFile. The constructor creates every component
 * before init, and init calls listener.onInit last, so the listener sees a fully built panel.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class VirtualFilesPanel extends JPanel implements VirtualFilesView {

    public VirtualFilesPanel(VirtualFilesView$Listener listener) {
        super();
        // Rejects a null listener before any component is created.
        Assert.notNull(listener);
        this.listener = listener;
        resources = new Resources(encodedStrings[ 18]);
        model = new VirtualFileTableModel();
        table = new JTable(model);
        upButton = new JButton();
        downButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        // Must run after every final field is assigned, because init uses the table, the buttons,
        // the resources and the listener.
        init();
    }

    /**
     * Returns the row's index after the move, or i unchanged when the row is already first.
     */
    public int moveFileUp(int i) {
        return model.moveUp(i);
    }

    public int moveFileDown(int i) {
        return model.moveDown(i);
    }

    /**
     * Selecting a row fires the selection listener, which re-evaluates the button states through
     * rowSelected.
     */
    public void selectFile(int i) {
        table.getSelectionModel().setSelectionInterval(i, i);
    }

    public void addFile(VirtualFileDescriptor descriptor) {
        model.add(descriptor);
    }

    public void replaceFile(VirtualFileDescriptor descriptor, int i) {
        model.set(descriptor, i);
    }

    public void deleteFile(int i) {
        model.remove(i);
    }

    /**
     * Returns -1 when no row is selected. No row sorter is installed here, so the view row is used
     * directly as the model index.
     */
    public int getSelectedIndex() {
        return table.getSelectedRow();
    }

    /**
     * The title comes from entry 12 and the message from entry 13, with the descriptor's path as
     * its argument. The declared CancellationException passes straight to the caller.
     */
    public void confirmDeletion(VirtualFileDescriptor descriptor) throws CancellationException {
        ConfirmationDialog.confirmYesNoQuestion(this, resources.getString( encodedStrings[12]), resources.getString(encodedStrings[13] ,descriptor.getPath()));
    }

    public VirtualFileDescriptor[] getFiles() {
        return model.get();
    }

    public void setFiles(VirtualFileDescriptor[] descriptors) {
        model.set(descriptors);
    }

    /**
     * Order matters: the components are placed and labelled before onInit, so the listener can
     * already call setFiles or selectFile.
     */
    private void init() {
        setLayout(new BorderLayout(0, 0));
        // Entries 0 and 1 serve as BorderLayout constraints for the table area and the button bar.
        // createDataPanel reuses entry 0 for the scroll pane.
        add(createDataPanel(), encodedStrings[ 0]);
        add(createButtonBar(), encodedStrings[ 1]);
        initI18n();
        listener.onInit(this);
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The table is configured before it is wrapped, so the scroll pane picks up its final
        // header and column settings.
        initTable();
        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, encodedStrings[ 0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Column 2 holds the formatted permissions and is kept narrow, at 15 pixels minimum and
        // preferred width.
        table.getColumnModel().getColumn(2).setMinWidth(15);
        table.getColumnModel().getColumn(2).setPreferredWidth(15);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so each button acts on exactly one row.
        table.getSelectionModel().setSelectionMode(0);
        table.getSelectionModel().addListSelectionListener(new VirtualFilesPanel$1(this));
    }

    /**
     * With 4 rows: at i=0 up is disabled while down, edit and delete are enabled; at i=3 down is
     * disabled; at i=-1 all four are disabled. The add button is never touched here.
     */
    void rowSelected() {
        int i = getSelectedIndex();
        boolean flag;
        upButton.setEnabled(flag = i != -1 && i > 0);
        downButton.setEnabled(flag = i != -1 && i < table.getRowCount() - 1);
        editButton.setEnabled(flag = i != -1);
        deleteButton.setEnabled(flag = i != -1);
    }

    private JPanel createButtonBar() {
        JPanel panel;
        // Layout and column constraints come from entries 17 and 15, with no row constraints.
        panel = new JPanel(new MigLayout(encodedStrings[ 17], encodedStrings[ 15], ""));
        // Up, down, edit and delete start disabled because no row is selected yet, while add stays
        // usable.
        upButton.setEnabled(false);
        upButton.addActionListener(new VirtualFilesPanel$2(this));
        // Entries 14 and 16 are MigLayout component constraints that set the placement of the up
        // and add buttons.
        panel.add(upButton, encodedStrings[ 14]);
        downButton.setEnabled(false);
        downButton.addActionListener(new VirtualFilesPanel$3(this));
        panel.add(downButton);
        addButton.addActionListener(new VirtualFilesPanel$4(this));
        panel.add(addButton, encodedStrings[ 16]);
        editButton.setEnabled(false);
        editButton.addActionListener(new VirtualFilesPanel$5(this));
        panel.add(editButton);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new VirtualFilesPanel$6(this));
        panel.add(deleteButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }

    void upButtonActionPerformed() {
        // Moves the selected row and selects it again at its new index. For example, a selection
        // at row 2 becomes row 1, and selecting it reruns rowSelected.
        selectFile(moveFileUp(getSelectedIndex()));
    }

    void downButtonActionPerformed() {
        selectFile(moveFileDown(getSelectedIndex()));
    }

    void addButtonActionPerformed() {
        listener.onAddFile(this);
    }

    void editButtonActionPerformed() {
        // Edit is enabled only while a row is selected, so the index read here points at an
        // existing row.
        listener.onEditFile(this, model.get(getSelectedIndex()));
    }

    void deleteButtonActionPerformed() {
        // Nothing is removed here. The listener receives the descriptor and decides, for example
        // by calling confirmDeletion and then deleteFile.
        listener.onDeleteFile(this, model.get(getSelectedIndex()));
    }

    /**
     * Button texts and mnemonics come from the resource bundle. Up and down get one shared width,
     * and add, edit and delete another.
     */
    private void initI18n() {
        upButton.setText(resources.getString(encodedStrings[ 11]));
        upButton.setMnemonic(resources.getChar(encodedStrings[ 8]));
        downButton.setText(resources.getString(encodedStrings[ 7]));
        downButton.setMnemonic(resources.getChar(encodedStrings[ 5]));
        UITools.makeSameWidth(upButton, downButton);
        addButton.setText(resources.getString(encodedStrings[ 9]));
        addButton.setMnemonic(resources.getChar(encodedStrings[ 3]));
        editButton.setText(resources.getString(encodedStrings[ 10]));
        editButton.setMnemonic(resources.getChar(encodedStrings[ 4]));
        deleteButton.setText(resources.getString(encodedStrings[ 2]));
        deleteButton.setMnemonic(resources.getChar(encodedStrings[ 6]));
        UITools.makeSameWidth(addButton, editButton, deleteButton);
    }

    private final VirtualFilesView$Listener listener;
    private final Resources resources;
    private final VirtualFileTableModel model;
    private final JTable table;
    private final JButton upButton;
    private final JButton downButton;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton deleteButton;
    public static int counter;
    private static final String[] encodedStrings = {
            xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")),
            xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars(""))    };

    // Prepares an entry of the obfuscated string table for decoding.
    private static char[] xorToChars(String enc) {
        char[] chars = enc.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ 109);
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for(int index = 0; index < len; index++){
            int key;
            switch (index % 5) {
                case 0 : {key = 92; break;}
                case 1: {key = 84; break;}
                case 2: {key = 87; break;}
                case 3: {key = 31; break;}
                default: {key = 109; break;}
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
