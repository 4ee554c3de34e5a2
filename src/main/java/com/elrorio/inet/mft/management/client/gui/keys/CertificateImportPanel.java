/*
 * Builds a form where the user picks a certificate file (typed in or chosen through a browse
 * button with a filtered file chooser) and may enter a password and an alias. The constructor sets
 * the label texts and the header from string resources, then lays the three rows into the
 * StandardPanel body. The browse button is built in a field initializer, so createFileChooser runs
 * after the superclass constructor and before the constructor body. isCorrect checks only that the
 * file field is not empty. getCertificateImporters reads the current field values on each call and
 * returns five importers over that one file.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.ContextPanel2;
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
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateImportPanel extends ContextPanel2 {

  /**
   * Preferred width, in columns, handed to every JTextField and JPasswordField in this panel.
   */
  private static final int fieldWidth = 20;
  
  private static final String emptyFileMessage = decodeString(xorChars(""));
  
  private static final String fileLabelKey = decodeString(xorChars(""));
  private static final String passwordLabelKey = decodeString(xorChars(""));
  private static final String aliasLabelKey = decodeString(xorChars(""));

  private static final String errorTitle = decodeString(xorChars(""));
  
  private static final String browseLabelKey = decodeString(xorChars(""));
  private static final String dialogTitle = decodeString(xorChars(""));

  private static final String filterDescription = decodeString(xorChars(""));

  public static final String title = decodeString(xorChars(""));
  public static final String description = decodeString(xorChars(""));

  /**
   * Extensions handed to SimpleFileFilter in createFileChooser to limit which files the browse
   * dialog lists.
   */
  private static final String[] fileExtensions = new String[] {
    decodeString(xorChars("")),    
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars(""))    ,
    decodeString(xorChars("")),
    decodeString(xorChars(""))    ,
    decodeString(xorChars(""))      
  };
  
  /**
   * Index 0 goes to the three-argument JCECertificateChainFile constructor; indices 2 and 1, in
   * that order, go to the four-argument one.
   */
  private static final String[] importArgs = new String[] {
    decodeString(xorChars("")),    
    decodeString(xorChars("")),    
    decodeString(xorChars(""))    
  };
  
  /**
   * Only the file row uses MarkedLabel, and the file field is the only one isCorrect requires.
   */
  private final JLabel fileLabel = new MarkedLabel();
  private final JTextField fileField = new JTextField(fieldWidth);
  /**
   * BrowseFileAction receives fileField as its target, and the chooser is created once, here, for
   * this panel.
   */
  private final JButton browseButton = new JButton(new BrowseFileAction(new StringResource(context, browseLabelKey).toString(), (char)0, createFileChooser(), fileField));
  
  private final JLabel passwordLabel = new JLabel();
  private final JPasswordField passwordField = new JPasswordField(fieldWidth);

  private final JLabel aliasLabel = new JLabel();
  private final JTextField aliasField = new JTextField(fieldWidth);
  
  public CertificateImportPanel(EventContext context) {
    super(context, new StandardPanel());
    initLabels();
    
    layoutFields();
  }
  
  /**
   * Nothing is cached, so edits made after an earlier call take effect on the next call. The path
   * is not checked here; an empty field gives new File(""), and isCorrect is what rejects that
   * case.
   */
  public CertificateChainImporter[] getCertificateImporters() { 
    File certificates = new File(fileField.getText());
    JCECertificateChainFile jceFile = new JCECertificateChainFile(importArgs[0], certificates, 
      aliasField.getText());
    jceFile.setPassword(passwordField.getPassword());
      
    // Uses the same file, alias and password as jceFile, and also receives the two extra
    // importArgs entries.
    JCECertificateChainFile jceFileWithAlias = new JCECertificateChainFile(importArgs[2],  
      importArgs[1], certificates, aliasField.getText());
    jceFileWithAlias.setPassword(passwordField.getPassword());
      
    PKCS7CertifcateChainFile pkcs7File = new PKCS7CertifcateChainFile(certificates);
    PEMCertificateChainFile pemFile = new PEMCertificateChainFile(certificates);
    
    RawCertificateFile rawFile = new RawCertificateFile(certificates);
    
    // The order is fixed: PEM, the two JCE variants, PKCS7, then raw. KeyStoreImportPanel returns
    // its certificate importers in a different order and has no raw importer.
    return new CertificateChainImporter[] { pemFile, jceFile, jceFileWithAlias, pkcs7File, 
      rawFile };
  }
    
  /**
   * If the file field is empty, this shows an error notification, moves focus to the component
   * named by the exception and returns false. An empty password or alias is accepted.
   */
  public boolean isCorrect() {
    boolean correct = true;
    
    try {
      ComponentVerifier.notEmpty(fileField, emptyFileMessage);
    } catch (VerificationException ex) {
      correct = false;
      new Notification(context, errorTitle, ex.getMessage()).show();
      ex.getComponent().requestFocus();
    }
    
    return correct;
  }
  
  /**
   * The dialog title and the filter description are looked up through context, which this method
   * reads while the fields are still being initialized.
   */
  private JFileChooser createFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(new StringResource(context, dialogTitle).toString());
    
    fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, 
      filterDescription).toString(), fileExtensions));
    
    return fileChooser;
  }
  
  
  /**
   * header is inherited from ContextPanel2. The title and description constants are public and are
   * resolved here as resource keys.
   */
  private void initLabels() {
    fileLabel.setText(new StringResource(context, fileLabelKey).toString());        
    passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());        
    aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());        
    
    header.addContentLabel(new StringResource(context, title).toString(), new StringResource(context, description).toString());        
  }

  /**
   * The cast holds because the constructor passes a new StandardPanel to super. The browse button
   * sits in the file row, and finish is called after the last row is added.
   */
  private void layoutFields() {
    StandardPanel panel = (StandardPanel)body;
    
    panel.addTextField(fileLabel, fileField, browseButton);
    panel.addTextField(passwordLabel, passwordField);
    panel.addTextField(aliasLabel, aliasField);
    
    panel.finish();
  }

  // First step of decoding an obfuscated string literal.
  private static char[] xorChars(java.lang.String str)  {
    char[] s = str.toCharArray();
    // Only a one-character input is changed here; empty and longer inputs come back as unchanged
    // char arrays.
    if (s.length == 1)    {
      s[0] = (char)(s[0] ^ 62);
    }
    return s;
  }
  
  // Second step: XORs each character with a rotating five-value key.
  private static java.lang.String decodeString(char[] s)  {
    final int l = s.length;
    for (int i = 0; i < l; i++)    {
      s[i] ^= ((i % 5) == 0 ? 96 : (i % 5) == 1 ? 54 : (i % 5) == 2 ? 100 :
        (i % 5) == 3 ? 25 : 62);
    }
    // Interning makes equal results share one String instance.
    return new String(s).intern();
  }
  
  
}
