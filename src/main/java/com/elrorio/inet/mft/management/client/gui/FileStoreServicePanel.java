/*
 * Edits the directory of a file store service through a labelled text field with a browse button
 * that opens a directories-only chooser. getServiceDescriptor builds a new
 * FileStoreServiceDescriptor from the current field text, and setServiceDescriptor does the
 * reverse after casting. isCorrect rejects an empty field by showing a notification and moving
 * focus to the field. All visible text is resolved through StringResource against the event
 * context, using keys that the static initialiser sets up before any instance exists.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileStoreServicePanel extends JPanel implements ServiceDescriptorHolder {
    private static final String[] strings;
    private static final String labelText;
    private static final String buttonText;
    private static final String mnemonicKey;
    private static final String dialogTitle;
    private static final String errorTitle;
    private static final String emptyMessage;
    private static final String defaultDirectory;
    /**
     * Used for every StringResource lookup and for the error notification in isCorrect.
     */
    private final EventContext context;
    private final JLabel label;
    private final JTextField directoryField;
    private final JButton browseButton;

    public FileStoreServicePanel(EventContext context) {
        // The context is checked and stored before anything else because the StringResource
        // lookups and createFileChooser below depend on it.
        Assert.notNull(context);
        this.context = context;
        label = (new MarkedLabel());
        // The field starts with the default directory, so a panel created without a descriptor
        // offers that value.
        directoryField = (new JTextField(defaultDirectory));
        // The action gets the button text, the first character of the mnemonic resource (charAt(0)
        // throws if that resource resolves to empty text), the chooser and the field that receives
        // the chosen directory.
        browseButton = (new JButton(new BrowseFileAction(
                                new StringResource(this.context, buttonText).toString(),
                                new StringResource(this.context, mnemonicKey).toString().charAt(0),
                                createFileChooser(), directoryField)));
        initLabel();
        layoutComponents();
    }

    public FileStoreServicePanel(EventContext context, FileStoreServiceDescriptor descriptor) {
        // Builds the full panel first, then replaces the default directory with the descriptor's
        // value.
        this(context);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return (descriptor instanceof FileStoreServiceDescriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Returns a new descriptor from the raw field text each time, with no check; isCorrect is
        // the check that an empty field is rejected.
        return new FileStoreServiceDescriptor(directoryField.getText());
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type, so callers should
        // check accepts first.
        FileStoreServiceDescriptor fileStoreDescriptor = (FileStoreServiceDescriptor)descriptor;

        directoryField.setText(fileStoreDescriptor.getDirectory());
    }

    /**
     * Nothing to release: the panel binds no events.
     */
    public void destroy() {
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws VerificationException when the field is empty; the catch shows the
            // message under the error title and returns focus to the failing component.
            ComponentVerifier.notEmpty(directoryField, emptyMessage);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[0];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setDialogTitle(
                new StringResource(context, dialogTitle).toString());
        // Only directories can be chosen, because the result fills the directory field.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void initLabel() {
        label.setText(new StringResource(context, labelText).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // strings[1] and strings[2] are the BorderLayout constraints for the scrollable field area
        // and the button row.
        add(new JScrollPane(createFieldPanel()), strings[1]);
        add(createButtonPanel(), strings[2]);
    }

    private JPanel createFieldPanel() {
        StandardPanel panel = new StandardPanel();

        // The row holds the label, the field and the browse button; finish is called only after
        // all rows are added.
        panel.addTextField(label, directoryField, browseButton);
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // An empty button panel still fills the strings[2] region.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * Changes only single-character strings, XORing that character with 97.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 97;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key chosen by index % 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int c = chars.length;

        for (; i < c; i++) {
            int b;
            char c0 = chars[i];

            switch (i % 5) {
                case 0: {
                    b = 63;
                    break;
                }
                case 1: {
                    b = 56;
                    break;
                }
                case 2: {
                    b = 8;
                    break;
                }
                case 3: {
                    b = 87;
                    break;
                }
                default: {
                    b = 97;
                    break;
                }
            }
            chars[i] = ((char)(c0 ^ b));
        }
        return new String(chars).intern();
    }

    static {
        // The static fields are all set here, so every instance, including the constructor's
        // StringResource calls, sees them already set.
        String[] strs = new String[3];
        mnemonicKey = decodeString(xorChars(""));
        emptyMessage = decodeString(xorChars(""));
        dialogTitle = decodeString(xorChars(""));
        defaultDirectory = decodeString(xorChars(""));
        buttonText = decodeString(xorChars(""));
        errorTitle = decodeString(xorChars(""));
        labelText = decodeString(xorChars(""));
        strs[0] = decodeString(xorChars(""));
        strs[1] = decodeString(xorChars(""));
        strs[2] = decodeString(xorChars(""));
        strings = strs;
    }
}
