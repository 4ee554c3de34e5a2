/*
 * A wizard step that collects a key name, a key type and a key size. Its labels come from string
 * resources, and the rows are added one per line to a GridBagPanel body. Callers read the values
 * through the getters whenever they need them. isCorrect requires only a non-empty name. toString
 * returns the resolved title, and the constructor also uses that value as the header title.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.ContextPanel2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyGenerationPanel extends ContextPanel2 implements WizardPanel {
  
  private static final String nameLabelKey = decodeString(xorChars(""));
  private static final String typeLabelKey = decodeString(xorChars(""));
  private static final String sizeLabelKey = decodeString(xorChars(""));
  
  private static final String errorTitle = decodeString(xorChars(""));
  
  private static final String emptyNameMessage = decodeString(xorChars(""));
  
  public static final String title = decodeString(xorChars(""));
  public static final String description = decodeString(xorChars(""));
  
  /**
   * These are the only choices typeCombo offers. getType casts the selected item back to String,
   * so the entries must stay Strings.
   */
  private static final String[] keyTypes = new String[] {
    decodeString(xorChars("")), decodeString(xorChars(""))  
  };
  
  /**
   * These are the only two sizes offered, 1024 and 2048. getKeySize casts the selection to Integer
   * and unboxes it, so the entries must stay Integer objects.
   */
  private static final Integer[] keySizes = new Integer[] {
    new Integer(1024), new Integer(2048)  
  };
  
  private static final int fieldWidth = 15;
  
  private final JTextField nameField;
  private final JComboBox typeCombo;
  private final JComboBox keySizeCombo;
    
  public KeyGenerationPanel(EventContext context) {
    super(context, new GridBagPanel());
    
    // The cast holds because the constructor passes a new GridBagPanel to super.
    GridBagPanel panel = (GridBagPanel)body;
    
    nameField = new JTextField(fieldWidth);
    // Only the name row uses MarkedLabel, and the name is the one field isCorrect checks.
    panel.addLine(new MarkedLabel(new StringResource(this.context, nameLabelKey).toString()), nameField);

    typeCombo = new JComboBox(keyTypes);
    panel.addLine(new JLabel(new StringResource(this.context, typeLabelKey).toString()), typeCombo);
    
    keySizeCombo = new JComboBox(keySizes);
    panel.addLine(new JLabel(new StringResource(this.context, sizeLabelKey).toString()), keySizeCombo);
    
    // Calling toString() keeps the header title and the panel's string form the same text.
    header.addContentLabel(toString(), new StringResource(this.context, description).toString());    
  }
  
  public String getKeyName() {
    return nameField.getText();
  }
  
  public String getType() {
    return (String)typeCombo.getSelectedItem();
  }
  
  /**
   * A non-editable JComboBox built from a non-empty array selects its first item by default. So
   * with no user change this returns 1024.
   */
  public int getKeySize() {
    return ((Integer)keySizeCombo.getSelectedItem()).intValue();
  }
  
  /**
   * When the name is empty, this shows a notification titled errorTitle, focuses the failing
   * component and returns false.
   */
  public boolean isCorrect() {
    boolean correct = true;
    
    try {
      ComponentVerifier.notEmpty(nameField, emptyNameMessage);
    } catch (VerificationException ex) {
      correct = false;
      new Notification(context, errorTitle, ex.getMessage()).show();
      ex.getComponent().requestFocus();
    }
    
    return correct;
  }
  
  public String toString() {
    return new StringResource(context, title).toString();
  }

  // First step of decoding an obfuscated string literal.
  private static char[] xorChars(java.lang.String str)  {
    char[] s = str.toCharArray();
    // Only a one-character input is changed here. The key values differ from those in the other
    // panels, so these helpers cannot be swapped between files.
    if (s.length == 1)    {
      s[0] = (char)(s[0] ^ 30);
    }
    return s;
  }
  
  // Second step: XORs each character with a rotating five-value key.
  private static java.lang.String decodeString(char[] s)  {
    final int l = s.length;
    for (int i = 0; i < l; i++)    {
      s[i] ^= ((i % 5) == 0 ? 91 : (i % 5) == 1 ? 109 : (i % 5) == 2 ? 117 :
        (i % 5) == 3 ? 85 : 30);
    }
    return new String(s).intern();
  }
  
  
}
