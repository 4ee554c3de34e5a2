/*
 * Modal Swing dialog that lists variable names and reports the user's pick. setVariables loads the
 * list, and show stores a listener and opens the dialog, blocking until hide disposes it. Submit
 * by button or double click passes the selected name to listener.onSubmit. Cancel by button or the
 * window close box goes to listener.onCancel. The dialog never closes itself; the listener must
 * call hide. Layout constraints and resource keys come from static constants built by decrypt.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class VariableDialog implements VariableView {
    /**
     * Fixed initial size of 300 by 300 pixels, applied in initComponents.
     */
    private static final Dimension SIZE = new Dimension(300, 300);

    /**
     * RESOURCES_NAME is declared further down but is set during class initialization, which
     * finishes before this instance field is built.
     */
    private final Resources resources = new Resources(RESOURCES_NAME);

    private final JLabel panelDescriptionLabel;
    private final JList list;
    private final JDialog dialog;
    private final JButton submitButton;
    private final JButton cancelButton;
    /**
     * Set by each show call; the button and list handlers dereference it, so they rely on show
     * having run first.
     */
    private VariableView.Listener listener;

	public VariableDialog() {
        int flag = VariableDialog.flag;
        panelDescriptionLabel = new JLabel();
        list = new JList();
        dialog = new JDialog();
		submitButton = new JButton();
		cancelButton = new JButton();
		// Runs after all component fields exist, because it wires and labels them.
		initComponents();
        if (flag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
	}

    public void show(VariableView.Listener listener) {
        Assert.notNull(listener);
        // Must be stored before setVisible: the dialog is modal, so setVisible blocks, and the
        // handlers that fire meanwhile use the listener.
        this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
        // Disposing closes the window and lets the blocked setVisible call in show return.
        dialog.dispose();
    }

    public void setVariables(final String... variables) {
        // The model reads the given array on each call, so it reflects whatever that array holds.
        list.setModel(new AbstractListModel() {

            public int getSize() {
                return variables.length;
            }

            public Object getElementAt(int index) {
                return variables[index];
            }
        });
        // Preselecting the first entry lets the user submit without clicking; an empty list keeps
        // no selection, and submit then does nothing.
        if (variables.length > 0)
            list.setSelectedIndex(0);
    }

    private void submitButtonActionPerformed() {
        // With nothing selected the dialog stays open and the listener is not called.
        if (list.getSelectedValue() == null)
            return;
        listener.onSubmit(this, list.getSelectedValue().toString());
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void windowClosing() {
        // Closing the window counts as a cancel, so the listener decides whether to hide.
        cancelButtonActionPerformed();
    }

    private void listMouseClicked(MouseEvent event) {
        // A double click submits the clicked entry; a single click only selects it.
        if (event.getClickCount() >= 2)
            submitButtonActionPerformed();
    }

	private void initComponents() {
		dialog.setContentPane(createContentPane());
		// Closing is routed through windowClosing and the listener instead of Swing hiding the
		// window itself.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                VariableDialog.this.windowClosing();
            }
        });
		dialog.setModal(true);
		dialog.setSize(SIZE);
		// A null reference centres the dialog on the screen.
		dialog.setLocationRelativeTo(null);
        // Comes after setContentPane, because the key bindings are installed on the content pane.
        setupStrokes();
		initComponentsI18n();
	}

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDescriptionPanel(), DESCRIPTION_PANEL_CONSTRAINT);
        panel.add(createDataPanel(), DATA_PANEL_CONSTRAINT);
        panel.add(createButtonBar(), BUTTON_BAR_CONSTRAINT);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        // Left-aligned flow with 12-pixel horizontal and vertical gaps around the description
        // label.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Single selection keeps getSelectedValue unambiguous for submit.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                listMouseClicked(event);
            }
        });
        panel.add(new JScrollPane(list), DATA_PANEL_CONSTRAINT);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }


    private JPanel createButtonBar() {
        // MigLayout takes layout and column constraints; the empty string leaves rows at their
        // defaults.
        JPanel panel = new JPanel(new MigLayout(BUTTON_BAR_LAYOUT_CONSTRAINTS, BUTTON_BAR_COLUMN_CONSTRAINTS, ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, SUBMIT_BUTTON_CONSTRAINT);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

    private void setupStrokes() {
        // Asks UITools to tie Enter and Escape on the content pane to the buttons' Action objects
        // under the two stroke keys.
        UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ENTER, SUBMIT_STROKE_KEY, submitButton.getAction());
        UITools.setupStroke(((JComponent) dialog.getContentPane()), KeyEvent.VK_ESCAPE, CANCEL_STROKE_KEY, cancelButton.getAction());
    }

    private void initComponentsI18n() {
		// dialog
		dialog.setTitle(resources.getString(TITLE_KEY));

        panelDescriptionLabel.setText(resources.getString(DESCRIPTION_KEY));

        //button
		submitButton.setText(resources.getString(SUBMIT_TEXT_KEY));
		// Mnemonics are read as single characters from the same resource bundle as the texts.
		submitButton.setMnemonic(resources.getChar(SUBMIT_MNEMONIC_KEY));
		cancelButton.setText(resources.getString(CANCEL_TEXT_KEY));
		cancelButton.setMnemonic(resources.getChar(CANCEL_MNEMONIC_KEY));

        // Runs after the texts are set, so both buttons take the width of the wider label.
        UITools.makeSameWidth(submitButton, cancelButton);
	}

    public static int flag;

    // Variable declarations

    private static final String SUBMIT_BUTTON_CONSTRAINT = decrypt(prepareChars(""));

    private static final String DESCRIPTION_KEY = decrypt(prepareChars(""));

    private static final String CANCEL_STROKE_KEY = decrypt(prepareChars(""));

    private static final String SUBMIT_STROKE_KEY = decrypt(prepareChars(""));

    private static final String BUTTON_BAR_LAYOUT_CONSTRAINTS = decrypt(prepareChars(""));

    private static final String BUTTON_BAR_COLUMN_CONSTRAINTS = decrypt(prepareChars(""));

    private static final String CANCEL_TEXT_KEY = decrypt(prepareChars(""));

    private static final String CANCEL_MNEMONIC_KEY = decrypt(prepareChars(""));

    private static final String SUBMIT_TEXT_KEY = decrypt(prepareChars(""));

    private static final String SUBMIT_MNEMONIC_KEY = decrypt(prepareChars(""));

    private static final String BUTTON_BAR_CONSTRAINT = decrypt(prepareChars(""));

    private static final String DATA_PANEL_CONSTRAINT = decrypt(prepareChars(""));

    private static final String DESCRIPTION_PANEL_CONSTRAINT = decrypt(prepareChars(""));

    private static final String TITLE_KEY = decrypt(prepareChars(""));

    private static final String RESOURCES_NAME = decrypt(prepareChars(""));
    // End of variables declaration

    private static char[] prepareChars(String input) {
        // A one-character input has that character XORed with 0x13 before decrypt sees it; longer
        // or empty inputs pass through unchanged.
        char[] buffer = input.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (((int) buffer[0]) ^ 0x13);
        }
        return buffer;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decrypt(char[] buffer) {

        // Works in place on the caller's array, so prepareChars' buffer is overwritten.
        char[] outputBuffer = buffer;
        for (int i = 0; outputBuffer.length > i; ++i) {
            char data = outputBuffer[i];
            outputBuffer[i] = (char) (data ^ getXorKey(i));
        }
        // intern returns the canonical pooled instance of the resulting string.
        return new String(outputBuffer).intern();
    }

    private static int getXorKey(int offset) {

        int temp = 0;
        // The key depends only on position modulo five: offset 7 gives 7 % 5 = 2 and so 49, and
        // offset 12 gives the same.
        switch (offset % 5) {
            case 0:
                temp = 42;
                break;
            case 1:
                temp = 23;
                break;
            case 2:
                temp = 49;
                break;
            case 3:
                temp = 28;
                break;
            default:
                temp = 19;
        }

        return temp;
    }
}
