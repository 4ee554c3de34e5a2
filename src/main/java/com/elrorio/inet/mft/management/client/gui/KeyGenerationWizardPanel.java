package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Wizard panel for entering key name, algorithm and key size.
 */
final class KeyGenerationWizardPanel extends ContextPanel2 implements WizardPanel {

    public static final String panelTitle = decodeString(stringToChars(""));

    public static final String stepTitle = decodeString(stringToChars(""));

    private static final String nameLabel = decodeString(stringToChars(""));

    private static final String algorithmLabel = decodeString(stringToChars(""));
    private static final String keySizeLabel = decodeString(stringToChars(""));

    private static final String nameRequiredMessage = decodeString(stringToChars(""));

    private static final String validationTitle = decodeString(stringToChars(""));

    private static final String[] algorithms =
        {decodeString(stringToChars("")), decodeString(stringToChars(""))};

    private static final Integer[] keySizes =
        {new Integer(1024), new Integer(2048)};

    private static final int nameColumns = 15;

    private final JTextField nameField;
    private final JComboBox algorithmBox;
    private final JComboBox keySizeBox;

    /**
     * Constructs panel instance with given event context.
     *
     * @param context associated event context.
     */
    public KeyGenerationWizardPanel(EventContext context) {
        super(context, new GridBagPanel());
        GridBagPanel panel = (GridBagPanel) body;

        nameField = new JTextField(nameColumns);
        panel.addLine(new MarkedLabel(new StringResource(context, nameLabel).toString()), nameField);

        algorithmBox = new JComboBox(algorithms);
        panel.addLine(new JLabel(new StringResource(context, algorithmLabel).toString()), algorithmBox);

        keySizeBox = new JComboBox(keySizes);
        panel.addLine(new JLabel(new StringResource(context, keySizeLabel).toString()), keySizeBox);

        header.addContentLabel(toString(), new StringResource(context, stepTitle).toString());
    }

    /**
     * Gets entered key name from the name field.
     *
     * @return key name.
     */
    public String getKeyName() {
        return nameField.getText();
    }

    /**
     * Gets selected algorithm from from the combobox element of algorithms.
     *
     * @return selected algorithm.
     */
    public String getAlgorithm() {
        return (String) algorithmBox.getSelectedItem();
    }

    /**
     * Gets selected key size from from the combobox element of key sizes.
     *
     * @return selected key size.
     */
    public int getKeySize() {
        return ((Integer) keySizeBox.getSelectedItem()).intValue();
    }

    /**
     * Tests whether entered data is correct and shows notification message
     * if it's not.
     *
     * @return test result.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameRequiredMessage);
        } catch (VerificationException e) {
            Notification notification = new Notification(context, validationTitle, e.getMessage());
            notification.show();
            e.getComponent().requestFocus();

            return false;
        }

        return true;
    }

    /**
     * Gets localized panel title to display it as a step title in wizard header.
     *
     * @return panel title.
     */
    public String toString() {
        return new StringResource(context, panelTitle).toString();
    }

    /**
     * Converts given String to chars; a single char is XORed with a fixed key.
     *
     * @param s input String.
     * @return array of chars
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }

        return chars;
    }

    /**
     * XOR-decodes given char array with a rotating five-value key into an interned String.
     *
     * @param chars input array of XORed chars
     * @return decoded String instance.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
