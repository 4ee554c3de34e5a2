/*
 * A panel that collects a group name, a virtual path and a source for that path, which is either a
 * local directory or one of the remote resource descriptors passed in. The constructor builds the
 * components and puts the two radio buttons in one ButtonGroup. It resolves the visible texts
 * through StringResource lookups of the keys in strings and lays everything out with MigLayout in
 * the inherited body. Radio clicks go through RadioButtonListener and the static updateRadio
 * bridge to updateEnabledState. Callers are expected to check isCorrect before getGroup, which
 * wraps the name and the single descriptor built by createDescriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FileSourcePanel extends ContextPanel2 {

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel pathLabel = new MarkedLabel();
    private final JTextField pathField = new JTextField(20);
    private final JRadioButton localRadio;
    private final JTextField localPathField;
    private final JButton browseButton;
    private final JRadioButton remoteRadio;
    private final JComboBox remoteCombo;
    /**
     * Indexes 0 to 12 are passed to StringResource, ComponentVerifier or Notification. Indexes 13
     * to 18 are passed to MigLayout as row, column and component constraints.
     */
    private static final String[] strings = new String[19];
    private static final String defaultPath;

    static {
        defaultPath = decodeString(xorChars(""));
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        strings[4] = decodeString(xorChars(""));
        strings[5] = decodeString(xorChars(""));
        strings[6] = decodeString(xorChars(""));
        strings[7] = decodeString(xorChars(""));
        strings[8] = decodeString(xorChars(""));
        strings[9] = decodeString(xorChars(""));
        strings[10] = decodeString(xorChars(""));
        strings[11] = decodeString(xorChars(""));
        strings[12] = decodeString(xorChars(""));
        strings[13] = decodeString(xorChars(""));
        strings[14] = decodeString(xorChars(""));
        strings[15] = decodeString(xorChars(""));
        strings[16] = decodeString(xorChars(""));
        strings[17] = decodeString(xorChars(""));
        strings[18] = decodeString(xorChars(""));
    }

    public FileSourcePanel(EventContext context, ResourceDescriptor[] resourceDescriptors) {
        super(context, new JPanel());
        // The virtual path starts from defaultPath. isCorrect later requires it to be non-empty
        // and resolvable.
        pathField.setText(defaultPath);
        localRadio = new JRadioButton();
        localPathField = new JTextField(20);
        JFileChooser fileChooser = createFileChooser();
        // The browse action is given localPathField as its target, not pathField, so a browsed
        // entry goes to the local source field rather than the virtual path.
        browseButton = new JButton(new BrowseFileAction(new StringResource(this.context, strings[8]).toString(),
                new StringResource(this.context, strings[7]).toString().charAt(0), fileChooser, localPathField));
        remoteRadio = new JRadioButton();
        // With an empty descriptor array the remote radio and its combo are both disabled, which
        // leaves the local source as the only choice.
        remoteRadio.setEnabled(resourceDescriptors.length > 0);
        remoteCombo = new JComboBox(resourceDescriptors);
        remoteCombo.setEnabled(resourceDescriptors.length > 0);
        setupRadioButtons();
        initTexts();
        layoutComponents();
    }

    public String getDescription() {
        return new StringResource(context, strings[5]).toString();
    }

    /**
     * getGroup does no validation of its own, so it relies on isCorrect having returned true.
     */
    public Group getGroup() {
        return new Group(nameField.getText(), new VirtualFileDescriptor[]{createDescriptor()});
    }

    /**
     * The checks run in order: name, virtual path, whether the path resolves against
     * PathUtils.empty(), and the local path only when the local source is chosen. The first
     * failure becomes a VerificationException. It is shown as a Notification, focus moves to the
     * offending component, and the method returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, strings[9]);
            ComponentVerifier.notEmpty(pathField, strings[10]);
            try {
                // Every exception from resolving is turned into the same verification failure on
                // pathField, so the user sees a single message whatever the cause.
                PathUtils.resolve(PathUtils.empty(), pathField.getText());
            } catch (Exception e) {
                throw new VerificationException(pathField, strings[10]);
            }
            if (localRadio.isSelected()) {
                ComponentVerifier.notEmpty(localPathField, strings[12]);
            }
        } catch (VerificationException e) {
            new Notification(context, strings[11], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[4]).toString();
    }

    private JFileChooser createFileChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle(new StringResource(context, strings[6]).toString());
        // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so the local source is a directory, unlike the
        // files-only chooser in FileFieldEditor.
        result.setFileSelectionMode(1);
        return result;
    }

    private void setupRadioButtons() {
        ButtonGroup group = new ButtonGroup();
        group.add(localRadio);
        group.add(remoteRadio);
        ActionListener l = createListener();
        localRadio.addActionListener(l);
        remoteRadio.addActionListener(l);
        // setSelected does not fire an ActionEvent, so the initial enabled state has to be applied
        // explicitly by the next call.
        localRadio.setSelected(true);
        updateEnabledState(localRadio);
    }

    private ActionListener createListener() {
        return new RadioButtonListener(this);
    }

    /**
     * The source controls follow the radio passed in. With local selected, the local path field
     * and browse button are enabled and the combo is disabled; with remote selected it is the
     * reverse. The ButtonGroup guarantees only one of the two is selected.
     */
    private void updateEnabledState(JRadioButton radioButton) {
        boolean selected = radioButton.isSelected();
        if (radioButton == localRadio) {
            localPathField.setEnabled(selected);
            browseButton.setEnabled(selected);
            remoteCombo.setEnabled(!selected);
            if (GroupListPanel.initCount == 0) return;
        }
        if (radioButton == remoteRadio) {
            localPathField.setEnabled(!selected);
            browseButton.setEnabled(!selected);
            remoteCombo.setEnabled(selected);
        }
    }

    private void initTexts() {
        nameLabel.setText(new StringResource(context, strings[1]).toString());
        pathLabel.setText(new StringResource(context, strings[0]).toString());
        localRadio.setText(new StringResource(context, strings[3]).toString());
        remoteRadio.setText(new StringResource(context, strings[2]).toString());
        // The header shows this panel's title from toString and its description text.
        header.addContentLabel(toString(), getDescription());
    }

    private void layoutComponents() {
        body.setLayout(new MigLayout("", strings[14], strings[13]));
        body.add(nameLabel);
        body.add(nameField, strings[15]);
        body.add(pathLabel);
        body.add(pathField, strings[16]);
        body.add(localRadio);
        body.add(localPathField, strings[18]);
        body.add(browseButton, strings[17]);
        body.add(remoteRadio);
        body.add(remoteCombo, strings[17]);
    }

    /**
     * The local branch uses the virtual path, fresh default AccessPermissions and the chosen local
     * path. The remote branch copies the selected descriptor's name and sets the virtual path. It
     * casts the combo selection, which is only reachable when remoteRadio is selected, and that
     * radio is disabled when there are no descriptors.
     */
    private VirtualFileDescriptor createDescriptor() {
        if (localRadio.isSelected()) {
            return new VirtualLocalFileDescriptor(pathField.getText(),
                    new AccessPermissions(), localPathField.getText(), true);
        } else {
            ResourceDescriptor rd = (ResourceDescriptor) remoteCombo.getSelectedItem();
            VirtualRemoteFileDescriptor result = new VirtualRemoteFileDescriptor();
            result.setName(rd.getName());
            result.setPath(pathField.getText());
            result.setAccessPermissions(new AccessPermissions());
            return result;
        }
    }

    /**
     * This static bridge lets RadioButtonListener reach the private updateEnabledState.
     */
    static void updateRadio(FileSourcePanel fileSourcePanel, JRadioButton radioButton) {
        fileSourcePanel.updateEnabledState(radioButton);
    }

    /**
     * Only an array of exactly one character is changed before it goes to decodeString.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 40;
        }
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-key XOR.
    private static String decodeString(char[] result) {

        // Each character is XORed in place with one of five masks chosen by its index modulo 5;
        // for example, index 7 uses the case 2 mask. The result is interned.
        for (int i = 0, end = result.length; end > i; ++i) {

            byte mask = (byte) switch (i % 5) {
                case 0 -> 88;
                case 1 -> 7;
                case 2 -> 47;
                case 3 -> 76;
                default -> 40;
            };

            result[i] = (char) (result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
