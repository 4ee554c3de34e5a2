/*
 * Form panel for choosing a key file with its password, plus a public key file, each switched on
 * by its own check box. The getters return null for an unchecked box; otherwise they return the
 * typed path with the entry-13 extension added. isCorrect checks the checked fields, shows a
 * notification and moves focus to the field at fault. With withKeyFile false, the key-file row and
 * password are never added to the body, although those components still exist. Texts, layout
 * constraints and file-filter extensions come from the strings table.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction;
import com.elrorio.inet.mft.management.client.gui.ContextPanel2;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyFilePanel extends ContextPanel2 {

   /**
    * Fixed at construction. It decides whether the key-file row is laid out and whether isCorrect
    * checks it.
    */
   private final boolean withKeyFile;
   private final JCheckBox keyFileCheckBox;
   private final JTextField keyFilePathField;
   private final JButton keyFileBrowseButton;
   private final JLabel passwordLabel;
   private final JPasswordField passwordField;
   private final JCheckBox publicKeyCheckBox;
   private final JTextField publicKeyPathField;
   private final JButton publicKeyBrowseButton;
   private static final String[] strings = new String[]{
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
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars(""))
   };
   /**
    * Entry 13 plus one more value. Both file choosers filter with this list, and appendExtension
    * adds entry 13 alone.
    */
   private static final String[] fileExtensions = new String[]{strings[13], decodeString(xorChars(""))};


   /**
    * All components are created before applyLabels and layoutComponents, which use them. Both
    * browse buttons share the label from entry 7.
    */
   public KeyFilePanel(EventContext context, boolean withKeyFile) {
      super(context, new JPanel());
      int guard = PgpKeyringPanel.guard;
      this.withKeyFile = withKeyFile;
      keyFileCheckBox = new JCheckBox();
      keyFilePathField = new JTextField(15);
      keyFileBrowseButton = new JButton(new BrowseFileAction(new StringResource(this.context, strings[7]).toString(),
                                                             '\0',
                                                             createKeyFileChooser(),
                                                             keyFilePathField));
      passwordLabel = new JLabel();
      passwordField = new JPasswordField(15);
      publicKeyCheckBox = new JCheckBox();
      publicKeyPathField = new JTextField(15);
      publicKeyBrowseButton = new JButton(new BrowseFileAction(new StringResource(this.context, strings[7]).toString(),
                                                             '\0',
                                                             createPublicKeyFileChooser(), publicKeyPathField));
      applyLabels();
      layoutComponents();
      // When AbstractEvent.toggled is set, building a panel increments the shared static
      // PgpKeyringPanel.guard. isCorrect here and ImportKeyAction.logExceptions both read that
      // value.
      if (AbstractEvent.toggled) {
         guard++;
         PgpKeyringPanel.guard = guard;
      }
   }


   public String getKeyFile() {
      // Returns null when the box is unchecked, even if a path was typed. For example, "keys/a"
      // becomes "keys/a" followed by entry 13.
      return keyFileCheckBox.isSelected() ? appendExtension(keyFilePathField.getText()) : null;
   }


   public char[] getPassword() {
      // Returned whether or not the key-file box is checked. With withKeyFile false, the field is
      // never shown, so it stays empty.
      return passwordField.getPassword();
   }


   public String getPublicKeyFile() {
      return publicKeyCheckBox.isSelected() ? appendExtension(publicKeyPathField.getText()) : null;
   }


   /**
    * Runs only the checks for boxes that are checked. A VerificationException carries the
    * offending component, which gets focus after the message is shown.
    */
   public boolean isCorrect() {
      try {
         int pfxTst = PgpKeyringPanel.guard;
         if (withKeyFile) {
            if (keyFileCheckBox.isSelected()) {
               // One non-blank path, key file or public key, is enough; whitespace-only text
               // counts as blank. When guard is 0, passing this check returns true at once and
               // skips the public key check below.
               ComponentVerifier.isTrue(keyFilePathField.getText().trim().length() > 0 ||
                                        publicKeyPathField.getText().trim().length() > 0, keyFilePathField, strings[17]);
               if (pfxTst == 0) {
                  return true;
               }
            }
         }
         if (publicKeyCheckBox.isSelected()) {
            // Reached when withKeyFile is false, the key box is unchecked, or guard is non-zero.
            ComponentVerifier.notEmpty(publicKeyPathField, strings[17]);
         }
         return true;
      } catch (VerificationException e) {
         new Notification(context, strings[16], e.getMessage()).show();
         e.getComponent().requestFocus();
         return false;
      }
   }


   private JFileChooser createKeyFileChooser() {
      JFileChooser browser = new JFileChooser();
      browser.setDialogTitle(new StringResource(context, strings[14]).toString());
      browser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[15]).toString(), fileExtensions));
      browser.setApproveButtonText(new StringResource(context, strings[5]).toString());
      return browser;
   }


   private JFileChooser createPublicKeyFileChooser() {
      JFileChooser browser = new JFileChooser();
      browser.setDialogTitle(new StringResource(context, strings[6]).toString());
      browser.setFileFilter(new SimpleFileFilter(new StringResource(context, strings[4]).toString(), fileExtensions));
      browser.setApproveButtonText(new StringResource(context, strings[5]).toString());
      return browser;
   }


   private String appendExtension(String path) {
      // Empty text stays empty, so a blank field never becomes a bare extension. A path already
      // ending in entry 13 is returned unchanged.
      return path.length() == 0 ? path : path.endsWith(strings[13]) ? path : path + strings[13];
   }


   private void applyLabels() {
      header.addContentLabel(new StringResource(context, strings[10]).toString(), new StringResource(context, strings[8]).toString());
      keyFileCheckBox.setText(new StringResource(context, strings[12]).toString());
      passwordLabel.setText(new StringResource(context, strings[11]).toString());
      publicKeyCheckBox.setText(new StringResource(context, strings[9]).toString());
   }


   private void layoutComponents() {
      // Column constraints come from entry 3 and row constraints from entry 0. Entry 1 is applied
      // to each path field and entry 2 to later components.
      body.setLayout(new MigLayout("", strings[3], strings[0]));
      if (withKeyFile) {
         body.add(keyFileCheckBox);
         body.add(keyFilePathField, strings[1]);
         body.add(keyFileBrowseButton, strings[2]);
         body.add(passwordLabel);
         body.add(passwordField, strings[2]);
         // Links the key check box to its path field and browse button. The password field is not
         // part of this link.
         new EnablingController(keyFileCheckBox, keyFilePathField, keyFileBrowseButton);
         keyFileCheckBox.setSelected(true);
      }
      body.add(publicKeyCheckBox);
      body.add(publicKeyPathField, strings[1]);
      body.add(publicKeyBrowseButton);
      new EnablingController(publicKeyCheckBox, publicKeyPathField, publicKeyBrowseButton);
      // Both rows start checked, so by default the getters return paths rather than null.
      publicKeyCheckBox.setSelected(true);
   }


   /**
    * Only a one-character input is changed, XORed with 47. Empty and longer inputs pass through
    * unchanged.
    */
   private static char[] xorChars(String value){
      char[] chars = value.toCharArray();
      if ( chars.length == 1 ) {
         char tmp = chars[0];
         tmp ^= 47;
         chars[0] = tmp;
      }
      return chars;
   }


   /**
    * Each char is XORed with a key picked by index % 5 from 77, 53, 8, 60 and 47. For example,
    * index 8 gives key 60. A single char gets 47 from xorChars and then 77, a net XOR of 98.
    * intern makes equal results share one String.
    */
   private static String decodeString(char[] array) {
      int length = array.length;
      for (int index = 0; (length = length) > index; ++index) {
         char element = array[index];
         switch (index % 5) {
            case 0:
               element ^= 77;
               break;
            case 1:
               element ^= 53;
               break;
            case 2:
               element ^= 8;
               break;
            case 3:
               element ^= 60;
               break;
            default:
               element ^= 47;
         }
         array[index] = element;
      }
      return new String(array).intern();
   }
}
