/*
 * A panel for entering or showing a domain's name and description, laid out with MigLayout as two
 * label and input pairs. The boolean constructor sets whether the name field is enabled and leaves
 * both inputs empty. The descriptor constructor builds a panel with the name field disabled and
 * fills it through populate. getDomainDescriptor builds a new DomainDescriptor from the current
 * texts. isCorrect requires a non-empty name; if the name is missing, it shows a notification and
 * moves focus to the offending field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DomainDetailsPanel
        extends ContextPanel
        implements Verifiable {

    /**
     * Label shown before the name field; initLabels sets its text from a string resource resolved
     * through the context.
     */
    private final JLabel markedLabel = new MarkedLabel();
    /**
     * fieldColumns is a compile-time constant, so it already holds 20 here even though it is
     * declared further down.
     */
    private final JTextField nameField = new JTextField(fieldColumns);
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;

    private static final int fieldColumns = 20;
    private static final int areaRows = 3;

    /**
     * nameLabel is handed to the verifier together with the name field. The other three serve as
     * the notification title and as resource keys for the two label texts.
     */
    private static final String nameLabel = decode(unmask(""));
    private static final String nameTitle = decode(unmask(""));
    private static final String validationTitle = decode(unmask(""));
    private static final String descriptionTitle = decode(unmask(""));

    /**
     * Indexes 3 and 0 are the MigLayout column and row constraints, 1 and 2 are the component
     * constraints of the two inputs, and 4 is the text returned by toString.
     */
    private static final String[] resources = {
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask(""))
    };

    public DomainDetailsPanel(EventContext context, boolean editable) {
        super(context);
        // Only the name field follows the editable flag; the description area stays enabled in
        // both cases.
        nameField.setEnabled(editable);
        descriptionLabel = new JLabel();
        descriptionArea = new JTextArea(areaRows, fieldColumns);
        initLabels();
        initLayout();
    }

    public DomainDetailsPanel(EventContext context, DomainDescriptor descriptor) {
        this(context, false);
        // populate runs after this(...) has created and laid out every component, so the setters
        // write into finished fields.
        populate(descriptor);
    }

    public String getDomainName() {
        return nameField.getText();
    }

    public void setDomainName(String name) {
        nameField.setText(name);
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    public DomainDescriptor getDomainDescriptor() {
        // A new descriptor is built on each call, so edits made later are not reflected in one
        // already returned.
        return new DomainDescriptor(getDomainName(), getDescription());
    }

    public void populate(DomainDescriptor descriptor) {
        setDomainName(descriptor.getName());
        setDescription(descriptor.getDescription());
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameLabel);
            return true;
        } catch (VerificationException ex) {
            // notEmpty throws a VerificationException for an empty name field. Its message goes
            // into the notification and its component receives focus, putting the user on the
            // field to correct.
            new Notification(context, validationTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return resources[4];
    }

    private void initLabels() {
        markedLabel.setText(new StringResource(context, nameTitle).toString());
        descriptionLabel.setText(new StringResource(context, descriptionTitle).toString());
    }

    private void initLayout() {
        // MigLayout takes layout, column and row constraints in that order; the layout constraints
        // are left empty here.
        setLayout(new MigLayout("", resources[3], resources[0]));
        add(markedLabel);
        // Each input is added right after its label and carries its own constraint string.
        add(nameField, resources[1]);
        add(descriptionLabel);
        add(new JScrollPane(descriptionArea), resources[2]);
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The extra XOR applies only when the input has exactly one character.
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 101;
                    break;
            }
            // Each character is XORed with the key chosen for its position modulo five.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
