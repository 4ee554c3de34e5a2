/*
 * A wizard page, built on ContextPanel2 with a GridBagPanel body, that collects a validity period
 * in days and six free-text fields. The constructor adds one label and editor per line. It turns
 * fill off for the spinner and the country field so they keep their narrow preferred widths while
 * the other text fields stretch. It then puts the resolved title and help text into the header.
 * The getters return the raw field text untrimmed, and isCorrect checks only the validity value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class KeyPairOptionsPanel extends ContextPanel2 {

  /**
   * Public keys, resolved once at class load, used by toString and by the header's help text.
   */
  public static final String title = decodeString(xorChars(""));
  public static final String helpText = decodeString(xorChars(""));

  private static final String validityLabel = decodeString(xorChars(""));
  private static final String commonNameLabel = decodeString(xorChars(""));
  private static final String organizationLabel = decodeString(xorChars(""));
  private static final String unitLabel = decodeString(xorChars(""));
  private static final String localityLabel = decodeString(xorChars(""));
  private static final String stateLabel = decodeString(xorChars(""));
  private static final String countryLabel = decodeString(xorChars(""));
  private static final String validityError = decodeString(xorChars(""));

  private static final String validityErrorTitle = decodeString(xorChars(""));

  /**
   * The initial spinner value, 365 days.
   */
  private static final int defaultValidityDays = 365;

  /**
   * Widths are in JTextField columns: 15 for most fields and 3 for the country field.
   */
  private static final int textFieldWidth = 15;
  private static final int countryFieldWidth = 3;

  /**
   * The upper bound of the spinner; its lower bound is 1.
   */
  private static final int maxValidityDays = 10000;

  private final IntegerSpinner validitySpinner;

  private final JTextField commonNameField;
  private final JTextField organizationField;
  private final JTextField unitField;
  private final JTextField localityField;
  private final JTextField stateField;
  private final JTextField countryField;
  public static boolean toggled;

  public KeyPairOptionsPanel(EventContext context) {
    super(context, new GridBagPanel());
    boolean __debug = toggled;

    // Cast to the GridBagPanel just passed to super, so addLine and setUseFill are available.
    GridBagPanel container = (GridBagPanel) body;

    validitySpinner = new IntegerSpinner(1L, maxValidityDays);
    validitySpinner.setIntValue(defaultValidityDays);

    // Fill is off while the spinner is added so it keeps its own width, then on again for the wide
    // text fields.
    container.setUseFill(false);
    container.addLine(new JLabel(new StringResource(this.context,
                                                    validityLabel).toString()), validitySpinner);
    container.setUseFill(true);

    commonNameField = new JTextField(textFieldWidth);
    container.addLine(new JLabel(new StringResource(this.context,
                                                    commonNameLabel).toString()), commonNameField);

    organizationField = new JTextField(textFieldWidth);
    container.addLine(new JLabel(new StringResource(this.context,
                                                    organizationLabel).toString()), organizationField);

    unitField = new JTextField(textFieldWidth);
    container.addLine(new JLabel(new StringResource(this.context,
                                                    unitLabel).toString()), unitField);

    localityField = new JTextField(textFieldWidth);
    container.addLine(new JLabel(new StringResource(this.context,
                                                    localityLabel).toString()), localityField);

    stateField = new JTextField(textFieldWidth);
    container.addLine(new JLabel(new StringResource(this.context,
                                                    stateLabel).toString()), stateField);

    countryField = new JTextField(countryFieldWidth);
    // Fill is turned off again before the last line, so the 3-column country field is not
    // stretched.
    container.setUseFill(false);
    container.addLine(new JLabel(new StringResource(this.context,
                                                    countryLabel).toString()), countryField);
    // The header gets toString(), which is the resolved title, plus the resolved help text.
    header.addContentLabel(toString(), new StringResource(this.context, helpText).toString());
    if (__debug) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
  }

  /**
   * The value comes from the spinner, which is configured for 1 to 10000.
   */
  public int getValidityDays() {
    return validitySpinner.getIntValue();
  }

  public String getCommonName() {
    return commonNameField.getText();
  }

  public String getOrganization() {
    return organizationField.getText();
  }

  public String getOrganizationalUnit() {
    return unitField.getText();
  }

  public String getLocality() {
    return localityField.getText();
  }

  public String getState() {
    return stateField.getText();
  }

  public String getCountry() {
    return countryField.getText();
  }

  /**
   * Only the validity is checked. A value of 0 or less makes ComponentVerifier.isTrue throw a
   * VerificationException carrying the spinner; the notification is then shown with validityError
   * and the exception's message, focus returns to that component, and false is returned. No text
   * field is checked, so an empty common name passes.
   */
  public boolean isCorrect() {
    try {
      ComponentVerifier.isTrue(getValidityDays() > 0,
                               validitySpinner, validityErrorTitle);
    } catch (VerificationException e) {
      new Notification(context, validityError, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }

    return true;
  }

  /**
   * Resolved through the context on every call.
   */
  @Override
  public String toString() {
    return new StringResource(context, title).toString();
  }

  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 56;
    }
    return chars;
  }

  /**
   * XORs each character in place with keyMask(i) and interns the result; xorChars has already
   * flipped a one-character input with 56.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (int len = chars.length; len > i; i++) {
      chars[i] = (char) (chars[i] ^ keyMask(i));
    }
    return new String(chars).intern();
  }

  /**
   * Offset 3 gives mask 113, while offset 14 gives 14 % 5 = 4 and falls through to 56.
   */
  private static int keyMask(int offset) {
    switch (offset % 5) {
      case 0:
        return 73;
      case 1:
        return 55;
      case 2:
        return 65;
      case 3:
        return 113;
    }
    return 56;
  }
}
