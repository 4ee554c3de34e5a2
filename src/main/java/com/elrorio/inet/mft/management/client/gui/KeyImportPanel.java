/*
 * Form for importing a key or certificate from a file: it collects a host, a file path, an alias
 * and a password, and offers a browse button that fills the path from a file chooser. Callers turn
 * the current field values into candidate readers for that file through getCertificateImporters or
 * getPublicKeyImporters, each building a fresh set on every call. isCorrect checks the two
 * required fields first. Label and header texts come from StringResource keys resolved against the
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyImportPanel extends ContextPanel2 {

    public static final String titleKey = decodeString(xorChars(""));

    public static final String messageKey = decodeString(xorChars(""));

    private static final String hostLabelKey = decodeString(xorChars(""));

    private static final String fileLabelKey = decodeString(xorChars(""));

    private static final String aliasLabelKey = decodeString(xorChars(""));

    private static final String passwordLabelKey = decodeString(xorChars(""));

    private static final String browseLabelKey = decodeString(xorChars(""));

    private static final String chooserTitleKey = decodeString(xorChars(""));

    private static final String filterDescriptionKey = decodeString(xorChars(""));

    private static final String[] fileExtensions = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    private static final String errorTitleKey = decodeString(xorChars(""));

    private static final String hostMissingKey = decodeString(xorChars(""));

    private static final String fileMissingKey = decodeString(xorChars(""));

    private static final String[] aliases = {decodeString(xorChars("")), decodeString(xorChars(""))
            , decodeString(xorChars(""))};

    /**
     * Column width shared by all four text fields.
     */
    private static final int columns = 20;

    /**
     * MarkedLabel is used for host and file, the two fields isCorrect requires; alias and password
     * use plain JLabels.
     */
    private final JLabel hostLabel = new MarkedLabel();

    private final JTextField hostField = new JTextField(columns);

    private final JLabel fileLabel = new MarkedLabel();

    private final JTextField fileField = new JTextField(columns);

    /**
     * Field initializers run after the superclass constructor, so context is already set here.
     * fileField is declared above, so the action receives the real field rather than null.
     */
    private final JButton browseButton =
            new JButton(new BrowseFileAction(new StringResource(context, browseLabelKey).toString(),
                    '\0', createFileChooser(), fileField));

    private final JLabel aliasLabel = new JLabel();

    private final JTextField aliasField = new JTextField(columns);

    private final JLabel passwordLabel = new JLabel();

    private final JPasswordField passwordField = new JPasswordField(columns);

    /**
     * All fields already exist when this body runs; loadLabels fills the label texts and the
     * header, and buildFields places the rows.
     */
    public KeyImportPanel(EventContext context) {
        super(context, new StandardPanel());
        loadLabels();
        buildFields();
    }

    public String getHost() {
        return hostField.getText();
    }

    /**
     * Returns four fresh importers over the same file. The first two are JCECertificateFile
     * readers configured from the aliases constants, each with the alias field and its own copy of
     * the password, because getPassword returns a new array on each call. The last two are a raw
     * reader and a PEM reader. The path is only wrapped in a File here, not checked.
     */
    public CertificateImporter[] getCertificateImporters() {
        File file = new File(fileField.getText());
        JCECertificateFile jceCertificateFile = new JCECertificateFile(aliases[1], file, aliasField
                .getText());
        jceCertificateFile.setPassword(passwordField.getPassword());
        JCECertificateFile jceCertificateFile2 = new JCECertificateFile(aliases[2],
                aliases[0], file, aliasField.getText());
        jceCertificateFile2.setPassword(passwordField.getPassword());
        RawCertificateFile rawCertificateFile = new RawCertificateFile(file);
        PEMCertificateFile pemCertificateFile = new PEMCertificateFile(file);
        return new CertificateImporter[]{jceCertificateFile, jceCertificateFile2,
                rawCertificateFile, pemCertificateFile};
    }

    /**
     * Five public-key readers over the same file, built anew on each call; the PGP reader gets an
     * empty string and null as its extra arguments.
     */
    public PublicKeyImporter[] getPublicKeyImporters() {
        File file = new File(fileField.getText());
        return new PublicKeyImporter[]{new X509PublicKeyFile(file),
                new PEMPublicKeyFile(file),
                new PuttyPublicKeyFile(file),
                new SshPublicKeyFile(file),
                new PgpPublicKeyFile(file, "", null)};
    }

    public String getFilePath() {
        return fileField.getText();
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Checks host first, then file. On the first empty field it shows a notification with that
     * field's message, moves focus to the field and returns false. Alias and password may be left
     * empty.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, hostMissingKey);
            ComponentVerifier.notEmpty(fileField, fileMissingKey);
            return true;
        } catch (VerificationException exception) {
            new Notification(context, errorTitleKey, exception.getMessage()).show();
            exception.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Called from browseButton's initializer, so it runs during field setup; the filter lists
     * fileExtensions under a localised description.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context,
                filterDescriptionKey).toString(), fileExtensions));
        return chooser;
    }

    private void loadLabels() {
        hostLabel.setText(new StringResource(context, hostLabelKey).toString());
        fileLabel.setText(new StringResource(context, fileLabelKey).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        // header is inherited from ContextPanel2 and gets its title and message from titleKey and
        // messageKey.
        header.addContentLabel(new StringResource(context, titleKey).toString(),
                new StringResource(context, messageKey).toString());
    }

    private void buildFields() {
        // The cast expects body to be a StandardPanel, like the one passed to super in the
        // constructor.
        StandardPanel content = (StandardPanel) body;
        content.addTextField(hostLabel, hostField);
        content.addTextField(fileLabel, fileField, browseButton);
        content.addTextField(aliasLabel, aliasField);
        content.addTextField(passwordLabel, passwordField);
        // finish is called once, after all four rows have been added.
        content.finish();
    }

    // first step of decoding an obfuscated string constant
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character input gets an extra XOR with 14 before decodeString; longer inputs pass
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 14;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] value) {
        int length = value.length;
        // chars aliases the input, so decoding happens in place.
        char[] chars = value;
        for (int counter = 0; length > counter; counter++) {
            char[] target = chars;
            int index = counter;
            char ch = target[index];
            int key;
            // The key cycles every five characters: at index 6, 6 % 5 = 1, so the key is 123.
            switch (counter % 5) {
                case 0:
                    key = 39;
                    break;
                case 1 :
                    key = 123;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 14;
            }
            target[index] = (char) (ch ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
