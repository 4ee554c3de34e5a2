/*
 * Panel that collects a user name and a password under a header whose title and message, like the
 * field labels, are looked up through StringResource. Callers check isCorrect before reading
 * getUser and getPassword. isCorrect requires only the user field to be non-empty, shows any
 * failure in a Notification and moves focus to the field at fault.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel extends ContextPanel2 {

  private static final String dialogTitle = decodeString(stringToChars(""));
  private static final String passwordLabelText = decodeString(stringToChars(""));
  private final JLabel userLabel = new MarkedLabel();
  private final JTextField userField = new JTextField(20);
  private final JLabel passwordLabel = new JLabel();
  private final JPasswordField passwordField = new JPasswordField(20);

  private final static int columns = 20;
  private final static String dialogMessage = decodeString(stringToChars(""));
  private final static String userLabelText = decodeString(stringToChars(""));
  private static final String emptyFieldMessage = decodeString(stringToChars(""));
  private static final String notificationTitle = decodeString(stringToChars(""));

  public CredentialsPanel(EventContext context) {
    super(context, new StandardPanel());
    initTexts();
    layoutFields();
  }

  public boolean isCorrect(){
    try {
      ComponentVerifier.notEmpty(userField, emptyFieldMessage);
      return true;
    } catch (VerificationException e) {
      // The notification carries the verifier's message, and focus goes to the component held by
      // the exception, so the user can correct it at once.
      new Notification(context, notificationTitle, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  public String getUser(){
    return userField.getText();
  }

  public String getPassword(){
    // A new String is built from the field's char array on each call.
    return new String(passwordField.getPassword());
  }

  private void initTexts() {
    userLabel.setText(new StringResource(context, userLabelText).toString());
    passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
    header.addContentLabel(new StringResource(context, dialogTitle).toString(),
                    new StringResource(context, dialogMessage).toString());
  }

  private void layoutFields() {
    // The cast holds as long as body is the StandardPanel the constructor hands to the superclass.
    StandardPanel fields = (StandardPanel)body;
    fields.addTextField(userLabel, userField);
    fields.addTextField(passwordLabel, passwordField);
    // finish comes last, after every field row has been added.
    fields.finish();
  }

  private static char[] stringToChars(String text) {
    char[] theChars = text.toCharArray();
    if (theChars.length == 1) theChars[0] ^= 'z';
    return theChars;
  }

  /**
   * Each char is XORed with a key that repeats every five positions, and the result is interned.
   */
  private static String decodeString(char[] theChars) {
    for (int lp = 0, len = theChars.length; lp < len; lp++) {
      switch (lp % 5) {
        case 0 : theChars[lp] ^= 'p'; break;
        case 1 : theChars[lp] ^= '['; break;
        case 2 : theChars[lp] ^= '\r'; break;
        case 3 : theChars[lp] ^= '^'; break;
        default : theChars[lp] ^= 'z';
      }
    }
    return new String(theChars).intern();
  }
}
