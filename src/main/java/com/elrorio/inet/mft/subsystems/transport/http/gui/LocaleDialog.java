/*
 * Modal Swing dialog that lets the user pick one locale from a combo box and reports the choice to
 * a LocaleView.Listener. The constructor builds the content (description banner, locale field,
 * button bar), binds key strokes and loads localized texts, taking layout constraints and resource
 * keys from the decoded labelKeys table. show stores the listener and blocks in setVisible until
 * hide disposes the dialog. Submit, cancel and the window's close button all go to the listener,
 * which decides when to hide. setLocales must fill the combo box for getLocale to return a choice.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.client.gui.LocaleListCellRenderer;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LocaleDialog implements LocaleView {

    private static final Dimension SIZE = new Dimension(300, 200);

	/**
	 * labelKeys is static and filled at class load, so index 16 is ready here even though the
	 * table appears later in the source.
	 */
	private final Resources resources = new Resources(labelKeys[16]);

	private final JDialog dialog = new JDialog();

	private final JLabel panelDescriptionLabel = new JLabel();
	private final JLabel localesLabel = new JLabel();

	private final JComboBox localesBox = new JComboBox();

	private final JButton submitButton = new JButton();
	private final JButton cancelButton = new JButton();

	/**
	 * Set by show and used by every button and close callback.
	 */
	private Listener listener;

    /**
     * Built once at class load; the indices into this table are used throughout the class for
     * layout constraints and resource keys.
     */
    private static final String[] labelKeys = {
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars(""))
    };


    public LocaleDialog() {
        init();
    }

    public void show(Listener listener) {
    	// The listener must be stored before setVisible, because a modal dialog blocks there and
    	// callbacks fire during that call.
    	this.listener = listener;
        dialog.setVisible(true);
    }

    public void hide() {
    	// Disposing ends the modal loop, so the blocked show call returns.
    	dialog.dispose();
    }

    public Locale getLocale() {
        // Returns null when the combo box is empty or has no selection.
        return (Locale) localesBox.getSelectedItem();
    }

    public void setLocale(Locale locale) {
        localesBox.setSelectedItem(locale);
    }

    public void setLocales(Locale[] locales) {
        // Old entries are cleared first, and new ones keep the order of the array.
        localesBox.removeAllItems();
        Locale localeArray[] = locales;
        int length = localeArray.length;
        for (int i = 0; i < length; i++) {
			Locale locale = localeArray[i];
            localesBox.addItem(locale);
        }
    }

    private void init() {
        dialog.setContentPane(createContentPane());
        // 0 means do nothing on close, so the window stays open and the close button is routed to
        // the cancel path below.
        dialog.setDefaultCloseOperation(0);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                LocaleDialog.this.windowClosing();
            }
        });
        // The dialog is modal, which is what makes show block until hide.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null parent centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        // Strokes are bound to the content pane, so they are installed only after it has been set.
        setupStrokes();
        initComponentsI18n();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The three parts are placed using constraint strings taken from labelKeys.
        panel.add(createDescriptionPanel(), labelKeys[1]);
        panel.add(createDataPanel(), labelKeys[2]);
        panel.add(createButtonBar(), labelKeys[0]);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        // Alignment 0 is FlowLayout.LEFT, with 12-pixel horizontal and vertical gaps.
        JPanel panel = new JPanel(new FlowLayout(0, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(labelKeys[6], labelKeys[8], labelKeys[7]));
        panel.add(localesLabel);
        // Items are Locale objects, so a locale renderer supplies their displayed text.
        localesBox.setRenderer(new LocaleListCellRenderer());
        panel.add(localesBox, labelKeys[5]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private void windowClosing() {
        // Closing the window counts as cancelling, and the listener decides whether to hide.
        cancelButtonActionPerformed();
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(labelKeys[6], labelKeys[18], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                submitButtonActionPerformed();
            };
        });
        panel.add(submitButton, labelKeys[17]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                cancelButtonActionPerformed();
            };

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

    private void setupStrokes() {
        // Enter is bound to the submit button's action and Escape to the cancel button's action.
        UITools.setupStroke((JComponent) dialog.getContentPane(), '\n', labelKeys[4], submitButton.getAction());

        UITools.setupStroke((JComponent) dialog.getContentPane(), '\033', labelKeys[3], cancelButton.getAction());
    }

    private void initComponentsI18n() {
        dialog.setTitle(resources.getString(labelKeys[13]));

        panelDescriptionLabel.setText(resources.getString(labelKeys[12]));
        localesLabel.setText(resources.getString(labelKeys[14]));
        submitButton.setText(resources.getString(labelKeys[10]));
        // Mnemonics are read as single characters from resources.
        submitButton.setMnemonic(resources.getChar(labelKeys[9]));
        cancelButton.setText(resources.getString(labelKeys[11]));
        cancelButton.setMnemonic(resources.getChar(labelKeys[15]));

        // Both buttons are sized after their texts are set, so they end up with equal widths that
        // fit the localized labels.
        UITools.makeSameWidth(submitButton, cancelButton);
    }
    
	// Masks a single-character string before decoding
	private static char[] toMaskedChars(String maskedString) {
		char[] chars = maskedString.toCharArray();
		// Only a one-character input is changed; other lengths pass through untouched.
		if(chars.length == 1)
		    chars[0] ^= '\u0020';
		return chars;
    }

	// Decodes an XOR-masked string using a five-value key
	private static String decodeString(char maskedChars[]) {
		char chars[] = maskedChars;
		int i = ((int) (chars.length));
		for(int j = 0; j < i; j++) {
			char c = chars[j];
			int k = 0;
			switch(j % 5) {
			case 0: // '\0'
				k = 13;
				break;

			case 1: // '\001'
				k = 90;
				break;

			case 2: // '\002'
				k = 107;
				break;

			case 3: // '\003'
				k = 29;
				break;

			default:
				k = 32;
				break;
			}
			c ^= k;
			chars[j] = c;
		}
		return (new String(chars)).intern();
	}
}
