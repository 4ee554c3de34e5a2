/*
 * Management long task that runs a SetEventServiceTask for a domain name and service descriptor
 * under a title looked up through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetEventServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartDialog extends ManagementLongTask {

  private static final String title = decodeString(toXorChars(""));

  public ServiceStartDialog(EventContext context,
                            String domainName,
                            ServiceDescriptor descriptor) {
    super(context,
          new StringResource(context, title).toString(),
          new SetEventServiceTask(context, domainName, descriptor));
  }

  /**
   * start runs before assertSuccess, and any Throwable from either goes to the caller rather than
   * being handled here.
   */
  public void runToCompletion() throws Throwable{
    start();
    assertSuccess();
  }

  private static char[] toXorChars(String text) {
    char[] theChars = text.toCharArray();
    if (theChars.length == 1) theChars[0] ^= 2;
    return theChars;
  }

  /**
   * Each char is XORed with the key for its index mod 5, and the interned String is returned.
   */
  private static String decodeString(char[] theChars) {
    for (int lp = 0, len = theChars.length; lp < len; lp++) {
      switch (lp % 5) {
        case 0 : theChars[lp] ^= 113; break;
        case 1 : theChars[lp] ^= 89; break;
        case 2 : theChars[lp] ^= 2; break;
        case 3 : theChars[lp] ^= 116; break;
        default : theChars[lp] ^= 2;
      }
    }
    return new String(theChars).intern();
  }
}
