/*
 * Panel with a row holding a labeled integer spinner and a DomainDetailsAction button, plus a
 * scrolling text area. The action is given this panel, whose getSpinnerValue and setText expose
 * the spinner value and the text area.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class SpinnerPanel extends JPanel{

  private static final String suffixLabelText = decodeString(xorChars(""));
  private static final String spinnerLabelText = decodeString(xorChars(""));
  private final JLabel suffixLabel;
  private final JLabel spinnerLabel;
  private final IntegerSpinner spinner;
  private final EventContext context;
  private final Action action;
  private final JButton button;
  private final JTextArea textArea;

  /**
   * Indexes 0 and 1 serve as BorderLayout constraints for the text area and the spinner row; index
   * 2 is what toString returns.
   */
  private final static String[] labels = new String[]{
     decodeString(xorChars("")),
     decodeString(xorChars("")),
     decodeString(xorChars("")),
     };

  public SpinnerPanel(EventContext context, String instance) {
    super();
    boolean state = ControlFlags.state;
    Assert.notNull(context);
    this.context = context;
    spinnerLabel = new JLabel();
    spinner = new IntegerSpinner(1L, 1000L, 10L, 10L);
    suffixLabel = new JLabel();
    // The action is built before the button because JButton takes its text and enabled state from
    // the action it wraps.
    action = new DomainDetailsAction(this.context, instance, this);
    button = new JButton(action);
    textArea = new JTextArea();
    // Both steps need every component created above, so they come last.
    initTexts();
    buildLayout();
    if (AbstractEvent.toggled) {
      ControlFlags.state = !state;
    }
  }
  
  public int getSpinnerValue() {
    return spinner.getIntValue();
  }

  public void setText(String text) {
    textArea.setText(text);
  }

  @Override
  public String toString() {
    return labels[2];
  }

  private void initTexts() {
    spinnerLabel.setText(new StringResource(context, spinnerLabelText).toString());
    suffixLabel.setText(new StringResource(context, suffixLabelText).toString());
  }

  private void buildLayout() {
    // The 12-pixel vertical gap separates the spinner row from the text area.
    setLayout(new BorderLayout(0, 12));
    add(createSpinnerRow(), labels[1]);
    add(new JScrollPane(textArea), labels[0]);
    setBorder(UITools.createRecommendedBorder());
  }

  private JComponent createSpinnerRow() {
    StandardPanel spinnerPanel = new StandardPanel();
    spinnerPanel.addSpinner(spinnerLabel, spinner, suffixLabel, button);
    spinnerPanel.finish();
    return spinnerPanel;
  }

  private static char[] xorChars(String text) {
    char[] theChars = text.toCharArray();
    if (theChars.length == 1) theChars[0] ^= 'J';
    return theChars;
  }

  /**
   * Decodes by XOR with keys cycling every five chars, then interns.
   */
  private static String decodeString(char[] theChars) {
    for (int lp = 0, len = theChars.length; lp < len; lp++) {
      switch (lp % 5) {
        case 0 : theChars[lp] ^= 28; break;
        case 1 : theChars[lp] ^= 70; break;
        case 2 : theChars[lp] ^= 64; break;
        case 3 : theChars[lp] ^= 86; break;
        default : theChars[lp] ^= 74;
      }
    }
    return new String(theChars).intern();
  }
}
