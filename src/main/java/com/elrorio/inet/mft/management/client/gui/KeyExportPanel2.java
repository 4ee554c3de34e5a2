/*
 * A panel that offers two optional exports: a certificate file and a public key file. Each export
 * has its own check box, path field with a browse button, and format radio group. The certificate
 * row is laid out only when fileOptionEnabled is true; otherwise only the key row is shown, and
 * its check box starts selected. The expected order is that the owner calls isCorrect to validate
 * the paths, then calls the two create methods. Each create method returns an exporter for the
 * chosen format, or null when its check box is off.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class KeyExportPanel2 extends ContextPanel2 {

    /**
     * Fixed at construction. When it is false, the certificate widgets are still built but never
     * added to the layout and never selected, so createCertificateExporter returns null and
     * isCorrect skips the certificate checks.
     */
    private final boolean fileOptionEnabled;
    private final JCheckBox fileCheckBox;
    private final JTextField fileField;
    private final JButton fileButton;

    private final JLabel fileLabel;
    private final JRadioButton rawRadio;
    private final JRadioButton pemRadio;
    private final JRadioButton pkcs12Radio;

    private final JRadioButton jceRadio;
    private final JCheckBox keyCheckBox;
    private final JTextField keyField;

    private final JButton keyButton;
    private final JLabel keyLabel;
    private final JRadioButton x509Radio;
    private final JRadioButton pemPublicRadio;

    private final JRadioButton puttyRadio;
    private final JRadioButton sshRadio;
    /**
     * Column width shared by both path fields.
     */
    private static final int textColumns = 20;
    private static final String dialogTitle = decodeString(stringToChars(""));
    private static final String dialogMessage = decodeString(stringToChars(""));
    private static final String fileCheckBoxText = decodeString(stringToChars(""));
    private static final String fileLabelText = decodeString(stringToChars(""));
    private static final String keyCheckBoxText = decodeString(stringToChars(""));
    private static final String keyLabelText = decodeString(stringToChars(""));
    private static final String fileChooserTitle = decodeString(stringToChars(""));
    private static final String fileButtonText = decodeString(stringToChars(""));

    private static final String errorTitle = decodeString(stringToChars(""));
    private static final String filePathRequiredMessage = decodeString(stringToChars(""));
    private static final String keyPathRequiredMessage = decodeString(stringToChars(""));
    private static final String distinctPathsMessage = decodeString(stringToChars(""));
    private static final String keyChooserTitle = decodeString(stringToChars(""));
    private static final String keyButtonText = decodeString(stringToChars(""));

    /**
     * Entries are used by index. 0 labels both PEM radios, 5 labels both rawRadio and x509Radio, 1
     * to 4 label the remaining radios, 6 is the IllegalStateException message, 7 is the
     * approve-button text of both choosers, and 8 to 11 are constructor arguments for
     * JCECertificateFile.
     */
    private static final String[] strings = new String[] {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")) };

    public KeyExportPanel2(EventContext context, boolean fileOptionEnabled) {
        super(context, new StandardPanel());
        // Saved before any widgets are built. If AbstractEvent.toggled is set when construction
        // ends, ControlFlags.toggled is set to the opposite of this saved value.
        boolean savedFlag = ControlFlags.toggled;

        this.fileOptionEnabled = fileOptionEnabled;
        fileCheckBox = new JCheckBox();
        fileField = new JTextField(textColumns);
        // Each chooser is built before its button because the BrowseFileAction needs it, together
        // with the field it fills.
        JFileChooser chooser = createFileChooser();
        fileButton = new JButton(
            new BrowseFileAction(
                new StringResource(this.context, fileButtonText).toString(),
                '\0',
                chooser,
                fileField
            )
        );
        fileLabel = new JLabel();
        rawRadio = new JRadioButton();
        pemRadio = new JRadioButton();
        pkcs12Radio = new JRadioButton();
        jceRadio = new JRadioButton();
        keyCheckBox = new JCheckBox();
        keyField = new JTextField(textColumns);
        JFileChooser keyChooser = createKeyFileChooser();
        keyButton = new JButton(
            new BrowseFileAction(
                new StringResource(this.context, keyButtonText).toString(),
                '\0',
                keyChooser,
                keyField
            )
        );
        keyLabel = new JLabel();
        x509Radio = new JRadioButton();
        pemPublicRadio = new JRadioButton();
        puttyRadio = new JRadioButton();
        sshRadio = new JRadioButton();
        // Texts and layout come last because both read every widget field, and all of those fields
        // must already be assigned.
        initTexts();
        layoutComponents();
        if (AbstractEvent.toggled) {
            ControlFlags.toggled = !savedFlag;
        }
    }

    public String getFilePath() {
        // Returns the raw field text, which may be empty or relative unless isCorrect has passed.
        return fileField.getText();
    }

    public String getKeyPath() {
        return keyField.getText();
    }

    public CertificateExporter createCertificateExporter() {
        // An unchecked box means no certificate export is wanted, so the caller receives null.
        if (!fileCheckBox.isSelected()) {
            return null;
        }
        // A relative path is taken as the user typed it, so File resolves it against the process
        // working directory.
        File file = new File(fileField.getText());
        CertificateExporter exporter;
        if (rawRadio.isSelected()) {
            exporter = new RawCertificateFile(file);
        } else if (pemRadio.isSelected()) {
            exporter = new PEMCertificateFile(file);
        } else if (jceRadio.isSelected()) {
            // The JCE format uses the four-argument constructor with fixed strings 9, 10 and 8
            // around the file.
            exporter = new JCECertificateFile(
                strings[9],
                strings[10],
                file,
                strings[8]
            );
        } else {
            // This branch is reached when pkcs12Radio is the selected member of the group.
            // rawRadio is preselected, so the group always has one button selected.
            exporter = new JCECertificateFile(
                strings[11],
                file,
                strings[8]
            );
        }
        return exporter;
    }

    public PublicKeyExporter createPublicKeyExporter(String aliasName, PrivateKey privateKey) {
        // An unchecked box yields null, just as in createCertificateExporter.
        if (!keyCheckBox.isSelected()) {
            return null;
        }
        File file = new File(keyField.getText());
        PublicKeyExporter exporter;
        if (x509Radio.isSelected()) {
            exporter = new X509PublicKeyFile(file);
        } else if (pemPublicRadio.isSelected()) {
            exporter = new PEMPublicKeyFile(file);
        } else if (puttyRadio.isSelected()) {
            exporter = new PuttyPublicKeyFile(file);
        } else {
            // The formats are tested in order: X.509, PEM, PuTTY, then SSH. The exception fires
            // only if no radio in the key group is selected, which the x509Radio default in
            // layoutComponents prevents.
            if (!sshRadio.isSelected()) {
                throw new IllegalStateException(strings[6]);
            }
            exporter = new SshPublicKeyFile(file);
        }
        return exporter;
    }

    public boolean isCorrect() {
        // The checks run in order and stop at the first VerificationException. For example, with
        // both boxes checked and both fields set to "out.key", both paths resolve to the same
        // absolute path, so isTrue fails on fileField.
        try {
            if (fileCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(fileField, filePathRequiredMessage);
            }
            if (keyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(keyField, keyPathRequiredMessage);
            }
            if (fileCheckBox.isSelected() && keyCheckBox.isSelected()) {
                // Comparing absolute paths makes a relative entry and its absolute form count as
                // equal when they name the same working-directory file.
                String certificatePath = new File(fileField.getText()).getAbsolutePath();
                String publicPath = new File(keyField.getText()).getAbsolutePath();
                ComponentVerifier.isTrue(
                    !certificatePath.equals(publicPath),
                    fileField,
                    distinctPathsMessage
                );
            }
            return true;
        } catch (VerificationException e) {
            // The notification shows the exception's message. The focus then moves to the
            // component that failed the check, so the user lands on the field to correct.
            new Notification(
                context,
                errorTitle,
                e.getMessage()
            ).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, fileChooserTitle).toString());
        // Mode 0 is JFileChooser.FILES_ONLY, so directories cannot be chosen as export targets.
        fileChooser.setFileSelectionMode(0);
        fileChooser.setApproveButtonText(new StringResource(context, strings[7]).toString());
        return fileChooser;
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        // Same setup as createFileChooser apart from the dialog title.
        fileChooser.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        fileChooser.setFileSelectionMode(0);
        fileChooser.setApproveButtonText(new StringResource(context, strings[7]).toString());
        return fileChooser;
    }

    private void initTexts() {
        // header is inherited from ContextPanel2. The message and title go through StringResource
        // with the context, while the radio labels are set from the raw strings array.
        header.addContentLabel(
            new StringResource(context, dialogMessage).toString(),
            new StringResource(context, dialogTitle).toString()
        );
        fileCheckBox.setText(new StringResource(context, fileCheckBoxText).toString());
        fileLabel.setText(new StringResource(context, fileLabelText).toString());
        rawRadio.setText(strings[5]);
        pemRadio.setText(strings[0]);
        jceRadio.setText(strings[3]);
        pkcs12Radio.setText(strings[4]);
        keyCheckBox.setText(new StringResource(context, keyCheckBoxText).toString());
        keyLabel.setText(new StringResource(context, keyLabelText).toString());
        x509Radio.setText(strings[5]);
        pemPublicRadio.setText(strings[0]);
        puttyRadio.setText(strings[1]);
        sshRadio.setText(strings[2]);
    }

    private void layoutComponents() {
        StandardPanel bodyPanel = (StandardPanel)body;
        // When this is false, the certificate row, its controller, its default selection and its
        // button group are all skipped.
        if (fileOptionEnabled) {
            bodyPanel.addCheckBox(fileCheckBox, fileField, fileButton);
            // The FlowLayout arguments are 0 for FlowLayout.LEFT, a horizontal gap of 5 and a
            // vertical gap of 0.
            JPanel fileOptionPanel = new JPanel(new FlowLayout(0, 5, 0));
            fileOptionPanel.add(rawRadio);
            fileOptionPanel.add(pemRadio);
            fileOptionPanel.add(jceRadio);
            fileOptionPanel.add(pkcs12Radio);
            bodyPanel.addComponent(fileLabel, fileOptionPanel);
            // The controller is created only for its effect on the listed components and is not
            // stored.
            new EnablingController(
                fileCheckBox,
                fileField,
                fileButton,
                rawRadio,
                pemRadio,
                jceRadio,
                pkcs12Radio
            );
            fileCheckBox.setSelected(true);
            // The button group makes the four certificate formats mutually exclusive.
            ButtonGroup fileOptionGroup = new ButtonGroup();
            fileOptionGroup.add(rawRadio);
            fileOptionGroup.add(pemRadio);
            fileOptionGroup.add(jceRadio);
            fileOptionGroup.add(pkcs12Radio);
            // A default format guarantees the group is never empty of a selection.
            rawRadio.setSelected(true);
        }
        bodyPanel.addCheckBox(keyCheckBox, keyField, keyButton);
        JPanel keyOptionPanel = new JPanel(new FlowLayout(0, 5, 0));
        keyOptionPanel.add(x509Radio);
        keyOptionPanel.add(pemPublicRadio);
        keyOptionPanel.add(puttyRadio);
        keyOptionPanel.add(sshRadio);
        bodyPanel.addComponent(keyLabel, keyOptionPanel);
        new EnablingController(keyCheckBox, keyField, keyButton, x509Radio, pemPublicRadio, puttyRadio, sshRadio);
        // The key export starts checked only when the certificate row is hidden. For example,
        // fileOptionEnabled true gives certificate checked and key unchecked, while false gives
        // key checked.
        keyCheckBox.setSelected(!fileOptionEnabled);
        ButtonGroup keyOptionGroup = new ButtonGroup();
        keyOptionGroup.add(x509Radio);
        keyOptionGroup.add(pemPublicRadio);
        keyOptionGroup.add(puttyRadio);
        keyOptionGroup.add(sshRadio);
        // Preselecting X.509 keeps the IllegalStateException branch in createPublicKeyExporter
        // from being reached through the UI.
        x509Radio.setSelected(true);
        // Called after every row has been added.
        bodyPanel.finish();
    }

    private static char[] stringToChars(String str) {
        char[] charArray = str.toCharArray();
        // A one-character input is XORed with 54. Inputs of any other length are returned
        // unchanged.
        if (charArray.length == 1) {
            charArray[0] ^= 54;
        }
        return charArray;
    }

    private static String decodeString(char[] encodedData) {
        int encodedLength = encodedData.length;
        char[] buffer = encodedData;
        // Each character is XORed with the factor for its position modulo 5. For example, position
        // 9 gives 9 % 5 = 4, so the default factor 54 applies.
        for (int pos = 0; (encodedLength = encodedLength) > pos; ++pos) {
            int factor;
            switch (pos % 5) {
            case 0:
                factor = 127;
                break;
            case 1:
                factor = 75;
                break;
            case 2:
                factor = 127;
                break;
            case 3:
                factor = 124;
                break;
            default:
                factor = 54;
                break;
            }
            buffer[pos] = (char)(buffer[pos] ^ factor);
        }
        return new String(buffer).intern();
    }
}
