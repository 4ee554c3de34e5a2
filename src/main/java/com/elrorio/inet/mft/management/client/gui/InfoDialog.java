/*
 * Ownerless dialog, titled through StringResource, that shows a DetailsPanel for the given
 * context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/** An info dialog which contains the DetailsPanel. */
public final class InfoDialog extends StandardDialog {

  private static final String title = decodeString(stringToChars(""));

  public InfoDialog(EventContext context) {
    super(null, new StringResource(context, title).toString(), new DetailsPanel(context), context);
  }

  /**
   * Replaces the default bar with a single OK button bound to the inherited okAction, with a
   * zero-size empty border so the bar adds no padding.
   */
  @Override
  protected JPanel createButtonBar() {
    boolean verbose = LicenseInfoTableModel.verbose;
    JPanel buttonBar = UITools.createButtonsPanel(new JButton[]{new JButton(okAction)}, 1);
    buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    if (AbstractEvent.toggled) {
      LicenseInfoTableModel.verbose = !verbose;
    }
    return buttonBar;
  }

  private static char[] stringToChars(String text) {
    char[] theChars = text.toCharArray();
    if (theChars.length == 1) theChars[0] ^= '&';
    return theChars;
  }

  /**
   * XORs every char with a key chosen by its index mod 5 and interns the String.
   */
  private static String decodeString(char[] theChars) {
    for (int lp = 0, len = theChars.length; lp < len; lp++) {
      switch (lp % 5) {
        case 0 : theChars[lp] ^= 'P'; break;
        case 1 : theChars[lp] ^= '4'; break;
        case 2 : theChars[lp] ^= 'z'; break;
        case 3 : theChars[lp] ^= '4'; break;
        default : theChars[lp] ^= '&';
      }
    }
    return new String(theChars).intern();
  }
}
