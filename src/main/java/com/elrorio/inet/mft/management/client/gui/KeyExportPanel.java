/*
 * Collects the settings for exporting a key pair, and optionally its certificate and public key,
 * to files, and turns them into exporter objects. Each create method reads the current path field
 * and the selected radio of one format group, and builds the exporter that matches that choice.
 * The certificate and public key methods return null when their checkbox is off. isCorrect checks
 * the same fields and reports the first problem in a Notification. The constructor sets up the
 * labels and then the layout, whose ButtonGroups and default selections decide which branch each
 * create method takes by default.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * context, header and body, used below, are inherited from ContextPanel2.
 */
final class KeyExportPanel extends ContextPanel2 {

    private final JLabel keyFileLabel = new MarkedLabel();

    private final JTextField keyFileField = new JTextField(20);

    /**
     * Instance field initializers run after super(context, ...) returns and before setupLabels, so
     * context is already set when this chooser and StringResource are built. The static text
     * constants are ready because the class is initialized before any instance exists.
     */
    private final JButton keyFileButton = new JButton(
        new BrowseFileAction(
            new StringResource(context, keyFileButtonText).toString(),
            '\0',
            createKeyFileChooser(),
            keyFileField
        )
    );

    private final JLabel formatLabel = new JLabel();

    /**
     * The four key format radios are grouped in layoutComponents with keystoreFormatRadio
     * preselected. The order of their checks in createKeyPairExporter decides which exporter is
     * built.
     */
    private final JRadioButton keystoreFormatRadio = new JRadioButton();

    private final JRadioButton pkcs8Radio = new JRadioButton();

    private final JRadioButton jceKeyRadio = new JRadioButton();

    private final JRadioButton otherKeyFormatRadio = new JRadioButton();

    private final JLabel passwordLabel = new JLabel();

    /**
     * Read by createKeyPairExporter for the keystore and both JCE branches, and compared with
     * confirmPasswordField in isCorrect.
     */
    private final JPasswordField passwordField = new JPasswordField(20);

    private final JLabel confirmPasswordLabel = new JLabel();

    private final JPasswordField confirmPasswordField =
        new JPasswordField(20);

    /**
     * Gates both createCertificateExporter and the certificate checks in isCorrect.
     * layoutComponents starts it selected.
     */
    private final JCheckBox certificateCheckBox = new JCheckBox();

    private final JTextField certificateFileField = new JTextField(20);

    private final JButton certificateFileButton = new JButton(
        new BrowseFileAction(
            new StringResource(context, certificateButtonText).toString(),
            '\0',
            createCertificateFileChooser(),
            certificateFileField
        )
    );

    private final JLabel certificateFormatLabel = new JLabel();

    /**
     * The four certificate format radios form one ButtonGroup with rawCertificateRadio
     * preselected. otherCertificateRadio has no test of its own and falls into the final else
     * branch.
     */
    private final JRadioButton rawCertificateRadio = new JRadioButton();

    private final JRadioButton pemCertificateRadio = new JRadioButton();

    private final JRadioButton otherCertificateRadio = new JRadioButton();

    private final JRadioButton jceCertificateRadio = new JRadioButton();

    /**
     * Keeps the JCheckBox default of unselected, so public key export is off until the user ticks
     * it. It gates createPublicKeyExporter and the public key checks in isCorrect.
     */
    private final JCheckBox publicKeyCheckBox = new JCheckBox();

    private final JTextField publicKeyFileField = new JTextField(20);

    private final JButton publicKeyFileButton = new JButton(
        new BrowseFileAction(
            new StringResource(context, publicKeyButtonText).toString(),
            '\0',
            createPublicKeyFileChooser(),
            publicKeyFileField
        )
    );

    private final JLabel publicKeyFormatLabel = new JLabel();

    /**
     * The five public key format radios form one ButtonGroup with x509PublicKeyRadio preselected.
     */
    private final JRadioButton x509PublicKeyRadio = new JRadioButton();

    private final JRadioButton pemPublicKeyRadio = new JRadioButton();

    private final JRadioButton puttyPublicKeyRadio = new JRadioButton();

    private final JRadioButton sshPublicKeyRadio = new JRadioButton();

    private final JRadioButton encryptedPublicKeyRadio = new JRadioButton();

    /**
     * layoutComponents casts body to StandardPanel, and that cast depends on the StandardPanel
     * passed to super here.
     */
    public KeyExportPanel(EventContext context) {
        super(context, new StandardPanel());
        setupLabels();
        layoutComponents();
    }

    /**
     * Returns the raw field text without trimming or resolving it. createKeyPairExporter builds
     * its File from the same text.
     */
    public String getKeyFilePath() {
        return keyFileField.getText();
    }

