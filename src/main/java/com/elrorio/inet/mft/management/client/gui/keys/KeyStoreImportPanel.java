/*
 * Builds a form for importing a private key and a certificate from files. It has eight rows: name,
 * key file with a browse button, store password, alias, key password, certificate file with a
 * browse button, certificate password and certificate alias. The constructor resolves all labels
 * and the header, then lays out the rows in declaration order. On every call, getKeyPairImporters
 * and getCertificateImporters each build a fixed set of importers from the current key or
 * certificate fields. isCorrect requires the name, the key file and the certificate file.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.ContextPanel2;
import com.elrorio.inet.mft.management.client.gui.KeyPairFile;
import com.elrorio.inet.mft.management.client.gui.KeyPairFileStore;
import com.elrorio.inet.security.SecurityProvider;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyStoreImportPanel extends ContextPanel2 {

  /**
   * Resource keys that initLabels resolves through StringResource to get the label texts.
   */
  private static final String nameLabelKey = decodeString(xorChars(""));
  private static final String privateKeyLabelKey = decodeString(xorChars(""));
  private static final String passwordLabelKey = decodeString(xorChars(""));
  private static final String aliasLabelKey = decodeString(xorChars(""));
  private static final String keyPasswordLabelKey = decodeString(xorChars(""));  
  private static final String certLabelKey = decodeString(xorChars(""));
  private static final String certPasswordLabelKey = decodeString(xorChars(""));
  private static final String certAliasLabelKey = decodeString(xorChars(""));
  private static final String errorTitle = decodeString(xorChars(""));

  /**
   * Title, filter description and browse-button keys come in pairs: one set for the key file
   * chooser and one for the certificate chooser.
   */
  private static final String keyFileDialogTitle = decodeString(xorChars(""));
  private static final String certDialogTitle = decodeString(xorChars(""));
  private static final String keyFileFilterDescription = decodeString(xorChars(""));
  private static final String certFilterDescription = decodeString(xorChars(""));
  private static final String keyFileBrowseKey = decodeString(xorChars(""));
  private static final String certBrowseKey = decodeString(xorChars(""));
  
  /**
   * Messages passed to ComponentVerifier.notEmpty for the three required fields, in the order
   * isCorrect checks them.
   */
  private static final String emptyNameMessage = decodeString(xorChars(""));
  private static final String emptyKeyFileMessage = decodeString(xorChars(""));
  private static final String emptyCertFileMessage = decodeString(xorChars(""));
  
  public static final String title = decodeString(xorChars(""));
  public static final String description = decodeString(xorChars(""));
  
  /**
   * Eight extensions for the key file chooser. certFileExtensions below holds the seven used by
   * the certificate chooser.
   */
  private static final String[] keyFileExtensions = new String[] {
    decodeString(xorChars("")),
    decodeString(xorChars("")  ),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars(""))  
  };
  
  private static final String[] certFileExtensions = new String[] {
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars(""))  ,
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars(""))  ,
    decodeString(xorChars(""))    
  };
  
  /**
   * These play the same role as in CertificateImportPanel: index 0 goes to the three-argument JCE
   * constructors, indices 2 and 1 to the four-argument ones.
   */
  private static final String[] importArgs = new String[] {
    decodeString(xorChars("")),    
    decodeString(xorChars("")),    
    decodeString(xorChars(""))
  };
  
  private static final int fieldWidth = 20;
  
  /**
   * MarkedLabel is used for exactly the three rows that isCorrect requires: name, key file and
   * certificate file.
   */
  private final JLabel nameLabel = new MarkedLabel();
  private final JTextField nameField = new JTextField(fieldWidth);

  private final JLabel privateKeyLabel = new MarkedLabel();
  private final JTextField privateKeyField = new JTextField(fieldWidth);
  /**
   * This initializer runs after super returns and before initLabels, so createKeyFileChooser and
   * the context lookup happen first.
   */
  private final JButton privateKeyBrowse = new JButton(new BrowseFileAction(new StringResource(context, keyFileBrowseKey).toString(), (char)0, createKeyFileChooser(), privateKeyField));
  
  private final JLabel passwordLabel = new JLabel();
  private final JPasswordField passwordField = new JPasswordField(fieldWidth);
  
  private final JLabel aliasLabel = new JLabel();
  private final JTextField aliasField = new JTextField(fieldWidth);

  private final JLabel keyPasswordLabel = new JLabel();
  private final JPasswordField keyPasswordField = new JPasswordField(fieldWidth);
  
  private final JLabel certLabel = new MarkedLabel();
  private final JTextField certField = new JTextField(fieldWidth);
  private final JButton certBrowse = new JButton(new BrowseFileAction(new StringResource(context, certBrowseKey).toString(), (char)0, createCertificateFileChooser(), certField));

  private final JLabel certPasswordLabel = new JLabel();
  private final JPasswordField certPasswordField = new JPasswordField(fieldWidth);

  private final JLabel certAliasLabel = new JLabel();
  private final JTextField certAliasField = new JTextField(fieldWidth);
  
  /**
   * By this point every field, including both choosers and both browse buttons, has been built.
   * initLabels must fill the labels before layoutFields adds them.
   */
  public KeyStoreImportPanel(EventContext context) {
    super(context, new StandardPanel());
initLabels();
    layoutFields();
    
  }
  
  public String getKeyName() {
    return nameField.getText();
  }
  
  /**
   * password and keyPassword are each read once and the same arrays are shared by all the
   * importers that take them: both JCE variants get both arrays, while KeyPairFile and
   * KeyPairFileStore get only the store password.
   */
  public KeyPairImporter[] getKeyPairImporters() {
    File keyStore = new File(privateKeyField.getText());      
    char[] password = passwordField.getPassword();
    char[] keyPassword = keyPasswordField.getPassword();
      
    JCEKeyPairFile jceFile = new JCEKeyPairFile(importArgs[0], keyStore, aliasField.getText());
    jceFile.setPassword(password);
    jceFile.setKeyPassword(keyPassword);
    
    JCEKeyPairFile jceFileWithAlias = new JCEKeyPairFile(importArgs[2], importArgs[1], 
      keyStore, aliasField.getText());
    jceFileWithAlias.setPassword(password);
    jceFileWithAlias.setKeyPassword(keyPassword);
    
    // PKCS8KeyPairFile receives only the file and no password.
    PKCS8KeyPairFile pkcs8File = new PKCS8KeyPairFile(keyStore);
    KeyPairFile keyPairFile = new KeyPairFile(keyStore, password);
    // Each call constructs a new SecurityProvider for this importer.
    KeyPairFileStore keyStoreFile = new KeyPairFileStore(new SecurityProvider(), keyStore, password);
      
    // The order is fixed: JCE, JCE with the extra arguments, PKCS8, KeyPairFile, KeyPairFileStore.
    return new KeyPairImporter[] { jceFile, jceFileWithAlias, pkcs8File, keyPairFile, keyStoreFile };
  }
  
  /**
   * Uses only the certificate fields, independent of the key fields. Unlike the key importers,
   * each JCE importer here calls getPassword separately.
   */
  public CertificateChainImporter[] getCertificateImporters() {
    File certificate = new File(certField.getText());
      
    JCECertificateChainFile jceCertFile = new JCECertificateChainFile(importArgs[0], certificate, certAliasField.getText());
    jceCertFile.setPassword(certPasswordField.getPassword());
      
    JCECertificateChainFile jceCertFileWithAlias = new JCECertificateChainFile(importArgs[2], importArgs[1], certificate, certAliasField.getText());
    jceCertFileWithAlias.setPassword(certPasswordField.getPassword());
      
    PKCS7CertifcateChainFile pkcs7CertFile = new PKCS7CertifcateChainFile(certificate);
    PEMCertificateChainFile pemCertFile = new PEMCertificateChainFile(certificate);
    
    // The order is JCE, JCE with the extra arguments, PKCS7, then PEM, and there is no raw-file
    // importer.
    return new CertificateChainImporter[] { jceCertFile, jceCertFileWithAlias, pkcs7CertFile, 
      pemCertFile };
  }
    
  /**
   * The checks run in the order name, key file, certificate file. The first empty field throws out
   * of the try block, so the later checks are skipped and only one notification is shown. Focus
   * then goes to that first empty field.
   */
  public boolean isCorrect() {
    boolean correct = true;
    
    try {
      ComponentVerifier.notEmpty(nameField, emptyNameMessage);
      ComponentVerifier.notEmpty(privateKeyField, emptyKeyFileMessage);
      ComponentVerifier.notEmpty(certField, emptyCertFileMessage);
    } catch (VerificationException ex) {
      correct = false;
      new Notification(context, errorTitle, ex.getMessage()).show();
      ex.getComponent().requestFocus();
    }
    
    return correct;
  }
  
  /**
   * The key chooser and the certificate chooser differ only in their title, filter description and
   * extension list.
   */
  private JFileChooser createKeyFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    
    fileChooser.setDialogTitle(new StringResource(context, keyFileDialogTitle).toString());
    
    fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, 
      keyFileFilterDescription).toString(), keyFileExtensions));
    
    return fileChooser;
  }
  
  private JFileChooser createCertificateFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    
    fileChooser.setDialogTitle(new StringResource(context, certDialogTitle).toString());
    
    fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, 
      certFilterDescription).toString(), certFileExtensions));
    
    return fileChooser;
  }
  
  private void initLabels() {
    nameLabel.setText(new StringResource(context, nameLabelKey).toString());
    privateKeyLabel.setText(new StringResource(context, privateKeyLabelKey).toString());        
    passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
    aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());      
    keyPasswordLabel.setText(new StringResource(context, keyPasswordLabelKey).toString());
    certLabel.setText(new StringResource(context, certLabelKey).toString());
    certPasswordLabel.setText(new StringResource(context, certPasswordLabelKey).toString());
    certAliasLabel.setText(new StringResource(context, certAliasLabelKey).toString());
    
    header.addContentLabel(new StringResource(context, title).toString(), new StringResource(context, description).toString());
  }

  /**
   * The cast holds because the constructor passes a new StandardPanel to super. Only the two file
   * rows carry a browse button.
   */
  private void layoutFields() {
    StandardPanel panel = (StandardPanel)body;
    
    panel.addTextField(nameLabel, nameField);
    panel.addTextField(privateKeyLabel, privateKeyField, privateKeyBrowse);
    panel.addTextField(passwordLabel, passwordField);
    panel.addTextField(aliasLabel, aliasField);
    panel.addTextField(keyPasswordLabel, keyPasswordField);
    panel.addTextField(certLabel, certField, certBrowse);
    panel.addTextField(certPasswordLabel, certPasswordField);
    panel.addTextField(certAliasLabel, certAliasField);
    
    panel.finish();
  }

  // First step of decoding an obfuscated string literal.
  private static char[] xorChars(java.lang.String str)  {
    char[] s = str.toCharArray();
    // Only a one-character input is changed here; other inputs come back unchanged.
    if (s.length == 1)    {
      s[0] = (char)(s[0] ^ 68);
    }
    return s;
  }
  
  // Second step: XORs each character with a rotating five-value key.
  private static java.lang.String decodeString(char[] s)  {
    final int l = s.length;
    for (int i = 0; i < l; i++)    {
      s[i] ^= ((i % 5) == 0 ? 69 : (i % 5) == 1 ? 111 : (i % 5) == 2 ? 99 :
        (i % 5) == 3 ? 71 : 68);
    }
    // Interning makes equal results share one instance.
    return new String(s).intern();
  }
  
  
}
