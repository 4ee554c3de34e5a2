/*
 * Builds a long-running management task whose label comes from a decoded, localized key and which
 * wraps a SetDatastoreServiceTask for the given service name and descriptor. runAndAssert starts
 * it and then asserts success, so a failure reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetDatastoreServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceInstallAction
  extends ManagementLongTask
{
  private static final String nameKey = decodeXor(
    toXorChars(""));
  
  public ServiceInstallAction(EventContext context, String name, ServiceDescriptor descriptor)
  {
    // The label key is resolved through StringResource in the same context that is passed to the
    // task.
    super(context, new StringResource(context, nameKey).toString(), new 
      SetDatastoreServiceTask(context, name, descriptor));
  }
  
  public void runAndAssert()
    throws Throwable
  {
    // start runs before assertSuccess, so the assertion sees the outcome of this run.
    start();
    assertSuccess();
  }
  
  private static char[] toXorChars(String text)
  {
    char[] chars = text.toCharArray();
    // Only a one-character input is XORed first with a fixed value.
    if (chars.length == 1)
    {
      chars[0] = ((char)(chars[0] ^ 0xE));
    }
    return chars;
  }
  
  private static String decodeXor(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key depends on position mod 5; for example index 6 gives 1, so that character is XORed
      // with 68.
      switch (i % 5)
      {
      case 0: 
        key = 3;
        break;
      case 1: 
        key = 68;
        break;
      case 2: 
        key = 18;
        break;
      case 3: 
        key = 15;
        break;
      default: 
        key = 14;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