    /**
     * In the keystore branch the exporter is a KeyPairFile that gets the passphrase. PKCS8 gets
     * neither the password nor the chain. Both JCE branches get the chain and the password. The
     * final else covers otherKeyFormatRadio and uses the three-argument JCEKeyPairFile
     * constructor.
     */
    public KeyPairExporter createKeyPairExporter(Certificate[] chain) {
        File file = new File(keyFileField.getText());
        char[] password = passwordField.getPassword();
        KeyPairExporter exporter;

        if (keystoreFormatRadio.isSelected()) {
            KeyPairFile keyPairFile = new KeyPairFile(file);
            keyPairFile.setPassphrase(password);
            exporter = keyPairFile;
        } else if (pkcs8Radio.isSelected()) {
            exporter = new PKCS8KeyPairFile(file);
        } else if (jceKeyRadio.isSelected()) {
            // Uses table entries 3 and 2 like the JCE certificate branch, but entry 16 takes the
            // place of entry 1.
            JCEKeyPairFile jceFile = new JCEKeyPairFile(
                choiceLabels[3],
                choiceLabels[2],
                file,
                choiceLabels[16]
            );
            jceFile.setCertificateChain(chain);
            jceFile.setPassword(password);
            exporter = jceFile;
        } else {
            JCEKeyPairFile jceFile = new JCEKeyPairFile(
                choiceLabels[0],
                file,
                choiceLabels[16]
            );
            jceFile.setCertificateChain(chain);
            jceFile.setPassword(password);
            exporter = jceFile;
        }

        return exporter;
    }

    public String getCertificateFilePath() {
        return certificateFileField.getText();
    }

    /**
     * Returns null when certificate export is unchecked, so callers must treat a null result as
     * nothing to export.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certificateCheckBox.isSelected()) {
            return null;
        }

        File file = new File(certificateFileField.getText());

        if (rawCertificateRadio.isSelected()) {
            return new RawCertificateFile(file);
        } else if (pemCertificateRadio.isSelected()) {
            return new PEMCertificateFile(file);
        } else if (jceCertificateRadio.isSelected()) {
            // The four-argument form takes entries 3 and 2, while the else branch takes only entry
            // 0. Both pass entry 1 last.
            return new JCECertificateFile(
                choiceLabels[3],
                choiceLabels[2],
                file,
                choiceLabels[1]
            );
        } else {
            return new JCECertificateFile(
                choiceLabels[0],
                file,
                choiceLabels[1]
            );
        }
    }

    public String getPublicKeyFilePath() {
        return publicKeyFileField.getText();
    }

    /**
     * username and key are used only when encryptedPublicKeyRadio is selected; there they are
     * passed to PgpPublicKeyFile. A null result means public key export is unchecked.
     */
    public PublicKeyExporter createPublicKeyExporter(String username,
                                                     PrivateKey key) {
        if (!publicKeyCheckBox.isSelected()) {
            return null;
        }

        File file = new File(publicKeyFileField.getText());

        if (x509PublicKeyRadio.isSelected()) {
            return new X509PublicKeyFile(file);
        } else if (pemPublicKeyRadio.isSelected()) {
            return new PEMPublicKeyFile(file);
        } else if (puttyPublicKeyRadio.isSelected()) {
            return new PuttyPublicKeyFile(file);
        } else if (sshPublicKeyRadio.isSelected()) {
            return new SshPublicKeyFile(file);
        } else if (encryptedPublicKeyRadio.isSelected()) {
            return new PgpPublicKeyFile(file, username, key);
        } else {
            // Reached only when none of the five radios is selected. layoutComponents preselects
            // x509PublicKeyRadio.
            throw new IllegalStateException(choiceLabels[15]);
        }
    }

