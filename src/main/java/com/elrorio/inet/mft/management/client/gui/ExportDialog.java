/*
 * A StandardDialog with no owner window, titled from a resource key, holding a CredentialsPanel
 * whose two fields the getters read back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

public class ExportDialog extends StandardDialog {

  /**
   * Resolved once at class load and looked up through StringResource for the dialog title.
   */
  private static final String titleKey = decodeString(toXorChars(""));

  public ExportDialog(EventContext context) {
    super(null, new StringResource(context, titleKey).toString(), new CredentialsPanel(context), context);
  }

  public String getFileName() {
    return ((CredentialsPanel) content).getUser();
  }

  public String getFolder() {
    return ((CredentialsPanel) content).getPassword();
  }

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 97;
    }
    return chars;
  }

  /**
   * XORs each character with keyMask(i) and interns the result; offset 6, for example, gives 6 % 5
   * = 1 and mask 50.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (int len = chars.length; len > i; i++) {
      chars[i] = (char) (chars[i] ^ keyMask(i));
    }
    return new String(chars).intern();
  }

  private static int keyMask(int offset) {
    switch (offset % 5) {
      case 0:
        return 62;
      case 1:
        return 50;
      case 2:
        return 112;
      case 3:
        return 49;
    }
    return 97;
  }
}
