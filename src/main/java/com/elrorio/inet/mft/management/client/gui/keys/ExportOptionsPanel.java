/*
 * Builds a form where the user picks target files and formats for a certificate and a public key,
 * then turns those choices into exporter objects. In import mode a certificate row is laid out and
 * checked; the public-key row is always laid out and is checked only outside import mode. Callers
 * are meant to call isCorrect before createCertificateExporter and createPublicKeyExporter. Both
 * exporter methods return null when their row's checkbox is off; otherwise they choose the
 * exporter class from the selected radio. Each row's checkbox, path field, browse button and
 * radios are handed together to an EnablingController.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.ContextPanel2;
import com.elrorio.inet.mft.management.client.gui.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.PgpPublicKeyFile;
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

public class ExportOptionsPanel extends ContextPanel2 {

    private static final String title = decodeString(
            xorChars(""));
    private static final String description = decodeString(
            xorChars(""));
    private static final String certificateCheckLabelKey = decodeString(
            xorChars(""));
    private static final String certificateLabelKey = decodeString(
            xorChars(""));
    private static final String certificateDialogTitleKey = decodeString(
            xorChars(""));
    private static final String certificateBrowseLabelKey = decodeString(
            xorChars(""));
    private static final String publicKeyCheckLabelKey = decodeString(
            xorChars(""));
    private static final String publicKeyLabelKey = decodeString(
            xorChars(""));
    private static final String publicKeyDialogTitleKey = decodeString(
            xorChars(""));
    private static final String publicKeyBrowseLabelKey = decodeString(
            xorChars(""));
    private static final String errorTitleKey = decodeString(
            xorChars(""));
    private static final String emptyCertificatePathMessage = decodeString(
            xorChars(""));
    private static final String emptyPublicKeyPathMessage = decodeString(
            xorChars(""));
    private static final String samePathMessage = decodeString(
            xorChars(""));

    /**
     * Column count shared by both path text fields.
     */
    private static final int fieldWidth = 20;

    /**
     * Fixed at construction; decides whether the certificate row is laid out at all and whether
     * the public-key checkbox starts selected.
     */
    private final boolean importMode;
    private final JCheckBox certificateCheck;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateLabel;
    private final JRadioButton derRadio;
    private final JRadioButton pemRadio;
    private final JRadioButton jceRadio;
    private final JRadioButton pkcsRadio;
    private final JCheckBox publicKeyCheck;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyLabel;
    private final JRadioButton x509Radio;
    private final JRadioButton pemPublicRadio;
    private final JRadioButton puttyRadio;
    private final JRadioButton sshRadio;
    private final JRadioButton customRadio;

    public ExportOptionsPanel(EventContext context, boolean importMode) {
        super(context, new StandardPanel());
        this.importMode = importMode;
        certificateCheck = new JCheckBox();
        certificatePathField = new JTextField(fieldWidth);
        certificateBrowseButton = new JButton(new BrowseFileAction(
          new StringResource(this.context, certificateBrowseLabelKey).toString(), '\0',
          createCertificateChooser(), certificatePathField));
        certificateLabel = new JLabel();
        derRadio = new JRadioButton();
        pemRadio = new JRadioButton();
        jceRadio = new JRadioButton();
        pkcsRadio = new JRadioButton();
        publicKeyCheck = new JCheckBox();
        publicKeyPathField = new JTextField(fieldWidth);
        publicKeyBrowseButton = new JButton(new BrowseFileAction(
          new StringResource(this.context, publicKeyBrowseLabelKey).toString(), '\0',
          createPublicKeyChooser(), publicKeyPathField));
        publicKeyLabel = new JLabel();
        x509Radio = new JRadioButton();
        pemPublicRadio = new JRadioButton();
        puttyRadio = new JRadioButton();
        sshRadio = new JRadioButton();
        customRadio = new JRadioButton();
        // Both calls read the components assigned above, so they must run after every field is
        // set, with texts set before layout.
        initTexts();
        layoutComponents();
    }

    /**
     * Returns the raw field text, which may be empty or relative; isCorrect is where emptiness is
     * checked.
     */
    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    /**
     * Outside import mode nothing in this class selects the certificate checkbox, which starts
     * unselected, so this returns null there.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certificateCheck.isSelected()) {
            return null;
        }
        final File file = new File(certificatePathField.getText());
        CertificateExporter exporter = null;
        // The radios are tested in the order derRadio, pemRadio, pkcsRadio. When none of these is
        // selected, the last branch builds a JCECertificateFile from labels2 entries 0 and 2. The
        // pkcs branch also passes entries 3 and 1.
        if (derRadio.isSelected()) {
            exporter = new RawCertificateFile(file);
        } else
        if (pemRadio.isSelected()) {
            exporter = new PEMCertificateFile(file);
        } else
        if (pkcsRadio.isSelected()) {
            exporter = new JCECertificateFile(labels2[3], labels2[1], file, labels2[2]);
        } else {
            exporter = new JCECertificateFile(labels2[0], file, labels2[2]);
        }
        return exporter;
    }

    /**
     * userId and privateKey are used only by the PgpPublicKeyFile branch.
     */
    public PublicKeyExporter createPublicKeyExporter(String userId, PrivateKey privateKey) {
        if (!publicKeyCheck.isSelected()) {
            return null;
        }
        final File file = new File(publicKeyPathField.getText());
        PublicKeyExporter exporter = null;
        if (x509Radio.isSelected()) {
            exporter = new X509PublicKeyFile(file);
        } else
        if (pemPublicRadio.isSelected()) {
            exporter = new PEMPublicKeyFile(file);
        } else
        if (puttyRadio.isSelected()) {
            exporter = new PuttyPublicKeyFile(file);
        } else
        if (sshRadio.isSelected()) {
            exporter = new SshPublicKeyFile(file);
        } else
        if (customRadio.isSelected()) {
            exporter = new PgpPublicKeyFile(file, userId, privateKey);
        } else {
            // Reached only when none of the five public-key radios is selected; the message comes
            // from labels2 entry 4.
            throw new IllegalStateException(labels2[4]);
        }
        return exporter;
    }

    /**
     * Returns true when every applicable check passes. On the first failed check it shows a
     * notification with that check's message, moves focus to the failing component and returns
     * false.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheck.isSelected()) {
                ComponentVerifier.notEmpty(certificatePathField, emptyCertificatePathMessage);
            }
            if (publicKeyCheck.isSelected()) {
                ComponentVerifier.notEmpty(publicKeyPathField, emptyPublicKeyPathMessage);
            }
            // Both paths are made absolute before comparing. With working directory /home/u, the
            // inputs key.pem and /home/u/key.pem give the same string and are rejected.
            if (certificateCheck.isSelected() && publicKeyCheck.isSelected()) {
                final boolean same = new File(certificatePathField.getText()).getAbsolutePath().equals(
                  new File(publicKeyPathField.getText()).getAbsolutePath());
                // The failure is tied to the certificate field, so that field receives focus.
                ComponentVerifier.isTrue(!same, certificatePathField, samePathMessage);
            }
            return true;
        } catch (VerificationException exception) {
            final Notification notification = new Notification(context, errorTitleKey, exception.getMessage());
            notification.show();
            exception.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Both choosers accept files only and take their approve-button text from the resource keyed
     * by labels2 entry 5.
     */
    private JFileChooser createCertificateChooser() {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(
          new StringResource(context, certificateDialogTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(
          new StringResource(context, labels2[5]).toString());
        return fileChooser;
    }

    private JFileChooser createPublicKeyChooser() {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(
          new StringResource(context, publicKeyDialogTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(
          new StringResource(context, labels2[5]).toString());
        return fileChooser;
    }

    private void initTexts() {
        header.addContentLabel(
          new StringResource(context, title).toString(),
          new StringResource(context, description).toString());
        certificateCheck.setText(new StringResource(context, certificateCheckLabelKey).toString());

        certificateLabel.setText(new StringResource(context, certificateLabelKey).toString());
        // The first two radios of the certificate row and the public-key row share labels2 entries
        // 10 and 11 as their texts.
        derRadio.setText(labels2[10]);
        pemRadio.setText(labels2[11]);
        pkcsRadio.setText(labels2[12]);
        jceRadio.setText(labels2[6]);
        publicKeyCheck.setText(new StringResource(context, publicKeyCheckLabelKey).toString());
        publicKeyLabel.setText(new StringResource(context, publicKeyLabelKey).toString());
        x509Radio.setText(labels2[10]);
        pemPublicRadio.setText(labels2[11]);
        puttyRadio.setText(labels2[8]);
        sshRadio.setText(labels2[9]);
        customRadio.setText(labels2[7]);
    }

    private void layoutComponents() {
        final StandardPanel panel = (StandardPanel) body;
        // The certificate row, its EnablingController and its button group exist only in import
        // mode. The certificate checkbox starts selected and derRadio is the default format.
        if (importMode) {
            panel.addCheckBox(certificateCheck, certificatePathField, certificateBrowseButton);
            final JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            radioPanel.add(derRadio);
            radioPanel.add(pemRadio);
            radioPanel.add(pkcsRadio);
            radioPanel.add(jceRadio);
            panel.addComponent(certificateLabel, radioPanel);
            new EnablingController(certificateCheck, certificatePathField, certificateBrowseButton,
              derRadio, pemRadio, pkcsRadio, jceRadio);
            certificateCheck.setSelected(true);
            ButtonGroup group = new ButtonGroup();
            group.add(derRadio);
            group.add(pemRadio);
            group.add(pkcsRadio);
            group.add(jceRadio);
            derRadio.setSelected(true);
        }
        // The public-key row is always added; its checkbox starts selected only when importMode is
        // false.
        panel.addCheckBox(publicKeyCheck, publicKeyPathField, publicKeyBrowseButton);
        final JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        radioPanel.add(x509Radio);
        radioPanel.add(pemPublicRadio);
        radioPanel.add(puttyRadio);
        radioPanel.add(sshRadio);
        panel.addComponent(publicKeyLabel, radioPanel);
        new EnablingController(publicKeyCheck, publicKeyPathField, publicKeyBrowseButton,
          x509Radio, pemPublicRadio, puttyRadio, sshRadio, customRadio);
        publicKeyCheck.setSelected(!importMode);
        ButtonGroup group = new ButtonGroup();
        group.add(x509Radio);
        group.add(pemPublicRadio);
        group.add(puttyRadio);
        group.add(sshRadio);
        // x509Radio is the default public-key format.
        x509Radio.setSelected(true);
        // Called once, after every row has been added to the body panel.
        panel.finish();
    }

// Decodes the obfuscated resource keys.
private static char[] xorChars(String value)
{
  // A one-character input has that character XORed with 'd' before decodeString runs.
  char[] chars = value.toCharArray();
  if (chars.length == 1)
    chars[0] = (char) (chars[0] ^ 'd');
  return chars;
}

private static String decodeString(char[] chars)
{
  // Each character is XORed with the key element at index i mod 5, and the result is interned.
  for (int i = 0, length = chars.length; i < length; i++)
    chars[i] = (char) (chars[i] ^ new char[] { 'W', '8', '\030', 'i', 'd' }[(i % 5)]);
  return new String(chars).intern();
}

/**
 * Static initializers run in textual order, so this array is filled after the keys above. Only
 * instance code reads it, which runs after class initialization. Entries 0 to 12 are all used: 0
 * to 3 by the exporters, 4 for the missing-format message, 5 for chooser buttons and 6 to 12 for
 * radio texts.
 */
private static final String[] labels2 = { 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")), 
  decodeString(xorChars("")) 
};
}