    /**
     * Checks run in a fixed order: certificate path not empty, public key path not empty, key path
     * differs from certificate path, key path differs from public key path, certificate path
     * differs from public key path, passwords match. The first check that fails throws and stops
     * the rest.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(
                    certificateFileField,
                    certificateNotEmptyMessage
                );
            }

            if (publicKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(
                    publicKeyFileField,
                    publicKeyNotEmptyMessage
                );
            }

            // Paths are compared with getAbsolutePath, which does not normalize them. With working
            // directory /w, "k.pem" and "/w/k.pem" both give "/w/k.pem" and are rejected, but
            // "./k.pem" gives "/w/./k.pem" and passes.
            if (certificateCheckBox.isSelected()) {
                ComponentVerifier.isTrue(
                    !new File(keyFileField.getText()).getAbsolutePath()
                        .equals(new File(certificateFileField.getText())
                            .getAbsolutePath()),
                    certificateFileField,
                    differentPathMessage
                );
            }

            if (publicKeyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(
                    !new File(keyFileField.getText())
                        .getAbsolutePath()
                        .equals(new File(publicKeyFileField.getText())
                            .getAbsolutePath()),
                    publicKeyFileField,
                    differentPathMessage
                );
            }

            if (certificateCheckBox.isSelected() &&
                publicKeyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(
                    !new File(certificateFileField.getText())
                        .getAbsolutePath()
                        .equals(new File(publicKeyFileField.getText())
                            .getAbsolutePath()),
                    certificateFileField,
                    differentPathMessage
                );
            }

            // Runs even when PKCS8 is chosen, which ignores the password, so mismatched entries
            // still block. Two empty fields compare equal and pass.
            ComponentVerifier.isTrue(
                Arrays.equals(passwordField.getPassword(),
                    confirmPasswordField.getPassword()),
                passwordField,
                choiceLabels[13]
            );
        } catch (VerificationException e) {
            // Shows the message from the failed check under errorTitle and moves focus to the
            // component carried by the exception, so the user lands on the field to correct.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Returns table entry 14, so anything that displays this panel through toString shows that
     * text.
     */
    @Override
    public String toString() {
        return choiceLabels[14];
    }

    /**
     * Called from a field initializer during construction. The two other choosers are built the
     * same way and differ only in their dialog title key.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(
            new StringResource(context, keyFileDialogTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(
            new StringResource(context, choiceLabels[4]).toString()
        );
        return chooser;
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(
            new StringResource(context, certificateDialogTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(
            new StringResource(context, choiceLabels[4]).toString()
        );
        return chooser;
    }

    private JFileChooser createPublicKeyFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(
            new StringResource(context, publicKeyDialogTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(
            new StringResource(context, choiceLabels[4]).toString()
        );
        return chooser;
    }

    /**
     * Headers and labels are looked up through StringResource with the context, while radio texts
     * take choiceLabels entries directly. Entries are shared across groups: entry 9 labels
     * keystoreFormatRadio, pemCertificateRadio and pemPublicKeyRadio, and entry 12 labels both
     * rawCertificateRadio and x509PublicKeyRadio.
     */
    private void setupLabels() {
        super.header.addContentLabel(
            new StringResource(context, sectionTitle).toString(),
            new StringResource(context, sectionHint).toString()
        );

        keyFileLabel.setText(
            new StringResource(context, keyFileLabelText).toString());
        formatLabel.setText(
            new StringResource(context, keyPairLabelText).toString());
        keystoreFormatRadio.setText(choiceLabels[9]);
        pkcs8Radio.setText(choiceLabels[7]);
        jceKeyRadio.setText(choiceLabels[8]);
        otherKeyFormatRadio.setText(choiceLabels[10]);
        passwordLabel.setText(
            new StringResource(context, passwordLabelText).toString());
        confirmPasswordLabel.setText(
            new StringResource(context, confirmPasswordLabelText).toString());
        certificateCheckBox.setText(
            new StringResource(context, includeCertificateText).toString());
        certificateFormatLabel.setText(
            new StringResource(context, certificateFormatLabelText).toString());
        rawCertificateRadio.setText(choiceLabels[12]);
        pemCertificateRadio.setText(choiceLabels[9]);
        jceCertificateRadio.setText(choiceLabels[8]);
        otherCertificateRadio.setText(choiceLabels[10]);
        publicKeyCheckBox.setText(
            new StringResource(context, publicKeyCheckBoxText).toString());
        publicKeyFormatLabel.setText(
            new StringResource(context, publicKeyFormatLabelText).toString());
        x509PublicKeyRadio.setText(choiceLabels[12]);
        pemPublicKeyRadio.setText(choiceLabels[9]);
        puttyPublicKeyRadio.setText(choiceLabels[5]);
        sshPublicKeyRadio.setText(choiceLabels[6]);
        encryptedPublicKeyRadio.setText(choiceLabels[11]);
    }

