/*
 * Modal Swing dialog for editing one upload-form element, with a name field, a type combo box, a
 * value field, a required check box, and submit and cancel buttons. The constructor builds and
 * localizes the whole window once. A caller then fills it through the setters, calls show with a
 * listener, and reads the fields back through the getters. Submit, cancel and the window close box
 * all forward to that listener, which decides whether to call hide or one of the error methods.
 * Because the dialog is modal, show blocks the caller until hide disposes it.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Implements the ElementView contract on top of a JDialog, and creates every widget once per
 * instance as a final field.
 */
public class ElementDialog
implements ElementView {


    /**
     * The string table is a static field, so it is filled during class initialization, before any
     * instance field such as this one reads an entry from it.
     */
    private final Resources resources = new Resources(strings[5]);


    private final JDialog dialog = new JDialog();
    private final JLabel panelDescriptionLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final JLabel typesLabel = new JLabel();
    private final JComboBox typesBox = new JComboBox();
    private final JLabel valueLabel = new JLabel();
    private final JTextField valueField = new JTextField();
    private final JCheckBox requiredBox = new JCheckBox();
    private final JButton submitButton = new JButton();
    private final JButton cancelButton = new JButton();

    /**
     * Set by show and read by the button and close handlers; it stays null until show runs, so
     * those handlers depend on show having been called first.
     */
    private ElementView.Listener listener;

    /**
     * Fixed dialog size, assigned in the static block below and applied in init.
     */
    private static final Dimension SIZE;


    public ElementDialog() {
        init();
    }


    /**
     * The listener has to be stored before setVisible, because setVisible(true) on a modal dialog
     * does not return until the dialog is hidden or disposed, and the handlers that run in the
     * meantime read this field.
     */
    public void show(ElementView.Listener listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing releases the window's resources and also ends the modal wait inside show.
     */
    public void hide() {
        dialog.dispose();
    }

    /**
     * An existing element's name is shown read-only, so only new elements can be named here; the
     * title comes from one of two resource keys.
     */
    public void setNew(boolean isNew) {
        dialog.setTitle(isNew ? resources.getString(strings[6]) : resources.getString(strings[7]));
        nameField.setEditable(isNew);
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(String name) {
        nameField.setText(name);
    }

    /**
     * Returns the selected entry's text. With nothing selected, for instance after setTypes with
     * an empty array, getSelectedItem yields null and this throws NullPointerException.
     */
    public String getType() {
        return typesBox.getSelectedItem().toString();
    }

    /**
     * The box is never made editable, so selecting a value that is not among its items leaves the
     * selection unchanged.
     */
    public void setType(String type) {
        typesBox.setSelectedItem(type);
    }

    public void setTypes(String[] types) {
        int loopBreakFlag = FormDialog.loopBreakFlag;
        // Clearing first makes each call replace the earlier list instead of appending to it.
        typesBox.removeAllItems();
        String[] typeArray = types;
        int length = typeArray.length;
        for (int i = 0; i < length; i++) {
            String type = typeArray[i];
            typesBox.addItem(type);
            if(loopBreakFlag!=0){
            	break;
            }
        }
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    public boolean getRequired() {
        return requiredBox.isSelected();
    }

    public void setRequired(boolean required) {
        requiredBox.setSelected(required);
    }

    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(strings[0]), resources.getString(strings[1]));
    }

    /**
     * The name is passed to the resource lookup along with the message key.
     */
    public void showNameExistsError(String name) {
        MessageDialog.showError(dialog, resources.getString(strings[11]), resources.getString(strings[10], name));
    }

    public void showUnsupportedTypeError(String type) {
        MessageDialog.showError(dialog, resources.getString(strings[9]), resources.getString(strings[8], type));
    }

    /**
     * Order matters here. The content pane, which also registers the button listeners, must exist
     * before setupStrokes casts and uses it. DO_NOTHING_ON_CLOSE together with the window listener
     * sends the close box through cancel handling instead of letting Swing close the dialog
     * directly.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent windowEvent) {
                ElementDialog.this.windowClosing();
            }

        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null parent centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDescriptionPanel(), strings[28]);
        panel.add(createDataPanel(), strings[26]);
        panel.add(createButtonBar(), strings[27]);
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
        // The layout, column and row constraints, and each field's cell constraints, are all taken
        // from the string table.
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[12], strings[13]));
        panel.add(nameLabel);
        panel.add(nameField, strings[16]);
        panel.add(typesLabel);
        panel.add(typesBox, strings[15]);
        panel.add(valueLabel);
        panel.add(valueField, strings[16]);
        panel.add(requiredBox, strings[14]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    /**
     * Closing the window counts as cancelling, so the listener gets the same onCancel call that
     * the cancel button produces.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(strings[2], strings[3], ""));
        submitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                ElementDialog.this.submitButtonActionPerformed();
            }

        });
        panel.add(submitButton, strings[4]);
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                ElementDialog.this.cancelButtonActionPerformed();
            }

        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Registers two key strokes on the content pane, each bound to whatever action the submit or
     * cancel button holds.
     */
    private void setupStrokes() {
        UITools.setupStroke((JComponent) dialog.getContentPane(), 10, strings[29], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), 27, strings[30], cancelButton.getAction());
    }

    /**
     * All visible texts and both mnemonics are looked up in the resource bundle here, once, during
     * construction.
     */
    private void initComponentsI18n() {
        panelDescriptionLabel.setText(resources.getString(strings[25]));
        nameLabel.setText(resources.getString(strings[23]));
        typesLabel.setText(resources.getString(strings[22]));
        valueLabel.setText(resources.getString(strings[18]));
        requiredBox.setText(resources.getString(strings[19]));
        submitButton.setText(resources.getString(strings[17]));
        submitButton.setMnemonic(resources.getChar(strings[24]));
        cancelButton.setText(resources.getString(strings[20]));
        cancelButton.setMnemonic(resources.getChar(strings[21]));
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    static {
        SIZE = new Dimension(400, 300);
    }

	private static final String[] strings = {

		decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
		decodeString(encodeChars("")), decodeString(encodeChars(""))
	};

	/**
	 * Applies a fixed mask to a one-character string; a string of any other length comes back as
	 * an unchanged char array.
	 */
	private static char[] encodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x5c;
		return chars;
	}

	// XORs each char with a key that cycles every five positions
	private static String decodeString(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; ++i)
			chars[i] ^= i % 5 == 0 ? 95 :
				i % 5 == 1 ? 67 :
				i % 5 == 2 ? 8 :
				i % 5 == 3 ? 88 :
				92;
		// Interning makes equal table entries share one String instance.
		return new String(chars).intern();
	}


}
