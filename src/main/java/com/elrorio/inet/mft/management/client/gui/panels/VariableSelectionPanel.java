/*
 * Shows a copy of a Properties object in an editable two-column table and lets the user insert a
 * variable reference into the text being edited. A focus listener on the select button records the
 * text component that just lost focus, then reopens the selected cell's editor with the same
 * caret. The button's listeners reach the private methods through the static entry points, and a
 * click asks the VariablePresenter to pick one of the given variable names. When the presenter
 * reports completion to this panel, its listener, the decorated name is inserted into the recorded
 * component and editing is switched back on.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.PropertiesTableModel;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

/**
 * Implements VariablePresenter.Listener so the presenter can report back through onCompleted and
 * onCancelled.
 */
final class VariableSelectionPanel extends ContextPanel implements VariablePresenter.Listener {

    /**
     * Fixed viewport height in pixels; the viewport's width follows the table's preferred width.
     */
    private static final int VIEWPORT_HEIGHT = 250;

    private final PropertiesTableModel tableModel;
    private final JTable table;
    private final JButton selectButton;

    private final VariablePresenter presenter;
    private final String[] variableNames;

    /**
     * Text element that receives the next chosen variable; it is null when focus came from a
     * non-text component, and then onCompleted inserts nothing.
     */
    private TextElement targetElement;

    public VariableSelectionPanel(EventContext context, Properties properties, String[] variableNames) {
        super(context);

        tableModel = new PropertiesTableModel(this.context);
        // The model gets a clone, so the caller's own Properties object is not the one handed to
        // the table; edited values are read back through getProperties.
        tableModel.setProperties((Properties) properties.clone());

        table = new JTable(tableModel);
        selectButton = new JButton();

        presenter = new VisualVariablePresenter(new VariableDialog());

        // Rejects a null name array before it is stored.
        Assert.notNull(variableNames);
        this.variableNames = variableNames;
        initialize();
    }

    public Properties getProperties() {
        return tableModel.getProperties();
    }

    @Override
    public String toString() {
        return new StringResource(context, encodedStrings[2]).toString();
    }

    public void onCompleted(VariablePresenter presenter, String variableName) {
        if (targetElement != null) {
            targetElement.insertText(Variables.decorate(variableName));
        }
        // Editing is switched back on whether or not a target was recorded.
        setEditingEnabled(true);
    }

    public void onCancelled(VariablePresenter presenter) {
    }

    private void initialize() {
        setEditingEnabled(true);

        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Small minimum widths let both columns shrink a long way.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15); 
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, VIEWPORT_HEIGHT));

        selectButton.addActionListener(new PanelActionListener(this));
        selectButton.addFocusListener(new PanelFocusListener(this));

        configureButton();
        layoutComponents();
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 12));
        add(new JScrollPane(table), encodedStrings[4]); 
        add(UITools.createButtonsPanel(new JButton[]{selectButton}, 2), encodedStrings[3]); 
        setBorder(UITools.createRecommendedBorder());
    }

    private void configureButton() {
        selectButton.setText(new StringResource(context, encodedStrings[0]).toString()); 
        selectButton.setMnemonic(new StringResource(context, encodedStrings[1]).toString().charAt(0)); 
    }

    private void openVariableDialog() {
        presenter.selectVariable(this, variableNames);
    }

    // Remembers the text component that gave focus to the button, so a chosen variable can be inserted there.
    private void handleFocus(FocusEvent e) {
        // getOppositeComponent is the component that lost focus to the button; anything other than
        // a text component clears the target.
        Component component = e.getOppositeComponent();
        if (!(component instanceof JTextComponent)) {
            targetElement = null;
            return;            
        }

        JTextComponent textComponent = (JTextComponent) component;
        targetElement = new JTextComponentElement(textComponent);

        // The caret is read before editCellAt, which may replace the active editor, so that the
        // position can be restored on the new one.
        int caretPos = textComponent.getCaretPosition();

        // The editing flag stays off while the variable choice is pending, and onCompleted turns
        // it back on. Meanwhile the selected cell is put into editing again and its editor gets
        // the old caret.
        setEditingEnabled(false);
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
        Component editor = table.getEditorComponent();
        if (editor instanceof JTextComponent) ((JTextComponent) editor).setCaretPosition(caretPos);
    }

    private void setEditingEnabled(boolean enabled) {
        // Stores the flag as a client property of the table, under a key taken from the string
        // table.
        table.putClientProperty(encodedStrings[5], enabled); 
    }

    // Entry points for the button listeners.
    static void showVariableDialog(VariableSelectionPanel panel) {
        panel.openVariableDialog();
    }

    static void processFocusChange(VariableSelectionPanel panel, FocusEvent event) {
        panel.handleFocus(event);
    }

    /**
     * A one-char input is XORed with 75 here and then with 104 at index 0 in decodeString, a net
     * change of 75 ^ 104 = 35; longer inputs pass through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 75; 
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 from 104, 63, 123, 119 and 75;
     * for example, index 3 gives key 119. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (i % 5 == 0 ? 104 : 
                i % 5 == 1 ? 63 : i % 5 == 2 ? 123 : i % 5 == 3 ? 119 : 75); 
        }
        return new String(chars).intern();
    }

    /**
     * Button texts, the title, layout positions and the client property key; filled once when the
     * class loads.
     */
    private static final String[] encodedStrings;

    static {
        String[] strings = new String[6];
        strings[0] = decodeString(xorChars("")); 
        strings[1] = decodeString(xorChars("")); 
        strings[2] = decodeString(xorChars("")); 
        strings[3] = decodeString(xorChars("")); 
        strings[4] = decodeString(xorChars("")); 
        strings[5] = decodeString(xorChars("")); 

        encodedStrings = strings;
    }

}