    private void layoutComponents() {
        // Relies on body being the StandardPanel handed to super in the constructor; any other
        // body type throws ClassCastException here.
        StandardPanel form = (StandardPanel) body;

        form.addTextField(keyFileLabel, keyFileField, keyFileButton);

        JPanel keyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        keyFormatPanel.add(keystoreFormatRadio);
        keyFormatPanel.add(pkcs8Radio);
        keyFormatPanel.add(jceKeyRadio);
        keyFormatPanel.add(otherKeyFormatRadio);
        form.addComponent(formatLabel, keyFormatPanel);

        form.addTextField(passwordLabel, passwordField);
        form.addTextField(confirmPasswordLabel, confirmPasswordField);

        // Grouping allows only one key format at a time. Preselecting the keystore radio means
        // createKeyPairExporter takes its first branch until the user picks another format.
        ButtonGroup keyGroup = new ButtonGroup();
        keyGroup.add(keystoreFormatRadio);
        keyGroup.add(pkcs8Radio);
        keyGroup.add(jceKeyRadio);
        keyGroup.add(otherKeyFormatRadio);
        keystoreFormatRadio.setSelected(true);

        form.addCheckBox(certificateCheckBox, certificateFileField,
            certificateFileButton);
        JPanel certFormatPanel =
            new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        certFormatPanel.add(rawCertificateRadio);
        certFormatPanel.add(pemCertificateRadio);
        certFormatPanel.add(jceCertificateRadio);
        certFormatPanel.add(otherCertificateRadio);
        form.addComponent(certificateFormatLabel, certFormatPanel);
        // The controller is given the certificate checkbox together with its path field, browse
        // button and format radios. The public key section below is wired the same way.
        new EnablingController(certificateCheckBox,
            certificateFileField,
            certificateFileButton,
            rawCertificateRadio,
            pemCertificateRadio,
            jceCertificateRadio,
            otherCertificateRadio
        );
        // Certificate export starts enabled. The public key checkbox is never set here, so it
        // stays unselected.
        certificateCheckBox.setSelected(true);

        ButtonGroup certificateGroup = new ButtonGroup();
        certificateGroup.add(rawCertificateRadio);
        certificateGroup.add(pemCertificateRadio);
        certificateGroup.add(jceCertificateRadio);
        certificateGroup.add(otherCertificateRadio);
        rawCertificateRadio.setSelected(true);

        form.addCheckBox(publicKeyCheckBox, publicKeyFileField,
            publicKeyFileButton);
        JPanel publicKeyFormatPanel =
            new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyFormatPanel.add(x509PublicKeyRadio);
        publicKeyFormatPanel.add(pemPublicKeyRadio);
        publicKeyFormatPanel.add(puttyPublicKeyRadio);
        publicKeyFormatPanel.add(sshPublicKeyRadio);
        publicKeyFormatPanel.add(encryptedPublicKeyRadio);
        form.addComponent(publicKeyFormatLabel, publicKeyFormatPanel);
        new EnablingController(publicKeyCheckBox,
            publicKeyFileField,
            publicKeyFileButton,
            x509PublicKeyRadio,
            pemPublicKeyRadio,
            puttyPublicKeyRadio,
            sshPublicKeyRadio,
            encryptedPublicKeyRadio
        );

        ButtonGroup publicKeyGroup = new ButtonGroup();
        publicKeyGroup.add(x509PublicKeyRadio);
        publicKeyGroup.add(pemPublicKeyRadio);
        publicKeyGroup.add(puttyPublicKeyRadio);
        publicKeyGroup.add(sshPublicKeyRadio);
        publicKeyGroup.add(encryptedPublicKeyRadio);
        x509PublicKeyRadio.setSelected(true);

        // Called after every row has been added, as the last step of building the form.
        form.finish();
    }

    /**
     * Only a one-character input gets an extra XOR here; longer inputs are returned unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is picked by index modulo 5, so the keys repeat every five characters. The
            // result is interned.
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * These static constants are initialized when the class loads, so they are ready before any
     * instance field initializer reads them, even though they appear at the end of the class.
     */
    private static final String sectionTitle =
        decode(toChars(""));

    private static final String sectionHint =
        decode(toChars(""));

    private static final String keyFileLabelText =
        decode(toChars(""));

    private static final String keyFileButtonText =
        decode(toChars(""));

    private static final String keyFileDialogTitle =
        decode(toChars(""));

    private static final String keyPairLabelText =
        decode(toChars(""));

    private static final String passwordLabelText =
        decode(toChars(""));

    private static final String confirmPasswordLabelText =
        decode(toChars(""));

    private static final String includeCertificateText =
        decode(toChars(""));

    private static final String certificateButtonText =
        decode(toChars(""));

    private static final String certificateDialogTitle =
        decode(toChars(""));

    private static final String certificateFormatLabelText =
        decode(toChars(""));

    private static final String publicKeyButtonText =
        decode(toChars(""));

    private static final String publicKeyDialogTitle =
        decode(toChars(""));

    private static final String publicKeyFormatLabelText =
        decode(toChars(""));

    private static final String publicKeyCheckBoxText =
        decode(toChars(""));

    private static final String certificateNotEmptyMessage =
        decode(toChars(""));

    private static final String publicKeyNotEmptyMessage =
        decode(toChars(""));

    private static final String differentPathMessage =
        decode(toChars(""));

    private static final String errorTitle =
        decode(toChars(""));

    /**
     * choiceLabels has 17 entries, and code across the class reads them by index from 0 to 16.
     * Changing their order or count shifts the meaning of every one of those reads.
     */
    private static final String[] choiceLabels = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    private static final int fieldColumns = 20;
}
